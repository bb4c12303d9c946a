/*
 * Parameters for fetching chat history between a sender and a receiver: the two user ids, a
 * date-time marker, and start and end row numbers, all strings that default to empty. The fields
 * are public and also have getters and setters, so both paths read and change the same values.
 */
package renberio.medical.slyy.model;

public class ChattingMsgBase {

	public String SendID = "";// 发送的用户 ID
	public String ReceiveID = "";// 接收的用户 ID
	public String SendDateTime = "";// 最近的聊天记录的时间
	public String StartRowNumber = "";// 开始行
	public String EndRowNumber = "";// 结束行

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

	public String getStartRowNumber() {
		return StartRowNumber;
	}

	public void setStartRowNumber(String startRowNumber) {
		StartRowNumber = startRowNumber;
	}

	public String getEndRowNumber() {
		return EndRowNumber;
	}

	public void setEndRowNumber(String endRowNumber) {
		EndRowNumber = endRowNumber;
	}
}
