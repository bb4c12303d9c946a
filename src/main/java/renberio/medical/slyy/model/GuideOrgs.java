/*
 * Leaf of the guide tree: a single name string, reached through GuideResponse, GuideBuildings,
 * GuideFloors and GuideArea.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class GuideOrgs implements Serializable {

    private static final long serialVersionUID = 1L;
    String OrgName;

    public String getOrgName() {
        return OrgName;
    }

    public void setOrgName(String orgName) {
        OrgName = orgName;
    }

}
