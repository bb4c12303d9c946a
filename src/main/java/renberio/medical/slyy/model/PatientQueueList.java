/*
 * Holds PatientQueue entries in a list that starts empty, so getPatientQueues returns an empty
 * list rather than null until the setter replaces it, possibly with null.
 */
package renberio.medical.slyy.model;

import java.util.ArrayList;
import java.util.List;

public class PatientQueueList extends BaseBean{
    private List<PatientQueue> PatientQueues = new ArrayList<PatientQueue>();

    public List<PatientQueue> getPatientQueues() {
        return PatientQueues;
    }

    public void setPatientQueues(List<PatientQueue> patientQueues) {
        PatientQueues = patientQueues;
    }
}
