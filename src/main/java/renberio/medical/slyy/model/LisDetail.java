/*
 * Holds one result row: item name, unit, result value, reference range and flag, all strings kept
 * exactly as set.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class LisDetail implements Serializable {

    private static final long serialVersionUID = 1L;
    private String ItemName;
    private String UNIT;
    /**
     * A numeric result stays text; checking it against ReferenceRange, such as 5.2 against
     * "3.5-5.5", needs parsing by the caller, since nothing here compares them.
     */
    private String EndResult;
    private String ReferenceRange;
    /**
     * Flag is independent of EndResult; nothing here sets it from a range check.
     */
    private String Flag;

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String ItemName) {
        this.ItemName = ItemName;
    }

    public String getUNIT() {
        return UNIT;
    }

    public void setUNIT(String UNIT) {
        this.UNIT = UNIT;
    }

    public String getEndResult() {
        return EndResult;
    }

    public void setEndResult(String EndResult) {
        this.EndResult = EndResult;
    }

    public String getReferenceRange() {
        return ReferenceRange;
    }

    public void setReferenceRange(String ReferenceRange) {
        this.ReferenceRange = ReferenceRange;
    }

    public String getFlag() {
        return Flag;
    }

    public void setFlag(String Flag) {
        this.Flag = Flag;
    }

}
