package renberio.medical.slyy.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen size of an activity's display, in pixels.
 */
public class Screen {

	public int widthPixels;

	public static Screen getScreenPix(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Screen screen = new Screen();
		screen.widthPixels = dm.widthPixels;
		return screen;
	}
}
