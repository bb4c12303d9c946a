package cn.prilano.skyfire.bluestreak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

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
 * Example, not a test (a plain mvn test skips it): mvn -B test -Dtest=WidgetsExample.
 * Builds a FlowView with three titled pages and a TowerGallery with three images in an activity
 * under Robolectric, and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WidgetsExample {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void run() throws Exception {
		// FlowView: three pages (ready views here; a layout res works too) with tab titles.
		ArrayList<FlowViewInfo> pages = new ArrayList<>();
		for (String text : new String[] { "Welcome", "Departments", "Contact us" }) {
			TextView view = new TextView(activity);
			view.setText(text);
			FlowViewInfo page = new FlowViewInfo();
			page.setFlowView(view);
			pages.add(page);
		}
		FlowViewAdapter pageAdapter = new FlowViewAdapter(activity);
		pageAdapter.setItems(pages);
		pageAdapter.setTitle(new ArrayList<>(Arrays.asList("Home", "Clinics", "About")));
		FlowView flow = new FlowView(activity);
		flow.setAdapter(pageAdapter);
		flow.setShowTab(true, Gravity.TOP);
		activity.setContentView(flow);
		ViewPager flowPager = (ViewPager) flow.getChildAt(0);
		for (int i = 0; i < 3; i++) {
			flow.setCurrentPage(i);
			WidgetsTest.frames(activity);
			System.out.printf("FlowView page %d: tabs [%s], shows \"%s\"%n", i + 1,
					WidgetsTest.tabs(flowPager).replace("|", " | "), WidgetsTest.visiblePageText(flowPager));
		}

		// TowerGallery: three images, a dot per image, advancing every second.
		ArrayList<ImageInfo> images = new ArrayList<>();
		for (int res : new int[] { R.drawable.main_item_queue, R.drawable.main_item_fee,
				R.drawable.main_item_lis }) {
			ImageInfo image = new ImageInfo();
			image.setImageRes(res); // or setImagePath("/sdcard/...")
			images.add(image);
		}
		TowerGalleryAdapter imageAdapter = new TowerGalleryAdapter(activity);
		imageAdapter.setImages(images);
		TowerGallery gallery = new TowerGallery(activity);
		gallery.setAdapter(imageAdapter); // order: adapter, options, then resume()
		gallery.setImageHeight("200dp");
		gallery.setBottomBarPointOn(R.drawable.buton_on);
		gallery.setBottomBarPointOff(R.drawable.tan_off);
		gallery.setBottomBarBackground(R.drawable.nom);
		gallery.setImageAutoScroll(1);
		gallery.setImageAutoScrollSecond(1);
		gallery.resume();
		activity.setContentView(gallery);
		ViewPager galleryPager = (ViewPager) ((ViewGroup) gallery.getChildAt(0)).getChildAt(0);
		WidgetsTest.frames(activity);
		System.out.printf("TowerGallery %dx%d px: shows %s, dots %s%n", galleryPager.getWidth(),
				galleryPager.getHeight(), image(WidgetsTest.visiblePage(galleryPager)), dots(gallery));
		long start = System.currentTimeMillis();
		for (int step = 1; step <= 3; step++) {
			int before = galleryPager.getCurrentItem();
			while (galleryPager.getCurrentItem() == before
					&& System.currentTimeMillis() - start < 10000) { // the timer is a real thread
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			WidgetsTest.frames(activity);
			System.out.printf("  after %.1f s: shows %s, dots %s%n",
					(System.currentTimeMillis() - start) / 1000.0,
					image(WidgetsTest.visiblePage(galleryPager)), dots(gallery));
		}
		gallery.setImageAutoScroll(0); // stops the timer thread
	}

	private String image(View view) {
		int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
		return activity.getResources().getResourceEntryName(res);
	}

	/** The gallery's dots: (*) for the on dot, ( ) for an off dot. */
	private static String dots(TowerGallery gallery) {
		return WidgetsTest.dots(gallery).replace("*", "(*)").replace(".", "( )");
	}
}
