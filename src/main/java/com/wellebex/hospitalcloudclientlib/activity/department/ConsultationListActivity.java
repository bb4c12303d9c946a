/*
 * Lists the consultation rooms of one expert, whose id, name and avatar url come from the "data"
 * string in the launch arguments. Each onResume asks the cloud for the list again and installs a
 * new adapter over the reply. Tapping a row opens that row's patient and room, and the commit
 * button asks the server for the signed-in user's own room with this expert. Both paths end in
 * openConsultationDetail, which packs patient, room and expert into a JSON string for
 * ConsultationDetailActivity. When the patient is the signed-in user, it first stores the room
 * locally and tries to add the user's avatar url. The doctor fields set in renderContentView feed
 * the list request, the room query and the detail payload.
 */
package com.wellebex.hospitalcloudclientlib.activity.department;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.ConsultationDBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.ConsultationListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationListActivity extends BaseActivity {

    private static final String LOG_TAG = ConsultationListActivity.class.getSimpleName();

    /**
     * Replaced by each successful list reply; the adapter built in that callback reads this same
     * list.
     */
    private List<ConsultationListData> mConsultationList;
    /**
     * The three doctor fields are set once from the "data" argument; mDoctorID is sent as
     * doctor_id in both requests, and all three reach the detail screen under user_id, user_name
     * and user_avatar_url.
     */
    private String mDoctorID;//模块内使用
    private String mDoctorName;//模块内使用
    private String mDoctorAvatarUrl;//模块内使用
    private ListView mListView;
    /**
     * Made visible before each list request and hidden again in both of its callbacks.
     */
    private ProgressBar mProgressBar;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonArguments) {
        addMainView(
                R.layout.activity_consultation_list,
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_left),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_top),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_right),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_bottom)
        );

        mProgressBar = (ProgressBar) findViewById(R.id.consultation_list_progressbar);
        mListView = (ListView) findViewById(R.id.consultation_list_view);

        // The "data" value is itself a JSON object written as a string, so it is parsed a second
        // time; any failure is only printed and leaves the doctor fields null.
        try {
            String strData = JsonUtils.getStr(jsonArguments, "data");
            JSONObject jsonData = new JSONObject(strData);
            mDoctorID = JsonUtils.getStr(jsonData, "doctor_id");
            mDoctorName = JsonUtils.getStr(jsonData, "doctor_name");
            mDoctorAvatarUrl = JsonUtils.getStr(jsonData, "doctor_avatar_url");
        }catch (Exception e) {
            e.printStackTrace();
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after a successful list reply, whose callback set this
                // ConsultationListAdapter, so the position maps straight to its item.
                ConsultationListAdapter listAdapter = (ConsultationListAdapter)parent.getAdapter();
                ConsultationListData consultationData = listAdapter.getItem(position);

                String patientID = consultationData.getPatientID();
                String roomID = consultationData.getRoomID();
                // The row's patient may be another user; openConsultationDetail decides by
                // comparing it with the signed-in user's id.
                openConsultationDetail(patientID, roomID);
            }
        });

        // Unlike a row tap, this path knows no room yet and has to ask the server for it.
        Button btnConsultCommit = (Button)findViewById(R.id.consult_commit);
        btnConsultCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查询自己与该专家的咨询房间并进入
                checkMyConsultationDetail();
            }
        });
    }

    @Override
    protected void onResume() {
        // Requesting here rather than only in renderContentView fetches the list again each time
        // the screen comes back to the front, for example after leaving the detail screen.
        requestConsultationList();
        super.onResume();
    }

    /**
     * 获取专家咨询列表
     */
    private void requestConsultationList() {
        try {
            // The request is {"request_type": list type, "request_entity": {"doctor_id":
            // mDoctorID}}; an exception while building or sending it is only printed.
            final JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_CONSULTATION_LIST);

            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("doctor_id", mDoctorID);
            jsonReq.put("request_entity", jsonEntity);

            mProgressBar.setVisibility(View.VISIBLE);

            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    mProgressBar.setVisibility(View.GONE);
                    // A new adapter is installed on every reply rather than updating the old one,
                    // so the rows always match the latest parse.
                    mConsultationList = ConsultationListData.parseConsultationListData(json);
                    mListView.setAdapter(new ConsultationListAdapter(ConsultationListActivity.this, mConsultationList));
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    mProgressBar.setVisibility(View.GONE);
                    // The failure reply's "msg" text is shown as is.
                    MessageUtils.showMessage(ConsultationListActivity.this, JsonUtils.getStr(json, "msg"));
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询自己的咨询房间，成功则打开咨询详情
     */
    private void checkMyConsultationDetail() {
        // Read before the request so the callback opens the room with the current user as its
        // patient.
        final String patientID = UserManager.getUserId(this);

        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_CONSULTATION_QUERY_MY_ROOM);

            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("doctor_id", mDoctorID);
            jsonEntity.put("room_type", 1);

            jsonReq.put("request_entity", jsonEntity);
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // A success status alone does not open the room: "result" must be true,
                    // otherwise a generic please-try-later message is shown.
                    boolean bRet = JsonUtils.getBoolean(json, "result");
                    if (bRet) {
                        // The reply's "id" is taken as the room id.
                        String roomID = JsonUtils.getStr(json, "id");
                        openConsultationDetail(patientID, roomID);
                    } else {
                        MessageUtils.showMessage(ConsultationListActivity.this, "暂不可用，请稍后再试！");
                    }
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    String msg = JsonUtils.getStr(json, "msg");
                    MessageUtils.showMessage(ConsultationListActivity.this, msg);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开专家咨询详情
     * @param patientID 专家咨询患者的ID
     * @param roomID 专家咨询房间ID
     */
    private void openConsultationDetail(final String patientID, final String roomID) {
        // Declared final so the avatar callback below can still add my_avatar_url before the
        // payload is serialised.
        final JSONObject jsonData = new JSONObject();
        // A JSONException here is only printed, and the detail screen then gets whatever keys were
        // set before it.
        try {
            jsonData.put("patient_id", patientID);
            jsonData.put("room_id", roomID);
            jsonData.put("user_id", mDoctorID);
            jsonData.put("user_name", mDoctorName);
            jsonData.put("user_avatar_url", mDoctorAvatarUrl);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        //专家咨询患者是自己时，保存到我的咨询列表
        if (patientID.equals(UserManager.getUserId(this))) {
            ConsultationDBManager.getInstance().addRoomToMyConsultationListIfNeeded(this, jsonData);

            //查询自己头像地址
            try {
                // The entity is empty: the request names no user, only its type.
                JSONObject jsonEntity = new JSONObject();

                JSONObject jsonReq = new JSONObject();
                jsonReq.put("request_type", RequestConstants.REQUEST_PATIENT_AVATAR_DOWNLOAD);
                jsonReq.put("request_entity", jsonEntity);
                // Each outcome of the lookup, whether success, failure or an exception while
                // building it, still opens the detail screen, so the avatar url is optional in the
                // payload.
                CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                    @Override
                    protected void onSuccess(int statusCode, JSONObject json) {
                        // Each nested check that fails just skips adding my_avatar_url and falls
                        // through to the openActivity call below.
                        if (json != null) {
                            boolean result = JsonUtils.getBoolean(json, "result");
                            if (result) {
                                JSONObject jsonImage = JsonUtils.getJson(json, "image");
                                if (jsonImage != null) {
                                    String url = JsonUtils.getStr(jsonImage, "url");
                                    if (url != null) {
                                        try {
                                            jsonData.put("my_avatar_url", url);
                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        // The payload is serialised here, after my_avatar_url may have been added.
                        openActivity(makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回", null, null), jsonData.toString());
                    }

                    @Override
                    protected void onFailure(int statusCode, JSONObject json) {
                        openActivity(makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回", null, null), jsonData.toString());
                    }
                });
            }catch (Exception e) {
                e.printStackTrace();
                openActivity(makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回", null, null), jsonData.toString());
            }
        } else {
            openActivity(makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回", null, null), jsonData.toString());
        }
    }

    /**
     * Row adapter over ConsultationListData; getItem on it backs the row tap handler above.
     */
    private class ConsultationListAdapter extends CustomListAdapter<ConsultationListData> {

        public ConsultationListAdapter(Context context, List<ConsultationListData> data) {
            super(context, data);
        }

        public void setData(List<ConsultationListData> data) {
            if (this.mData != null) {
                this.mData = data;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view still shows its previous row, so every field below is set again on
            // each call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.consultation_list_item, null);
            }

            ConsultationListData consultationData = getItem(position);
            if (consultationData != null) {
                //头像
                ImageView viewAvatar = (ImageView) convertView.findViewById(R.id.consult_list_item_avatar);
                // The corner radius dimension is truncated to whole pixels for ImageUtils.
                int radius = (int) ConsultationListActivity.this.getResources().getDimension(R.dimen.uikit_corner_radius);
                ImageUtils.loadImage(ConsultationListActivity.this.getApplicationContext(), consultationData.getPatientAvatarUrl(), radius, viewAvatar);

                //昵称
                TextView viewPatientName = (TextView) convertView.findViewById(R.id.consult_list_item_patientname);
                viewPatientName.setText(consultationData.getPatientName());

                //创建时间
                TextView viewCreatedTime = (TextView) convertView.findViewById(R.id.consult_list_item_createdtime);
                viewCreatedTime.setText(consultationData.getCreatedTime());

                //主要内容
                TextView viewContent = (TextView) convertView.findViewById(R.id.consult_list_item_content);
                viewContent.setText(consultationData.getContent());
            }
            return convertView;
        }
    }
}
