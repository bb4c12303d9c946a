/*
 * Serializable wrapper around a list of UserRatten entries; the list is null until
 * setUserAttenList runs and is kept as the same reference passed in.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class UserRattenQueryResponse extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<UserRatten> UserAttenList;

	
	public UserRattenQueryResponse() {
		
	}

	public List<UserRatten> getUserAttenList() {
		return UserAttenList;
	}

	public void setUserAttenList(List<UserRatten> userAttenList) {
		UserAttenList = userAttenList;
	}

	
}
