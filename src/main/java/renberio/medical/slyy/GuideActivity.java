/*
 * Shows a hospital floor guide from a GuideResponse passed in the intent, listing the areas of one
 * floor and the departments in each. Only the first building's floors are shown. floorFlag is the
 * current floor index, kept between rightLimitFlag (0) and leftLimitFlag (last index). It moves by
 * horizontal fling, by the two arrow views or by the floor spinner. Each change rebuilds mData
 * through getServerData and installs a new SimpleAdapter. Fling and arrow moves also move the
 * spinner to match.
 */
package renberio.medical.slyy;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renberio.medical.slyy.model.GuideFloors;
import renberio.medical.slyy.model.GuideResponse;
import renberio.medical.slyy.utils.Screen;

public class GuideActivity extends BaseActivity {

	private SimpleAdapter floorListAdapter;

	private ListView floorListView;

	private ArrayAdapter<String> buildingAdapter;

	private Spinner buildingSpinner;
	private Spinner floorSpinner;
	private ArrayAdapter<String> floorAdapter;
	private LinearLayout guideLeft;
	private LinearLayout guideRight;
	private Screen screen;
	/**
	 * Set once in initData from the "GuideResponse" intent extra. All later lookups go through
	 * getBuildings().get(0).
	 */
	private GuideResponse guideResponse;

	/**
	 * Holds one map per area of the current floor, with keys "areaname" and "division". It is
	 * replaced, not updated, on each floor change.
	 */
	private List<Map<String, Object>> mData = null;
	private GestureDetector gestureDetector;
	/**
	 * A fling counts only when its horizontal distance is at least its vertical distance and
	 * exceeds a fifth of the screen width. For a 1080-pixel-wide screen the threshold is 216, so a
	 * 300-pixel right swipe with 50 pixels of vertical travel goes one floor back.
	 */
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// e1--手指第一次触碰屏幕的MotionEvent.
			// e2--手指离开屏幕那一刻的MotionEvent.
			// 获得监听对象中的X坐标轴上手指滑动距离.
			float x = e2.getX() - e1.getX();
			// 获得监听对象中的Y坐标轴上手指滑动距离.
			float y = e2.getY() - e1.getY();
			float x_limit = screen.widthPixels / 5;
			float x_abs = Math.abs(x);
			float y_abs = Math.abs(y);
			if (x_abs >= y_abs) {
				if (x > x_limit || x < -x_limit) {

					if (x > 0) { // 向右滑
						// This keeps floorFlag above 0 before decrementing, so a right swipe on
						// floor 0 does nothing. The left-swipe branch likewise stops at
						// leftLimitFlag.
						if (rightLimitFlag < floorFlag
								&& floorFlag <= leftLimitFlag) {
							floorFlag--;
							toRight();

						}
					} else if (x < 0) { // 向左滑
						if (rightLimitFlag <= floorFlag
								&& floorFlag < leftLimitFlag) {
							floorFlag++;
							toLeft();
						}
					}
				}

			}

