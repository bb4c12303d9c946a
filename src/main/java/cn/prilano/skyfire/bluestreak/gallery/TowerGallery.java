package cn.prilano.skyfire.bluestreak.gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.prilano.skyfire.streetwise.Calc;
import cn.prilano.skyfire.streetwise.Screen;

/**
 * Image pager with an optional dot bar and timed auto-advance. Set the adapter and options first,
 * then call resume(), which adds the views and starts the timer.
 */
public class TowerGallery extends LinearLayout implements ViewPager.OnPageChangeListener,
		Handler.Callback, View.OnTouchListener {
	private ViewPager _gallery;
	private TowerGalleryAdapter _adapter;
	private Context _ctx;
	private int _imageWidth;
	private int _imageHeight;
	private volatile int _imageAutoScroll;
	private int _imageAutoScrollSecond;
	private LinearLayout _pages;
	private int _pointOn;
	private int _pointOff;
	private Handler timerHandle;
	/**
	 * The running worker, or null. A worker that is no longer this one ends at its next check.
	 */
	private volatile Thread _timer;
	private int _flashBack;
	private Calc _calc;

	private static final int COMMAND_AUTO_SCROLL_NEXT = 1;
	private static final int IMAGE_AUTO_SCROLL = 1;
	private static final int IMAGE_NOT_AUTO_SCROLL = 0;
	/**
	 * In seconds, since the timer multiplies it by 1000.
	 */
	private static final int DEFAULT_AUTO_SCROLL_SECONDS = 3;
	/**
	 * Sleep step in ms. The default 3 s gives 3 * 1000 / 100 = 30 steps between advances.
	 */
	private static final int AUTO_SCROLL_TIME_PERIOD = 100;

	public TowerGallery(Context context) {
		this(context, null);
	}

	public TowerGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TowerGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this._ctx = context;
		Screen s = Screen.getInstance(_ctx);
		this._imageWidth = s.getScreenWidth();
		// The pager defaults to full screen size until setImageWidth or setImageHeight is called.
		this._imageHeight = s.getScreenHeight();
		this._imageAutoScroll = IMAGE_NOT_AUTO_SCROLL;
		this._imageAutoScrollSecond = DEFAULT_AUTO_SCROLL_SECONDS;
		_calc = Calc.getInstance(_ctx);

		this.setOrientation(LinearLayout.VERTICAL);
		_gallery = new ViewPager(_ctx);
		_gallery.setOnPageChangeListener(this);
		_gallery.setOnTouchListener(this);

	}

	public void setAdapter(TowerGalleryAdapter adapter) {
		this._adapter = adapter;
		_gallery.setAdapter(adapter);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		flashPoint(position);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the pager still receive the touch. A press stops the worker and the
		// release starts a new one, so the next advance comes a whole interval after the touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			stopAutoScroll();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			startAutoScroll();
		}
		return false;
	}

	/**
	 * Wraps the pager in a container sized to the image width and height. The dot bar is added
	 * only when all three resources are non-zero. A later call only starts the timer again.
	 */
	public void resume() {
		if (_gallery.getParent() != null) {
			startAutoScroll();
			return;
		}
		LinearLayout top = new LinearLayout(_ctx);
		top.setLayoutParams(new LayoutParams(this._imageWidth, this._imageHeight));
		top.addView(_gallery);
		this.addView(top);

		if (this._flashBack > 0 && this._pointOff > 0 && this._pointOn > 0) {
			this._pages = new LinearLayout(_ctx);

			this._pages.setBackgroundResource(this._flashBack);

			this._pages.setOrientation(LinearLayout.HORIZONTAL);
			this._pages.setGravity(Gravity.CENTER);
			this.addView(this._pages);
		}
		// Marks page 0, matching the pager's starting item.
		flashPoint(0);
		this.startAutoScroll();
	}

	/**
	 * Rebuilds every dot, with the on image at position. Needs a non-null adapter once the dot
	 * resources are set.
	 */
	private void flashPoint(int position) {
		if (this._flashBack > 0 && this._pointOff > 0 && this._pointOn > 0) {
			if (this._pages == null) {
				this._pages = new LinearLayout(_ctx);

				this._pages.setBackgroundResource(this._flashBack);

				this._pages.setOrientation(LinearLayout.HORIZONTAL);
				this._pages.setGravity(Gravity.CENTER);
				this.addView(this._pages);
			}
			this._pages.removeAllViews();
			// 添加点位置
			for (int i = 0; i < _adapter.getCount(); i++) {
				// 新建图片
				ImageView iv = new ImageView(_ctx);
				// 添加到布局
				if (i == position) {
					iv.setImageResource(this._pointOn);
				} else {
					iv.setImageResource(this._pointOff);
				}
				this._pages.addView(iv);
			}
		}
	}

	/**
	 * The worker only sleeps and posts messages. The page change runs in handleMessage, on the
	 * thread that created the Handler. At most one worker runs; stopAutoScroll() ends it.
	 */
	private void startAutoScroll() {
		if (this._imageAutoScroll == IMAGE_AUTO_SCROLL && (_timer == null || !_timer.isAlive())) {
			if (timerHandle == null) {
				timerHandle = new Handler(this);
			}
			_timer = new Thread() {
				@Override
				public void run() {
					while (_imageAutoScroll == IMAGE_AUTO_SCROLL && _timer == this) {
						// Integer math, so whole seconds, e.g. 5 gives 50 steps of 100 ms.
						for (int i = 0; i < _imageAutoScrollSecond * 1000
								/ AUTO_SCROLL_TIME_PERIOD; i++) {
							try {
								Thread.sleep(AUTO_SCROLL_TIME_PERIOD);
							} catch (InterruptedException e) {
								break;
							}
						}
						// Rechecked so a stop during the wait skips this advance.
						if (_imageAutoScroll == IMAGE_AUTO_SCROLL && _timer == this) {
							Message msg = timerHandle.obtainMessage(COMMAND_AUTO_SCROLL_NEXT);
							timerHandle.sendMessage(msg);
						}
					}
				}
			};
			_timer.start();
		}
	}

	private void stopAutoScroll() {
		Thread t = _timer;
		_timer = null;
		if (t != null) {
			t.interrupt();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Back on a window after resume(): the timer that the detach stopped starts again.
		if (_gallery.getParent() != null) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case COMMAND_AUTO_SCROLL_NEXT:
			int p = _gallery.getCurrentItem();
			// Wraps from the last page to the first. With an empty adapter, p becomes 0.
			if (p < _adapter.getCount() - 1) {
				p++;
			} else {
				p = 0;
			}
			_gallery.setCurrentItem(p, true);
			break;
		}
		return true;
	}

	public int getImageWidth() {
		return _imageWidth;
	}

	public void setImageWidth(String width) {
		// Only affects the container if set before resume().
		this._imageWidth = _calc.intInString(width);
	}

	public int getImageHeight() {
		return _imageHeight;
	}

	public void setImageHeight(String height) {
		this._imageHeight = _calc.intInString(height);
	}

	public int getBottomBarPointOn() {
		return _pointOn;
	}

	public void setBottomBarPointOn(int pointOn) {
		this._pointOn = pointOn;
	}

	public int getBottomBarPointOff() {
		return _pointOff;
	}

	public void setBottomBarPointOff(int pointOff) {
		this._pointOff = pointOff;
	}

	public int getBottomBarBackground() {
		return _flashBack;
	}

	public void setBottomBarBackground(int bgRes) {
		this._flashBack = bgRes;
	}

	public int getImageAutoScroll() {
		return _imageAutoScroll;
	}

	public void setImageAutoScroll(int imageAutoScroll) {
		// Any positive value turns auto-scroll on. Zero or negative turns it off.
		if (imageAutoScroll > 0)
			this._imageAutoScroll = IMAGE_AUTO_SCROLL;
		else
			this._imageAutoScroll = IMAGE_NOT_AUTO_SCROLL;
	}

	public int getImageAutoScrollSecond() {
		return _imageAutoScrollSecond;
	}

	public void setImageAutoScrollSecond(int second) {
		// Read on every wait cycle, so a change applies from the next advance.
		this._imageAutoScrollSecond = second;
	}
}
