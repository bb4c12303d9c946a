/*
 * Holds one queue entry as three strings, OrgName, QueueOrder and UpdateDate, each defaulting to
 * the empty string so a fresh instance returns "" rather than null.
 */
package renberio.medical.slyy.model;

public class PatientQueue {
    private String OrgName = "";
    /**
     * Queue order is text, so "10" sorts before "9" unless parsed.
     */
    private String QueueOrder = "";
    private String UpdateDate = "";
    
    public String getOrgName() {
        return OrgName;
    }
    public void setOrgName(String orgName) {
        OrgName = orgName;
    }
    public String getQueueOrder() {
        return QueueOrder;
    }
    public void setQueueOrder(String queueOrder) {
        QueueOrder = queueOrder;
    }
    public String getUpdateDate() {
        return UpdateDate;
    }
    public void setUpdateDate(String updateDate) {
        UpdateDate = updateDate;
    }

    
}
