/*
 * Shows one consultation room's thread and, to the room's own patient, a box to post into it.
 * renderContentView reads the room and the doctor from the launch data and wires up the list and
 * the send button. onResume then asks the server for the room. Both that reply and the reply to a
 * post go through showMessages, which rebuilds the shared mMessages list, scrolls to its last row
 * and, in the patient's own room, stores the last message locally. The adapter uses the doctor id
 * and the two avatar urls set at start to pick each row's fallback avatar.
 */
package com.wellebex.hospitalcloudclientlib.activity.department;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.ConsultationDBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家咨询详情：一个咨询室的消息（2562），自己的咨询室里还可以发一条（2563）。
 * data: {patient_id, room_id, my_avatar_url?} and the doctor as user_id/user_name/user_avatar_url
 * (from ConsultationListActivity) or doctor_id/doctor_name/doctor_avatar_url (from
 * MyConsultationListActivity).
 */
public class ConsultationDetailActivity extends BaseActivity {

    /**
     * Set only in renderContentView from the launch data. isMyRoom compares it with the signed-in
     * user id, so when it is absent the room counts as someone else's and the send box is hidden.
     */
    private String mPatientID;
    private String mRoomID;
    /**
     * Sent as doctor_id in every request entity, and matched against each message's from field to
     * tell the doctor's messages from the patient's.
     */
    private String mDoctorID;
    /**
     * Fallback avatars for rows whose message has no avatar_url: the doctor's for messages from
     * mDoctorID, mMyAvatarUrl for all others.
     */
    private String mDoctorAvatarUrl;
    private String mMyAvatarUrl;

