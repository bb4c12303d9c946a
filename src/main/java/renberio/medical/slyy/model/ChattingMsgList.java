/*
 * Wraps a list of ChattingSender messages; the list is null until the setter is called.
 */
package renberio.medical.slyy.model;

import java.util.List;

public class ChattingMsgList {

	private List<ChattingSender> chattingMsgList;

	public List<ChattingSender> getChattingMsgList() {
		return chattingMsgList;
	}

	public void setChattingMsgList(List<ChattingSender> chattingMsgList) {
		this.chattingMsgList = chattingMsgList;
	}

}
