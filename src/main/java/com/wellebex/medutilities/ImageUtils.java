package com.wellebex.medutilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Image helpers. Network images are loaded asynchronously with universal-image-loader (memory and
 * disc cache), which is set up with its defaults on first use.
 */
public class ImageUtils {

	/**
	 * Loads url into imageView, cropped to a centred circle. A null or empty url clears the view
	 * (and cancels a load still pending for it), so a recycled list row shows no stale picture.
	 */
	public static void loadCircledImage(Context context, String url, ImageView imageView) {
		display(context, url, imageView, new CircleDisplayer());
	}

	/** Loads url into imageView with its corners rounded by cornerRadius pixels. */
	public static void loadImage(Context context, String url, int cornerRadius, ImageView imageView) {
		display(context, url, imageView, new RoundedBitmapDisplayer(cornerRadius));
	}

	/** The bitmap in the file at path, or null when there is no path or it does not decode. */
	public static Bitmap decodeBitmapFromImageFile(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void display(Context context, String url, ImageView imageView, BitmapDisplayer displayer) {
		if (context == null || imageView == null) {
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(displayer)
				.build();
		loader.displayImage(url, imageView, options);
	}

	/** Shows the largest centred circle of the bitmap. */
	private static class CircleDisplayer implements BitmapDisplayer {
		@Override
		public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix matrix = new Matrix();
			matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
			shader.setLocalMatrix(matrix);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(shader);
			new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);

			imageView.setImageBitmap(circle);
			return circle;
		}
	}
}
