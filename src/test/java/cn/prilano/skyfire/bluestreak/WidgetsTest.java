/*
 * Puts FlowView or TowerGallery into a fresh activity and checks what a user would see, through
 * static helpers: visiblePage, tabs, dots and frames, which WidgetsExample also uses. The
 * gallery's timer runs on a real thread, so timed tests wait in real time through run while the
 * main looper keeps idling. Every test that starts the timer stops it in a finally block.
 */
package cn.prilano.skyfire.bluestreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.prilano.skyfire.bluestreak.flowview.FlowView;
import cn.prilano.skyfire.bluestreak.flowview.FlowViewAdapter;
import cn.prilano.skyfire.bluestreak.flowview.FlowViewInfo;
import cn.prilano.skyfire.bluestreak.gallery.ImageInfo;
import cn.prilano.skyfire.bluestreak.gallery.TowerGallery;
import cn.prilano.skyfire.bluestreak.gallery.TowerGalleryAdapter;
import renberio.medical.slyy.R;

/**
 * The two widgets as a user sees them, each shown in a plain activity: what page or image is on
 * screen, the tab titles, the dots. Smooth scrolls finish only when frames are drawn, so
 * {@link #frames} draws the window as the device would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WidgetsTest {

	/**
	 * Shown in this order, so IMAGES[0] is the first image and IMAGES[1] the one after a single
	 * advance.
	 */
	private static final int[] IMAGES = { R.drawable.main_item_queue, R.drawable.main_item_fee,
			R.drawable.main_item_lis };
	/**
	 * dots reports these as '*' and '.'.
	 */
	private static final int DOT_ON = R.drawable.buton_on;
	private static final int DOT_OFF = R.drawable.tan_off;

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void flowViewShowsEachPageWithItsTitle() {
		FlowView flow = showFlowView();
		ViewPager pager = (ViewPager) flow.getChildAt(0);
		assertEquals("page one", visiblePageText(pager));
		// The first page has no previous page, so the first title is empty.
		assertEquals("|One|Two", tabs(pager));
		// Index 2 is the third and last page; frames lets the scroll to it finish before the page
		// is read.
		flow.setCurrentPage(2);
		frames(activity);
		assertEquals("page three", visiblePageText(pager));
		assertEquals("Two|Three|", tabs(pager));
	}

	@Test
	public void flowViewMovesBetweenPagesBySwipe() {
		FlowView flow = showFlowView();
		ViewPager pager = (ViewPager) flow.getChildAt(0);
		// Dragging from 90% to 10% of the width moves forward one page; the reverse swipe below
		// goes back.
		swipe(flow, 0.9f, 0.1f);
		assertEquals("page two", visiblePageText(pager));
		assertEquals("One|Two|Three", tabs(pager));
		swipe(flow, 0.1f, 0.9f);
		assertEquals("page one", visiblePageText(pager));
	}

	@Test
	public void towerGalleryShowsItsImagesWithADotPerImage() {
		// Auto-scroll 0 means nothing moves the gallery off the first image before the checks.
		TowerGallery gallery = showGallery(0);
		ViewPager pager = galleryPager(gallery);
		assertEquals(400, pager.getHeight()); // "200dp" at xhdpi
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(IMAGES[0], visibleImage(pager));
		assertEquals("*..", dots(gallery));
	}

	@Test
	public void towerGalleryAdvancesAfterItsInterval() throws Exception {
		// start is taken before the gallery is built, so waited includes setup. The 950 ms lower
		// bound allows 50 ms of slack on the 1 s interval.
		long start = System.currentTimeMillis();
		TowerGallery gallery = showGallery(1);
		ViewPager pager = galleryPager(gallery);
		try {
			// Polls every 10 ms until the pager leaves item 0 or 5 s pass.
			run(() -> pager.getCurrentItem() != 0, 5000);
			long waited = System.currentTimeMillis() - start;
			assertTrue("advanced after " + waited + " ms", waited >= 950 && waited < 5000);
			frames(activity);
			assertEquals(IMAGES[1], visibleImage(pager));
			assertEquals(".*.", dots(gallery));
		} finally {
			gallery.setImageAutoScroll(0); // stops the timer thread
		}
	}

	@Test
	public void towerGalleryWaitsWhileTouchedAndGoesOnAfterTheRelease() throws Exception {
		TowerGallery gallery = showGallery(1);
		ViewPager pager = galleryPager(gallery);
		try {
			long t = SystemClock.uptimeMillis();
			// The finger goes down and stays down on the pager until after the wait.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			// Waits the whole 1.5 s, longer than the 1 s interval, so a timer that ignored the
			// touch would have advanced.
			run(() -> false, 1500);
			assertEquals(0, pager.getCurrentItem());
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
			// Timed from the release: at least 950 ms means the interval starts over on release
			// rather than firing at once.
			long released = System.currentTimeMillis();
			run(() -> pager.getCurrentItem() != 0, 5000);
			long waited = System.currentTimeMillis() - released;
			assertTrue("advanced " + waited + " ms after the release", waited >= 950 && waited < 5000);
		} finally {
			gallery.setImageAutoScroll(0);
		}
	}

	@Test
	public void towerGalleryResumedAgainKeepsOneBarAndStopsOffTheScreen() throws Exception {
		TowerGallery gallery = showGallery(1);
		ViewPager pager = galleryPager(gallery);
		try {
			gallery.resume(); // as on each return to the screen
			// Child 0 holds the pager and child 1 the dot bar; a second bar added by the repeated
			// resume would make this 3.
			assertEquals(2, gallery.getChildCount());
			assertEquals("*..", dots(gallery));
			// Replacing the content takes the gallery off the screen. After 1.5 s, past its 1 s
			// interval, it must still be on item 0.
			activity.setContentView(new View(activity));
			run(() -> false, 1500);
			assertEquals(0, pager.getCurrentItem());
		} finally {
			gallery.setImageAutoScroll(0);
		}
	}

	@Test
	public void towerGalleryDecodesALargePhotoAtAboutTheScreenSize() throws Exception {
		// Both photos are 2880 px wide, four times the 720 px screen width, so in either
		// orientation the shown bitmap must be a quarter of the file's width.
		for (int[] size : new int[][] { { 2880, 5120 }, { 2880, 1620 } }) { // portrait, landscape
			File photo = File.createTempFile("photo", ".png");
			photo.deleteOnExit();
			// An all-black RGB PNG written with desktop ImageIO gives a file of known size for
			// setImagePath.
			ImageIO.write(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB), "png", photo);
			ImageInfo image = new ImageInfo();
			image.setImagePath(photo.getPath());
			ImageView shown = (ImageView) visiblePage(galleryPager(showGallery(0, image)));
			assertEquals(720, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth()); // a 720x1280 px screen
		}
	}

	/** Runs the main looper, with real time passing for the gallery's timer thread, until done or ms. */
	private static void run(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// Returns at the deadline without failing, and callers assert afterwards. The 10 ms sleep
		// lets the timer thread post to the main looper between idles.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private FlowView showFlowView() {
		FlowViewAdapter adapter = new FlowViewAdapter(activity);
		ArrayList<FlowViewInfo> pages = new ArrayList<>();
		for (String name : new String[] { "one", "two", "three" }) {
			TextView text = new TextView(activity);
			text.setText("page " + name);
			FlowViewInfo page = new FlowViewInfo();
			page.setFlowView(text);
			pages.add(page);
		}
		adapter.setItems(pages);
		adapter.setTitle(new ArrayList<>(Arrays.asList("One", "Two", "Three")));
		FlowView flow = new FlowView(activity);
		flow.setAdapter(adapter);
		flow.setShowTab(true, Gravity.TOP);
		activity.setContentView(flow);
		frames(activity);
		return flow;
	}

	private TowerGallery showGallery(int autoSeconds) {
		ArrayList<ImageInfo> images = new ArrayList<>();
		for (int res : IMAGES) {
			ImageInfo image = new ImageInfo();
			image.setImageRes(res);
			images.add(image);
		}
		return showGallery(autoSeconds, images.toArray(new ImageInfo[0]));
	}

	private TowerGallery showGallery(int autoSeconds, ImageInfo... images) {
		TowerGalleryAdapter adapter = new TowerGalleryAdapter(activity);
		adapter.setImages(new ArrayList<>(Arrays.asList(images)));
		TowerGallery gallery = new TowerGallery(activity);
		gallery.setAdapter(adapter);
		gallery.setImageHeight("200dp");
		gallery.setBottomBarPointOn(DOT_ON);
		gallery.setBottomBarPointOff(DOT_OFF);
		gallery.setBottomBarBackground(R.drawable.nom);
		gallery.setImageAutoScroll(autoSeconds);
		gallery.setImageAutoScrollSecond(autoSeconds);
		gallery.resume();
		activity.setContentView(gallery);
		frames(activity);
		return gallery;
	}

	/** Lets a second pass and draws the window twice, so scrolls run to their end; then lays out. */
	static void frames(Activity activity) {
		// Moves the main looper's clock a second ahead, so messages posted with up to a second's
		// delay run before drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888));
		root.draw(canvas);
		root.draw(canvas);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A quick horizontal finger swipe across the view, from and to fractions of its width. */
	private void swipe(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 4f;
		float x0 = view.getWidth() * from, x1 = view.getWidth() * to;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		// Ten moves 10 ms apart, then ACTION_UP at 110 ms. Across a 720 px view from 0.9 to 0.1, x
		// goes from 648 to 72 in steps of 57.6 px.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y, 0));
		frames(activity);
	}

	/** The page that fills the pager's window: the one laid out at its scroll position. */
	static View visiblePage(ViewPager pager) {
		View found = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Decor children such as the tab strip are skipped. Pages sit side by side, so only
			// the page whose left edge equals scrollX fills the window.
			if (!((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
					&& child.getLeft() == pager.getScrollX()) {
				assertTrue("two pages on screen", found == null);
				found = child;
			}
		}
		assertTrue("no page on screen", found != null);
		return found;
	}

	static String visiblePageText(ViewPager pager) {
		return ((TextView) visiblePage(pager)).getText().toString();
	}

	/** The tab strip's previous, current and next titles. */
	static String tabs(ViewPager pager) {
		// Takes the tab strip as the pager's first child. A missing neighbour's title is empty
		// text, which gives strings like "|One|Two".
		PagerTabStrip strip = (PagerTabStrip) pager.getChildAt(0);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < strip.getChildCount(); i++) {
			s.append(i > 0 ? "|" : "").append(((TextView) strip.getChildAt(i)).getText());
		}
		return s.toString();
	}

	private static ViewPager galleryPager(TowerGallery gallery) {
		// Child 0 of the gallery is a container whose first child is the pager; child 1 is the dot
		// bar that dots reads.
		return (ViewPager) ((ViewGroup) gallery.getChildAt(0)).getChildAt(0);
	}

	private static int visibleImage(ViewPager pager) {
		ImageView image = (ImageView) visiblePage(pager);
		// Identifies the image by the resource ID its drawable was created from, as Robolectric's
		// shadow records it, not by its pixels.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** One character per dot below the pager: '*' for the on dot, '.' for an off dot. */
	static String dots(TowerGallery gallery) {
		ViewGroup bar = (ViewGroup) gallery.getChildAt(1);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			int res = shadowOf(((ImageView) bar.getChildAt(i)).getDrawable()).getCreatedFromResId();
			// '?' marks a dot that shows neither dot drawable.
			s.append(res == DOT_ON ? '*' : res == DOT_OFF ? '.' : '?');
		}
		return s.toString();
	}
}
