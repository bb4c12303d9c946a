/*
 * Root of the guide tree, holding a list of GuideBuildings that is null until set and stored as
 * the caller's own list.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class GuideResponse extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    List<GuideBuildings> Buildings;

    public List<GuideBuildings> getBuildings() {
        return Buildings;
    }

    public void setBuildings(List<GuideBuildings> buildings) {
        Buildings = buildings;
    }

}
