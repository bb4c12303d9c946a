/*
 * Adds only a serialVersionUID to DoctorItem, so it has the same fields.
 */
package renberio.medical.slyy.model;

public class LisDoctorRequest extends DoctorItem {

    private static final long serialVersionUID = 1L;

}
