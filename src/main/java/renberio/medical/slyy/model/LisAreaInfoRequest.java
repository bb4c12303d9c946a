/*
 * Carries one ParentID string; the class extends no base class and is not Serializable.
 */
package renberio.medical.slyy.model;

public class LisAreaInfoRequest {
    private String ParentID; //院区分类

    public String getParentID() {
        return ParentID;
    }

    public void setParentID(String parentID) {
        ParentID = parentID;
    }
}
