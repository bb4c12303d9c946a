/*
 * Middle level of the guide tree: a floor name and its GuideArea entries, sitting between
 * GuideBuildings above and GuideArea below.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class GuideFloors implements Serializable {

    private static final long serialVersionUID = 1L;
    String FloorName;
    /**
     * The field name AreaOrgs differs from its element type; each element is a GuideArea.
     */
    List<GuideArea> AreaOrgs;

    public String getFloorName() {
        return FloorName;
    }

    public void setFloorName(String floorName) {
        FloorName = floorName;
    }

    public List<GuideArea> getAreaOrgs() {
        return AreaOrgs;
    }

    public void setAreaOrgs(List<GuideArea> areaOrgs) {
        AreaOrgs = areaOrgs;
    }

}
