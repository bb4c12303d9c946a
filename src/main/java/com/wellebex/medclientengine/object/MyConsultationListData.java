/*
 * Holds one immutable row of ConsultationDBManager's table, as built by queryMyConsultationList.
 * The sender fields are the row's user_id, user_name and user_avatar_url. The last content and
 * time stay null until updateLastMessage has filled them.
 */
package com.wellebex.medclientengine.object;

import java.io.Serializable;

/**
 * 我的咨询列表项：本机记下的一个自己的咨询室，和与之咨询的医生（sender user）及最后一条消息。
 */
public class MyConsultationListData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String mRoomID;
	private final String mSenderUserID;
	private final String mSenderUserName;
	private final String mSenderUserAvatarUrl;
	private final String mLastContent;
	private final String mLastTime;

	/**
	 * Argument order must match the query's column order: room_id, user_id, user_name,
	 * user_avatar_url, last_content, last_time.
	 */
	public MyConsultationListData(String roomID, String senderUserID, String senderUserName,
			String senderUserAvatarUrl, String lastContent, String lastTime) {
		mRoomID = roomID;
		mSenderUserID = senderUserID;
		mSenderUserName = senderUserName;
		mSenderUserAvatarUrl = senderUserAvatarUrl;
		mLastContent = lastContent;
		mLastTime = lastTime;
	}

	public String getRoomID() {
		return mRoomID;
	}

	public String getSenderUserID() {
		return mSenderUserID;
	}

	public String getSenderUserName() {
		return mSenderUserName;
	}

	public String getSenderUserAvatarUrl() {
		return mSenderUserAvatarUrl;
	}

	public String getLastContent() {
		return mLastContent;
	}

	public String getLastTime() {
		return mLastTime;
	}
}