    private ListView mListView;
    private EditText mEditContent;
    /**
     * The adapter's backing list. showMessages clears and refills this same instance, so the
     * adapter built over it shows each new reply once notifyDataSetChanged is called.
     */
    private final List<JSONObject> mMessages = new ArrayList<JSONObject>();
    private MessageAdapter mAdapter;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject args) {
        addMainView(R.layout.activity_consultation_detail,
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_left),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_top),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_right),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_bottom));

        TextView txtDoctor = (TextView) findViewById(R.id.consult_detail_doctor_text);
        mListView = (ListView) findViewById(R.id.consult_detail_list_view);
        mEditContent = (EditText) findViewById(R.id.consult_detail_content_edit);
        Button btnSend = (Button) findViewById(R.id.consult_detail_send_button);

        String doctorName = null;
        try {
            // Any failure while reading the data is only printed. Fields not read by then stay
            // null, the doctor line shows an empty name and, with no patient id, the send box is
            // hidden.
            JSONObject jsonData = new JSONObject(JsonUtils.getStr(args, "data"));
            mPatientID = JsonUtils.getStr(jsonData, "patient_id");
            mRoomID = JsonUtils.getStr(jsonData, "room_id");
            // firstOf tries the doctor_ key first, so data from either list screen fills the same
            // fields; for example, {user_id: "7"} gives mDoctorID "7".
            mDoctorID = firstOf(jsonData, "doctor_id", "user_id");
            doctorName = firstOf(jsonData, "doctor_name", "user_name");
            mDoctorAvatarUrl = firstOf(jsonData, "doctor_avatar_url", "user_avatar_url");
            mMyAvatarUrl = JsonUtils.getStr(jsonData, "my_avatar_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtDoctor.setText("咨询医生：" + (doctorName == null ? "" : doctorName));

        // Built over mMessages while it is still empty; rows appear once a reply to
        // requestMessages reaches showMessages.
        mAdapter = new MessageAdapter(this, mMessages);
        mListView.setAdapter(mAdapter);

        // Only the room's own patient writes in it.
        if (!isMyRoom()) {
            // The button's listener is still attached below, but with its layout gone it cannot be
            // tapped.
            findViewById(R.id.consult_detail_send_layout).setVisibility(View.GONE);
        }
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on every return, so the doctor's answers show up.
        requestMessages();
    }

    /**
     * Returns the value under key, or the value under otherKey when key gives null; if both give
     * null the result is null.
     */
    private static String firstOf(JSONObject json, String key, String otherKey) {
        String value = JsonUtils.getStr(json, key);
        return value != null ? value : JsonUtils.getStr(json, otherKey);
    }

    /**
     * True only when a patient id was read and equals the signed-in user's id. equals(null) is
     * false, so a missing user id also counts as not mine.
     */
    private boolean isMyRoom() {
        return mPatientID != null && mPatientID.equals(UserManager.getUserId(this));
    }

    /**
     * Both requests name the room by its doctor id and room id. sendMessage adds the content to a
     * fresh object from here, so the two requests never share an entity.
     */
    private JSONObject roomEntity() throws JSONException {
        JSONObject jsonEntity = new JSONObject();
        jsonEntity.put("doctor_id", mDoctorID);
        jsonEntity.put("room_id", mRoomID);
        return jsonEntity;
    }

    /** 2562: the room and its messages. */
    private void requestMessages() {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_CONSULTATION_DETAIL);
            jsonReq.put("request_entity", roomEntity());
            // On success the reply, the room object, replaces the list through showMessages.
            // showMessages is only called on success, so the list is not changed otherwise.
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    showMessages(json);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 2563: writes the typed text in the room; the reply is the room with the new message. */
    private void sendMessage() {
        // Trimmed first, so text of only spaces counts as empty: the user gets a prompt, focus
        // returns to the box and no request is sent.
        String content = mEditContent.getText().toString().trim();
        if (content.length() == 0) {
            MessageUtils.showMessage(this, "请输入咨询内容");
            mEditContent.requestFocus();
            return;
        }
        try {
            JSONObject jsonEntity = roomEntity();
            jsonEntity.put("content", content);
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_CONSULTATION_POST);
            jsonReq.put("request_entity", jsonEntity);
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // The box is cleared only after the server accepted the post, so a failed send
                    // keeps the typed text. The reply holds the whole room, so the list is rebuilt
                    // rather than appended to.
                    mEditContent.setText("");
                    showMessages(json);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showMessages(JSONObject room) {
        // Clearing before refilling makes each reply a full replacement. Entries of messages that
        // are not JSON objects are skipped, and a missing array leaves the list empty.
        mMessages.clear();
        JSONArray messages = JsonUtils.getJsonArray(room, "messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            if (messages.optJSONObject(i) != null) {
                mMessages.add(messages.optJSONObject(i));
            }
        }
        mAdapter.notifyDataSetChanged();
        if (!mMessages.isEmpty()) {
            // Selecting the last index scrolls to the reply's last row; for example, 5 messages
            // select row 4.
            mListView.setSelection(mMessages.size() - 1);
            // Only the patient's own room writes the last row's content and time to
            // ConsultationDBManager, under mRoomID.
            if (isMyRoom()) {
                JSONObject last = mMessages.get(mMessages.size() - 1);
                ConsultationDBManager.getInstance().updateLastMessage(this, mRoomID,
                        JsonUtils.getStr(last, "content"), JsonUtils.getStr(last, "time"));
            }
        }
    }

    /** One message a row: the writer's avatar and name, the time and the text. */
    private class MessageAdapter extends CustomListAdapter<JSONObject> {

        MessageAdapter(Context context, List<JSONObject> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled: a view is inflated only when none is passed in, and every
                // field below is set again, so a reused row never keeps an old message.
                convertView = mInflater.inflate(R.layout.consultation_list_item, parent, false);
            }
            JSONObject msg = getItem(position);
            String from = JsonUtils.getStr(msg, "from");
            // A row is the doctor's when its from equals mDoctorID. A missing from or a null
            // doctor id makes it the patient's, so it gets mMyAvatarUrl.
            boolean fromDoctor = from != null && from.equals(mDoctorID);
            String avatar = JsonUtils.getStr(msg, "avatar_url");
            if (avatar == null) {
                avatar = fromDoctor ? mDoctorAvatarUrl : mMyAvatarUrl;
            }
            // Read again for each row and cast to whole pixels, which truncates; for example, 4.5
            // becomes 4.
            int radius = (int) getResources().getDimension(R.dimen.uikit_corner_radius);
            ImageUtils.loadImage(getApplicationContext(), avatar, radius,
                    (ImageView) convertView.findViewById(R.id.consult_list_item_avatar));
            ((TextView) convertView.findViewById(R.id.consult_list_item_patientname)).setText(JsonUtils.getStr(msg, "name"));
            ((TextView) convertView.findViewById(R.id.consult_list_item_createdtime)).setText(JsonUtils.getStr(msg, "time"));
            ((TextView) convertView.findViewById(R.id.consult_list_item_content)).setText(JsonUtils.getStr(msg, "content"));
            return convertView;
        }
    }
}
