/*
 * One level of a nested guide tree: an area name with its list of GuideOrgs; GuideFloors holds
 * lists of these, and each entry in Orgs carries a single name.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class GuideArea implements Serializable {

    private static final long serialVersionUID = 1L;
    String AreaName;
    List<GuideOrgs> Orgs;

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String areaName) {
        AreaName = areaName;
    }

    public List<GuideOrgs> getOrgs() {
        return Orgs;
    }

    public void setOrgs(List<GuideOrgs> orgs) {
        Orgs = orgs;
    }

}
