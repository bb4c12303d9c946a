/*
 * Lists the user's consultations from the local ConsultationDBManager and opens a consultation
 * detail screen when a row is tapped. The list is reloaded in each onResume, and only a signed-in
 * user gets an adapter. Before opening the detail, openMyConsultationDetail gathers the room,
 * doctor and patient fields into a JSON object. It then asks the cloud for the patient avatar and
 * adds its URL as my_avatar_url when the reply carries one. The detail screen opens whether that
 * request succeeds, fails, or cannot be built.
 */
package com.wellebex.hospitalcloudclientlib.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.hospitalcloudclientlib.activity.department.ConsultationDetailActivity;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.ConsultationDBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.MyConsultationListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的咨询列表
 */
public class MyConsultationListActivity extends BaseActivity {

    /**
     * Looked up in renderContentView and given a fresh adapter in each onResume for a signed-in
     * user.
     */
    private ListView mListView;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject extendedParameters) {
        this.addMainView(R.layout.activity_my_consultationlist,
                this.getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_left),
                this.getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_top),
                this.getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_right),
                this.getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_bottom));

        mListView = (ListView) findViewById(R.id.my_consultation_list_view);

        // The tapped row is read from the adapter set in the most recent onResume, so it matches
        // what is on screen.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MyConsultationListAdapter listAdapter = (MyConsultationListAdapter) parent.getAdapter();
                MyConsultationListData myconsultationData = listAdapter.getItem(position);
                openMyConsultationDetail(myconsultationData);
            }
        });

    }

    @Override
    protected void onResume() {
        // The query runs even when the user is signed out, but its result is shown only for a
        // signed-in user; otherwise the list keeps whatever adapter it already had.
        ArrayList<MyConsultationListData> listData =
                ConsultationDBManager.getInstance().queryMyConsultationList(this);
        if (UserManager.isSignin(this))
            mListView.setAdapter(new MyConsultationListAdapter(this, listData));
        super.onResume();
    }

    private void openMyConsultationDetail(MyConsultationListData data) {
        // Declared final so the anonymous handler below can add my_avatar_url to this same object
        // before it is serialised.
        final JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("patient_id", UserManager.getUserId(this));
            jsonData.put("room_id", data.getRoomID());
            jsonData.put("doctor_id", data.getSenderUserID());
            jsonData.put("doctor_name", data.getSenderUserName());
            jsonData.put("doctor_avatar_url", data.getSenderUserAvatarUrl());
        } catch (JSONException e) {
            // All the puts share one try, so a failing put skips the fields after it. The detail
            // screen still opens with whatever was added.
            e.printStackTrace();
        }

        try {

            // The entity is empty, so the request body names no user.
            JSONObject jsonEntity = new JSONObject();

            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_PATIENT_AVATAR_DOWNLOAD);
            jsonReq.put("request_entity", jsonEntity);

            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {

                    // Each step tolerates absence: a null reply, a false result, a missing image
                    // object or a missing url all leave my_avatar_url unset. For example,
                    // {"result":true,"image":{"url":"u"}} adds my_avatar_url "u".
                    if (json != null) {
                        boolean result = JsonUtils.getBoolean(json, "result");
                        if (result) {
                            JSONObject jsonImage = JsonUtils.getJson(json, "image");
                            if (jsonImage != null) {
                                String url = JsonUtils.getStr(jsonImage, "url");
                                if (url != null) {
                                    try {
                                        jsonData.put("my_avatar_url", url);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    // Opened with the inherited mModuleType, not the 0 that the other screens here
                    // pass to makeStyle.
                    openActivity(makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回", null, null), jsonData.toString());
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    // A failed request still opens the detail, just without my_avatar_url.
                    openActivity(makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回", null, null), jsonData.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            // If building or sending the request throws, the detail opens here instead, so a tap
            // still leads to the screen.
            openActivity(makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回", null, null), jsonData.toString());
        }
    }

    /**
     * Binds each MyConsultationListData to a consultation_list_item row; mInflater comes from
     * CustomListAdapter.
     */
    private class MyConsultationListAdapter extends CustomListAdapter<MyConsultationListData> {

        public MyConsultationListAdapter(Context context, List<MyConsultationListData> data) {
            super(context, data);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the list offers none to reuse. A reused row has its
            // fields overwritten below only when its item is non-null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.consultation_list_item, null);
            }

            MyConsultationListData consultationData = getItem(position);
            if (consultationData != null) {

                ImageView viewAvatar = (ImageView) convertView.findViewById(R.id.consult_list_item_avatar);
                // The corner radius dimension is truncated to whole pixels for loadImage.
                int radius = (int) getResources().getDimension(R.dimen.uikit_corner_radius);
                // The application context is passed to the loader rather than the activity itself.
                ImageUtils.loadImage(MyConsultationListActivity.this.getApplicationContext(),
                        consultationData.getSenderUserAvatarUrl(), radius, viewAvatar);

                TextView viewPatientName = (TextView) convertView.findViewById(R.id.consult_list_item_patientname);
                viewPatientName.setText(consultationData.getSenderUserName());

                TextView viewCreatedTime = (TextView) convertView.findViewById(R.id.consult_list_item_createdtime);
                viewCreatedTime.setText(consultationData.getLastTime());

                TextView viewContent = (TextView) convertView.findViewById(R.id.consult_list_item_content);
                viewContent.setText(consultationData.getLastContent());
            }

            return convertView;
        }
    }
}