			// Returns true even when the fling was too short or out of range.
			return true;
		}
	};

	/**
	 * For 5 floors, rightLimitFlag is 0, leftLimitFlag becomes 4 in initData, and floorFlag starts
	 * at 0.
	 */
	private int floorFlag = 0;
	private int leftLimitFlag = 0;
	private int rightLimitFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		setTitleText(R.string.guide_title);
		showBackButton();
		findViewById();
		// initData must run before initView, because initView reads guideResponse and hands the
		// building and floor lists to the spinner adapters.
		initData();
		initView();

	}

	private void findViewById() {
		floorListView = (ListView) findViewById(R.id.guide_listView);
		guideLeft = (LinearLayout) findViewById(R.id.guide_left);
		guideRight = (LinearLayout) findViewById(R.id.guide_right);
		buildingSpinner = (Spinner) findViewById(R.id.guide_building_spinner);
		floorSpinner = (Spinner) findViewById(R.id.guide_floor_spinner);
	}

	private List<String> buildingList = new ArrayList<String>();
	private List<String> floorList = new ArrayList<String>();

	private void initData() {
		guideResponse = (GuideResponse) getIntent().getSerializableExtra(
				"GuideResponse");
		mData = new ArrayList<Map<String, Object>>();
		// leftLimitFlag is the first building's floor count minus one, for example 3 floors gives
		// 2.
		leftLimitFlag = guideResponse.getBuildings().get(0).getFloors().size() - 1;
		//楼宇
		if (guideResponse != null) {
			for (int i = 0; i < guideResponse.getBuildings().size(); i++) {
				buildingList.add(guideResponse.getBuildings().get(i)
						.getBuildingName());

			}
		}
		//楼层
		if (guideResponse != null
				&& guideResponse.getBuildings().get(0).getFloors() != null) {
			// The floor names come only from building 0, in the same order as getFloors(). A
			// spinner position therefore equals a floorFlag value.
			for (int i = 0; i < guideResponse.getBuildings().get(0).getFloors()
					.size(); i++) {

				floorList.add(guideResponse.getBuildings().get(0).getFloors()
						.get(i).getFloorName());

			}
		}
	}

	/**
	 * getRightData and getLeftData load the same thing, the floor at floorFlag in building 0. The
	 * caller adjusts floorFlag first.
	 */
	private void getRightData() {
		// 现在创建list
		mData = getServerData(guideResponse.getBuildings().get(0).getFloors()
				.get(floorFlag));

	}

	private void getLeftData() {

		mData = getServerData(guideResponse.getBuildings().get(0).getFloors()
				.get(floorFlag));
	}

	/**
	 * Builds one row per area. Department names are joined with "\n" and no trailing break, so
	 * departments A, B, C give "A\nB\nC". A null floor yields an empty list.
	 */
	private List<Map<String, Object>> getServerData(GuideFloors guideFloors) {
		List<Map<String, Object>> floorListNew = new ArrayList<Map<String, Object>>();
		if (guideFloors != null) {
			for (int i = 0; i < guideFloors.getAreaOrgs().size(); i++) {
				Map<String, Object> mAreaName = new HashMap<String, Object>();
				mAreaName.put("areaname", guideFloors.getAreaOrgs().get(i)
						.getAreaName());
				String orgName = "";

				for (int j = 0; j < guideFloors.getAreaOrgs().get(i).getOrgs()
						.size(); j++) {
					orgName += guideFloors.getAreaOrgs().get(i).getOrgs()
							.get(j).getOrgName();
					if (j != guideFloors.getAreaOrgs().get(i).getOrgs().size() - 1) {
						orgName += "\n";
					}

				}
				mAreaName.put("division", orgName);
				floorListNew.add(mAreaName);
			}
		}
		return floorListNew;
	}

	private void initView() {
		screen = Screen.getScreenPix(this);
		// The touch listener reads gestureDetector only when a touch arrives, so creating it on
		// the following line is in place before any event is delivered.
		floorListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		gestureDetector = new GestureDetector(this, onGestureListener);
		// The first list shows floor 0, since floorFlag starts at 0.
		getRightData();

		floorListAdapter = new SimpleAdapter(this, mData,
				R.layout.activity_guide_item, new String[] { "areaname",
						"division" }, new int[] { R.id.guide_areaname,
						R.id.guide_division });

		floorListView.setAdapter(floorListAdapter);

		// The left arrow does the same as a right swipe: one floor back, not below 0.
		guideLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightLimitFlag < floorFlag && floorFlag <= leftLimitFlag) {
					floorFlag--;
					toRight();
				}

			}
		});

		// The right arrow matches a left swipe: one floor forward, not past leftLimitFlag.
		guideRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightLimitFlag <= floorFlag && floorFlag < leftLimitFlag) {
					floorFlag++;
					toLeft();
				}
			}
		});

		buildingAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_guide, buildingList);
		buildingAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 导诊图 楼宇
		buildingSpinner.setAdapter(buildingAdapter);
		// Selecting a building has no effect, and floors always come from building 0.
		buildingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position,
					long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		floorAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_guide, floorList);
		floorAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 导诊图 楼层
		floorSpinner.setAdapter(floorAdapter);
		floorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				// The spinner position is taken directly as the floor index. This keeps arrow and
				// swipe navigation in step with a floor picked here.
				floorFlag = position;
				mData = getServerData(guideResponse.getBuildings().get(0).getFloors()
				.get(floorFlag));
				floorListAdapter = new SimpleAdapter(GuideActivity.this, mData,
						R.layout.activity_guide_item, new String[] { "areaname",
								"division" }, new int[] { R.id.guide_areaname,
								R.id.guide_division });

				floorListView.setAdapter(floorListAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * The bounds are checked again after floorFlag changes, then the list is reloaded. The spinner
	 * is moved so its shown floor matches floorFlag.
	 */
	private void toLeft() {
		if (rightLimitFlag <= floorFlag && floorFlag <= leftLimitFlag) {
			getLeftData();
			floorListAdapter = new SimpleAdapter(this, mData,
					R.layout.activity_guide_item, new String[] { "areaname",
							"division" }, new int[] { R.id.guide_areaname,
							R.id.guide_division });
			floorListView.setAdapter(floorListAdapter);
			floorSpinner.setSelection(floorFlag);
		}

	}

	private void toRight() {
		if (rightLimitFlag <= floorFlag && floorFlag <= leftLimitFlag) {
			getRightData();
			floorListAdapter = new SimpleAdapter(this, mData,
					R.layout.activity_guide_item, new String[] { "areaname",
							"division" }, new int[] { R.id.guide_areaname,
							R.id.guide_division });
			floorListView.setAdapter(floorListAdapter);
			floorSpinner.setSelection(floorFlag);
		}
	}

}
