/*
 * Extends MedicalVerifyRequest with one CheckCode, which defaults to the empty string like the
 * inherited fields.
 */
package renberio.medical.slyy.model;

public class LisMedicalTypeRequest extends MedicalVerifyRequest {

    private String CheckCode = "";

    public String getCheckCode() {
        return CheckCode;
    }

    public void setCheckCode(String checkCode) {
        CheckCode = checkCode;
    }

}
