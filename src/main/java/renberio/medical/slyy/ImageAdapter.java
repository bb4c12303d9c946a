/*
 * Supplies a Gallery with full-size ImageViews for three fixed banner drawables, one per position,
 * reusing any ImageView the gallery hands back.
 */
package renberio.medical.slyy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * 首页顶部滚动图片
 */
public class ImageAdapter extends BaseAdapter {

	private static final int[] IMAGES = { R.drawable.main_banner1, R.drawable.main_banner2, R.drawable.main_banner3 };

	private Context mContext;

	public ImageAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return IMAGES.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the drawable resource ID, boxed as an Integer.
		return IMAGES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The image, scale type and layout params are set again on every call, so a reused view
		// never keeps another position's settings.
		ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		iv.setImageResource(IMAGES[position]);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return iv;
	}
}
