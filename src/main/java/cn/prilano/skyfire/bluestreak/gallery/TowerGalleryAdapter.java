/*
 * Supplies one ImageView page per ImageInfo to a ViewPager, decoding a bitmap from the image's
 * file path when that is non-empty and from its resource id otherwise. The pager creates and
 * removes pages on demand, so each creation decodes the image again.
 */
package cn.prilano.skyfire.bluestreak.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

import cn.prilano.skyfire.streetwise.Screen;

public class TowerGalleryAdapter extends PagerAdapter {
	private Context _ctx;
	private ArrayList<ImageInfo> images;

	public TowerGalleryAdapter(Context ctx) {
		this._ctx = ctx;
		images = new ArrayList<ImageInfo>();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ViewPager vp = (ViewPager) container;
		ImageView iv = new ImageView(_ctx);
		if (position >= 0 && position < images.size()) {
			ImageInfo info = images.get(position);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Bitmap bmp = null;
			if (info.getImagePath() != null && !"".equals(info.getImagePath())) {
				File f = new File(info.getImagePath());
				// A missing file leaves the bitmap null, so the view is returned empty and never
				// added to the pager.
				if (f.exists()) {
					// Decodes on the calling thread, sampled down until it fits about the screen in
					// both directions, so a camera photo of either orientation does not take its full
					// resolution in memory.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// This first pass reads only the dimensions into opts and allocates no pixels.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(info.getImagePath(), opts);
					Screen s = Screen.getInstance(_ctx);
					// For example, a 4000x3000 file on a 1080x1920 screen gives max(3, 1) = 3. An
					// 800x600 file gives 0 and 0, which is raised to 1 so the image decodes at
					// full size.
					opts.inSampleSize = Math.max(1, Math.max(opts.outWidth / s.getScreenWidth(),
							opts.outHeight / s.getScreenHeight()));
					opts.inJustDecodeBounds = false;
					bmp = BitmapFactory.decodeFile(info.getImagePath(), opts);
				}
			} else {
				bmp = BitmapFactory.decodeResource(_ctx.getResources(),
						info.getImageRes());
			}
			if (bmp != null) {
				iv.setImageBitmap(bmp);
				iv.setLayoutParams(new LinearLayout.LayoutParams(info.getWidth(), info
						.getHeight()));
				vp.addView(iv);
			}
		}
		return iv;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Returns the live list, so entries added to it change getCount and the pages that are
	 * created.
	 */
	public ArrayList<ImageInfo> getImages() {
		return images;
	}

	public void setImages(ArrayList<ImageInfo> images) {
		this.images = images;
	}
}
