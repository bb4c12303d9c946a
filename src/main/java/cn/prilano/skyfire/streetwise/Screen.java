package cn.prilano.skyfire.streetwise;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, read from the display metrics of the context's resources on each call.
 */
public class Screen {
	private final Context _ctx;

	private Screen(Context ctx) {
		this._ctx = ctx;
	}

	public static Screen getInstance(Context ctx) {
		return new Screen(ctx);
	}

	public int getScreenWidth() {
		return metrics().widthPixels;
	}

	public int getScreenHeight() {
		return metrics().heightPixels;
	}

	private DisplayMetrics metrics() {
		return _ctx.getResources().getDisplayMetrics();
	}
}
