package cn.prilano.skyfire.streetwise;

import android.content.Context;
import android.util.TypedValue;

import java.util.Locale;

/**
 * Turns a size text into pixels with the display metrics of the context's resources.
 */
public class Calc {
	// "dip" before "dp", as both end in "p".
	private static final String[] SUFFIXES = { "dip", "dp", "sp", "px", "pt", "in", "mm" };
	private static final int[] UNITS = { TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_DIP,
			TypedValue.COMPLEX_UNIT_SP, TypedValue.COMPLEX_UNIT_PX, TypedValue.COMPLEX_UNIT_PT,
			TypedValue.COMPLEX_UNIT_IN, TypedValue.COMPLEX_UNIT_MM };

	private final Context _ctx;

	private Calc(Context ctx) {
		this._ctx = ctx;
	}

	public static Calc getInstance(Context ctx) {
		return new Calc(ctx);
	}

	/**
	 * "120" or "120px" is pixels; "100dp" (or "dip"), "14sp", "10pt", "1in" and "5mm" are converted
	 * with the display density; decimals are rounded.
	 */
	public int intInString(String size) {
		String s = size.trim().toLowerCase(Locale.ROOT);
		int unit = TypedValue.COMPLEX_UNIT_PX;
		for (int i = 0; i < SUFFIXES.length; i++) {
			if (s.endsWith(SUFFIXES[i])) {
				unit = UNITS[i];
				s = s.substring(0, s.length() - SUFFIXES[i].length()).trim();
				break;
			}
		}
		float value = Float.parseFloat(s);
		float px = TypedValue.applyDimension(unit, value,
				_ctx.getResources().getDisplayMetrics());
		return Math.round(px);
	}
}
