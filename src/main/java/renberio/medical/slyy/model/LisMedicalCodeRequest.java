/*
 * Adds nothing to MedicalVerifyRequest, so it sends MembCode, AppExamPW and UserId.
 */
package renberio.medical.slyy.model;

public class LisMedicalCodeRequest extends MedicalVerifyRequest{


}
