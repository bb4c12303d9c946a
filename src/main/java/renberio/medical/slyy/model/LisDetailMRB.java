/*
 * Holds one row of four strings, ORGName, Antiname, Value and Result, with a getter and setter for
 * each.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class LisDetailMRB implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * These fields are public, so code can write them directly and bypass the setters; both paths
     * change the same value.
     */
    public String ORGName;
    public String Antiname;
    public String Value;
    public String Result;

    public String getORGName() {
        return ORGName;
    }

    public void setORGName(String oRGName) {
        ORGName = oRGName;
    }

    public String getAntiname() {
        return Antiname;
    }

    public void setAntiname(String antiname) {
        Antiname = antiname;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

}
