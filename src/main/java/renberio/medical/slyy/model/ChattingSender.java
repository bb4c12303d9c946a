/*
 * Serializable chat message with a sender id, receiver id, send time and content, each a public
 * string defaulting to empty. The public fields and the getters and setters read and write the
 * same values, so code may use either.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class ChattingSender implements Serializable{
	 
	private static final long serialVersionUID = 1L;
	public String SendID = "";// 发送的用户 ID
	public String ReceiveID = "";// 接收的用户 ID
	public String SendDateTime = "";// 发送的时间
	public String Content = "";// 发送的内容

	public String getSendID() {
		return SendID;
	}

	public void setSendID(String sendID) {
		SendID = sendID;
	}

	public String getReceiveID() {
		return ReceiveID;
	}

	public void setReceiveID(String receiveID) {
		ReceiveID = receiveID;
	}

	public String getSendDateTime() {
		return SendDateTime;
	}

	public void setSendDateTime(String sendDateTime) {
		SendDateTime = sendDateTime;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

}
