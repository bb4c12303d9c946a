/*
 * Wraps a list of TypeItem in TypeItemRList, null until set and returned by reference exactly as
 * the setter received it.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class LisMedicalDetailResponse extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    List<TypeItem> TypeItemRList;

    public List<TypeItem> getTypeItemRList() {
		return TypeItemRList;
	}

	public void setTypeItemRList(List<TypeItem> typeItemRList) {
		TypeItemRList = typeItemRList;
	}

}
