/*
 * Serializable response type with no fields of its own and an empty constructor.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

// 增加、修改、删除就诊人
public class UserRattenResponse extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public UserRattenResponse() {
		
	}
}
