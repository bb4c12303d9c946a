/*
 * Level beneath GuideResponse: a building name and its list of GuideFloors, which in turn list
 * GuideArea entries and then GuideOrgs names.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class GuideBuildings implements Serializable {

    private static final long serialVersionUID = 1L;
    String BuildingName;
    /**
     * Null until set; the getter returns the stored list itself, not a copy.
     */
    List<GuideFloors> Floors;

    public String getBuildingName() {
        return BuildingName;
    }

    public void setBuildingName(String buildingName) {
        BuildingName = buildingName;
    }

    public List<GuideFloors> getFloors() {
        return Floors;
    }

    public void setFloors(List<GuideFloors> floors) {
        Floors = floors;
    }

}
