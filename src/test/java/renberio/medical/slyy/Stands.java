package renberio.medical.slyy;

import stubs.cloud.CloudServer;
import stubs.hospital.HospitalServer;

/** Starts the stand-ins of stubs/ in this process and sets their records back to the data files. */
public final class Stands {

	private Stands() {
	}

	public static synchronized void up() {
		HospitalServer.start();
		HospitalServer.reset();
		CloudServer.start();
		CloudServer.reset();
	}
}
