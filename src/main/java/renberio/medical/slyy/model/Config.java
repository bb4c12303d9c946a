/*
 * Version check result: the latest version number, a download address and an IsMustUpdate integer,
 * with the result code and message inherited from BaseBean. The numbers default to 0 and the
 * address to an empty string.
 */
package renberio.medical.slyy.model;

public class Config extends BaseBean {
	private int CurrentVersion = 0;// 最新版本
	private String DownloadURL = "";// 新版本下载地址
	private int IsMustUpdate = 0;// 是否需要强制更新

	public int getCurrentVersion() {
		return CurrentVersion;
	}

	public void setCurrentVersion(int currentVersion) {
		CurrentVersion = currentVersion;
	}

	public String getDownloadURL() {
		return DownloadURL;
	}

	public void setDownloadURL(String DownloadURL) {
		this.DownloadURL = DownloadURL;
	}

	public void setIsMustUpdate(int isMustUpdate) {
		IsMustUpdate = isMustUpdate;
	}

	public int getIsMustUpdate() {
		return IsMustUpdate;
	}
}
