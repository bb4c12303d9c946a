/*
 * Holds one int flag; centerEastFlag() is an ordinary method, not a constructor, and resets the
 * flag to 0.
 */
package renberio.medical.slyy.model;

public class CenterEastFlag {
	private int centerEastFlag;
	
	public void centerEastFlag() {
		centerEastFlag = 0;
	}
	
	public int getCenterEastFlag(){
		return centerEastFlag;
	}
	
	public void setCenterEastFlag(int centerEastFlag){
		this.centerEastFlag = centerEastFlag;
	}
}
