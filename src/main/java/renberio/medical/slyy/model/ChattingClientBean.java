package renberio.medical.slyy.model;

/**
 * The chat client's settings: how often the unread messages are polled.
 */
public class ChattingClientBean {

	private static final ChattingClientBean instance = new ChattingClientBean();

	/** 轮询未读消息的间隔（毫秒） */
	private long refreshTime = 3000;

	public static ChattingClientBean getInstance() {
		return instance;
	}

	public long getRefreshTime() {
		return refreshTime;
	}
}
