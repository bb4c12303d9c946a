/*
 * Holds one list entry. The id, icon resource, title, instructions and open settings are fixed by
 * the constructor, and canOpen is the only field with a setter. HospitalMainAdapter uses the id as
 * the item id, and HospitalMainItem shows the icon and texts.
 */
package renberio.medical.slyy;

public class HospitalMainItemData {

	private long mId;
	private int mNotationImgId;
	private String mTitle, mInstructions;
	private int openType;
	private String openAction;
	private int  canOpen;
	public HospitalMainItemData(long id, int mNotationImgId, String mTitle,
								String mInstructions, int openType, String openAction, int canOpen) {
		super();
		this.mId = id;
		this.mNotationImgId = mNotationImgId;
		this.mTitle = mTitle;
		this.mInstructions = mInstructions;
		this.openType = openType;
		this.openAction = openAction;
		this.canOpen =  canOpen;
	}

	public long getId() {
		return mId;
	}

	public int getNotationId() {
		return mNotationImgId;
	}

	public String getMainTitle() {
		return mTitle;
	}
	public String getInstructions() {
		return mInstructions;
	}

	public int getOpenType() {
		return openType;
	}
	public String getOpenAction() {
		return openAction;
	}

	public int getCanOpen() {
		return canOpen;
	}
	public void  setCanOpen(int canOpen) {
		this.canOpen = canOpen;
	}
}
