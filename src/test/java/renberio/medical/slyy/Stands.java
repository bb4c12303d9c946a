package renberio.medical.slyy;

/** Starts the stand-ins of stubs/ in this process, once. */
public final class Stands {

	private static boolean up;

	private Stands() {
	}

	public static synchronized void up() {
		if (up) {
			return;
		}
		up = true;
	}
}
