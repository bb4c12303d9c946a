package renberio.medical.slyy.model;

import java.io.Serializable;

/**
 * GetAreaCode: one province, city or district of the reply's Items. id is the area id ("37",
 * "3701", "370102"), the parent of the next level's lookup; code is its post code.
 */
public class AreaItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String code;
	private String name;

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
