/*
 * Returns a list of DoctorItem together with one DoctorPhotoURL string held once for the whole
 * response rather than per item.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class LisDoctorResponse extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields are package-private and null until set.
     */
    List<DoctorItem> DoctorList;
    String DoctorPhotoURL;

    public List<DoctorItem> getDoctorList() {
        return DoctorList;
    }

    public void setDoctorList(List<DoctorItem> doctorList) {
        DoctorList = doctorList;
    }

    public String getDoctorPhotoURL() {
        return DoctorPhotoURL;
    }

    public void setDoctorPhotoURL(String doctorPhotoURL) {
        DoctorPhotoURL = doctorPhotoURL;
    }

}
