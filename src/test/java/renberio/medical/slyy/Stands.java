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

	/** Runs act with the hospital stand-in down, as when its server can't be reached, then starts it again. */
	public static void hospitalDown(Runnable act) {
		HospitalServer.stop();
		try {
			act.run();
		} finally {
			HospitalServer.start();
		}
	}
}
