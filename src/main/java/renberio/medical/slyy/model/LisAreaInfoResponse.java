/*
 * Wraps a list of AreaItem in Items, null until set; the getter returns the same list the setter
 * received.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class LisAreaInfoResponse extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<AreaItem> Items;

    public List<AreaItem> getItems() {
        return Items;
    }

    public void setItems(List<AreaItem> items) {
        Items = items;
    }

 
    
}
