/*
 * Request pairing an operation code with one UserRatten entry.
 */
package renberio.medical.slyy.model;

public class UserRattenRequest extends BaseBean {
	// 1：增加、2：修改、3：删除
	private int type;
	// 就诊人信息
	private UserRatten userRatten;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UserRatten getUserRatten() {
		return userRatten;
	}

	public void setUserRatten(UserRatten userRatten) {
		this.userRatten = userRatten;
	}

}
