/*
 * Runs the hospital client's home screen. onCreate registers the screen, sets a default user type
 * and starts a background sign-in before the base setup runs. renderContentView inflates the
 * layout, fills the banner gallery and loads the tile grid from the main_items table. Tapping a
 * tile goes through onItemClick, which opens a screen by its stored action string, shows a
 * not-ready dialog, or sends a cloud request and hands the JSON reply to the next screen. A
 * background thread moves the gallery forward through mHandler until destroyed is set, and onStop
 * and onRestart share a preference flag that decides whether the version check runs again.
 */
package renberio.medical.slyy;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.activity.gravida.AntenatalActivity;
import com.wellebex.hospitalcloudclientlib.activity.healthpedia.KnowledgeListActivity;
import com.wellebex.hospitalcloudclientlib.activity.hospital.HospitalIntroActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.db.Rc_DbMgr;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.Config;
import renberio.medical.slyy.remote.wsbw.StartBackgroundWorkder;
import renberio.medical.slyy.session.SessionUtil;

import org.json.JSONObject;

public class MainActivity extends com.wellebex.medclientuikit.activity.BaseActivity
		implements AdapterView.OnItemClickListener {

	/**
	 * Options-menu item ids matched in onOptionsItemSelected; this class's onCreateOptionsMenu
	 * adds only the quit item.
	 */
	private static final int MENU_ID_TOP = 0;
	private static final int MENU_ID_QUIT = 1;
	/**
	 * Message code the scroll thread posts to mHandler; it shares the value 1 with MENU_ID_QUIT,
	 * but menu ids and message codes are never compared with each other.
	 */
	private static final int SCROLL = 1;
	private Gallery gallery;
	/**
	 * Index of the gallery item last scrolled to; only the scroll thread changes it, and it wraps
	 * to 0 after the last item.
	 */
	private int mPosition;
	/** Set in onDestroy; ends the auto-scroll thread. */
	private volatile boolean destroyed;


	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SCROLL:
				gallery.setSelection(msg.arg1, true);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		BaseActivity.addActivity(this);
		AppConfig.init(this);

		// 如果未设置过用户类型，设置为类型1
		if (UserManager.getUserType(this) == 0) {
			UserManager.setUserType(this, 1);
		}

		// 自动登录
		UserManager.autoSignin(this, new JsonResultHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject json) {
			}

			@Override
			public void onFailure(int statusCode, JSONObject json) {
			}
		});
		
		// The base setup runs only after the app config and the user type are in place.
		super.onCreate(savedInstanceState);
	}

	/**
	 * 高级设置
	 * 
	 * @param v
	 */
	public void onBackClick(View v) {
		// Opens the advanced settings screen through the implicit action named in the
		// ACTION_ADVANCE string resource.
		Intent intent = new Intent(getString(R.string.ACTION_ADVANCE));
		startActivity(intent);
	}

	/**
	 * A tile's screen that answers CLOSE_ALL (log out from personal info) closes home as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so a CLOSE_ALL result from any screen launched for a
		// result closes home.
		if (resultCode == BaseActivity.CLOSE_ALL) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid's adapter holds the HospitalMainItemData rows built in initHome, which is why
		// the cast holds.
		HospitalMainItemData itemData = (HospitalMainItemData) parent.getAdapter().getItem(position);
		String action = itemData.getOpenAction();
		// A tile with a null or empty open action counts as not yet built and only shows the
		// module_building dialog.
		if (action == null || "".equals(action)) {
			new AlertDialog.Builder(this)
			.setTitle(itemData.getMainTitle())
			.setMessage(getString(R.string.module_building))
			.setPositiveButton(R.string.button_ok, null)
			.show();
		} else if ("renberio.medical.slyy.InquiryQueueActivity".equals(action)) {
			// The queue screen needs an outpatient ID, and either the regular or the eastern one
			// is enough; with neither, the user is sent to the screen for entering outpatient info
			// instead.
			if ((SessionUtil.getInstance(this).getSession().getOutPatiID() != null
					&& !"".equals(SessionUtil.getInstance(this).getSession().getOutPatiID()))
					|| (SessionUtil.getInstance(this).getSession().getEastOutPatiID() != null
					&& !"".equals(SessionUtil.getInstance(this).getSession().getEastOutPatiID()))) {
				Intent intent = new Intent(action);
				// Open type 1 launches with request code 1 so that screen can answer CLOSE_ALL and
				// make onActivityResult close home too.
				if(itemData.getOpenType() == 1) {
					this.startActivityForResult(intent, 1);
				} else {
					this.startActivity(intent);
				}
			} else {
				Intent intent = new Intent(getString(R.string.ACTION_EDIT_OUT_INFO));
				this.startActivity(intent);
			}
		} 
		else if ("renberio.medical.slyy.ChattingActivity".equals(action)) {
			new AlertDialog.Builder(this)
			.setTitle(itemData.getMainTitle())
			.setMessage(getString(R.string.module_building))
			.setPositiveButton(R.string.button_ok, null)
			.show();
		} else if ("renberio.medical.slyy.HospitalInfoActivity".equals(action)) {
			try {
			    //实例化一个JSON对象
				JSONObject jsonReq = new JSONObject();
						//加入接口调用的要素					
						jsonReq.put("request_type", 769);
						
						// On success the JSON reply goes as a string to HospitalIntroActivity with
						// a back button; a failed request does nothing.
						CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
							
							@Override
							protected void onSuccess(int statusCode, JSONObject json) {
								
								openActivity(makeStyle(HospitalIntroActivity.class, 5, 
										"医院介绍", "back", "返回", null, null), json.toString());
							}

							@Override
							protected void onFailure(int statusCode, JSONObject json) {
							}
						});
			} catch (Exception e) {
			       e.printStackTrace();
			}
		} else if ("renberio.medical.slyy.HealthyActivity".equals(action)) {
			try {
			    //实例化一个JSON对象
				JSONObject jsonReq = new JSONObject();
						//加入接口调用的要素					
						jsonReq.put("request_type", 1280);
						jsonReq.put("operation_type", 4);
						// Same pattern as the hospital info tile, adding operation_type 4; the
						// reply opens KnowledgeListActivity, and a failure does nothing.
						CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
							
							@Override
							protected void onSuccess(int statusCode, JSONObject json) {
								
								openActivity(makeStyle(KnowledgeListActivity.class, 4, 
										"健康百科", "back", "返回", null, null), json.toString());
							}

							@Override
							protected void onFailure(int statusCode, JSONObject json) {
							}
						});
			} catch (Exception e) {
			       e.printStackTrace();
			}
		} else if ("renberio.medical.slyy.MotherActivity".equals(action)) {
			// The session's UHSID is used as the phone number for the sign-up chain that ends in
			// AntenatalActivity.
			signUp(SessionUtil.getInstance(this).getSession().getUHSID(), "YOUR_PASSWORD");
		} else {
			// Any other action string is used directly as the intent action; open type 1 again
			// asks for a result.
			Intent intent = new Intent(action);
			if(itemData.getOpenType() == 1) {
				this.startActivityForResult(intent, 1);
			} else {
				this.startActivity(intent);
			}
		}
	}
	
	//	注册
	private void signUp(final String phone, final String password) {
		try {
			UserManager.setPhone(this, phone);
			// 实例化一个JSON对象
			JSONObject jsonReq = new JSONObject();
			// 加入接口调用的两个基本参数
			jsonReq.put("request_type", 534);

			final JSONObject jsonPassword = new JSONObject();
			jsonPassword.put("password", password);
			jsonReq.put("request_entity", jsonPassword);
			
			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

				@Override
				protected void onSuccess(int statusCode, JSONObject json) {

					// Credentials are stored only after the server accepts the sign-up, and just
					// before signing in with them.
					UserManager.setPassword(MainActivity.this, password);
					UserManager.setPhone(MainActivity.this, phone);
					UserManager.patientSignin(MainActivity.this, true, phone, password, new JsonResultHandler() {

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							requestGravida();
						}
					});
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(MainActivity.this, JsonUtils.getStr(json, "msg"));
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends request type 1031 and hands the JSON reply as a string to AntenatalActivity, whose
	 * makeStyle call also passes the label 完成; on failure the reply's msg field is shown.
	 */
	private void requestGravida() {
		try {
			// 实例化一个JSON对象
			JSONObject jsonReq = new JSONObject();
			// 加入接口调用的请求类型
			jsonReq.put("request_type", 1031);

			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					openActivity(makeStyle(AntenatalActivity.class, 7, "健康孕妈",
							"back", "返回", null, "完成"), json.toString());
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(MainActivity.this, JsonUtils.getStr(json, "msg"));
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * 开始自动滚动
	 */
	private void startAutoScroll() {
		// The loop waits about 3 seconds per step (30 sleeps of 100 ms) and ends once the screen is
		// destroyed.
		new Thread() {
			public void run() {
				while (!destroyed) {
					for (int i = 0; i < 30; i++) {
						try {
							// An interrupt only cuts one 100 ms sleep short, and the loop carries
							// on.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// With 4 images the positions go 1, 2, 3, 0, 1 and so on; with an empty
					// gallery the position stays 0.
					if (mPosition < gallery.getCount() - 1) {
						mPosition++;
					} else {
						mPosition = 0;
					}
					Message msg = mHandler.obtainMessage(SCROLL, mPosition, 0);
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * initHome
	 */
	private void initHome() {
		
		// Rows come back in id order, which fixes both the tile order and the icon chosen below;
		// column 0 (id) is read only for sorting.
		String sql = "select id,title,message,open_type,open_action,can_open from main_items order by id";
		Cursor cursor = Rc_DbMgr.getInstance(this).query(sql);
		int initID = 0;
		List<HospitalMainItemData> itemList = new ArrayList<HospitalMainItemData>();
		
		while(cursor.moveToNext()) {
			// The icon is main_item_queue offset by the row index, so the third row uses
			// main_item_queue + 2; this needs the icon drawables to have consecutive ids in row
			// order. Columns 1 to 5 give title, message, open type, open action and the can-open
			// flag.
			HospitalMainItemData hmid = new HospitalMainItemData(initID, R.drawable.main_item_queue + initID, 
					cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getInt(5));
			itemList.add(hmid);
			initID++;
		}
		cursor.close();
		
		GridView hospitalMainGrid = (GridView) this.findViewById(R.id.gvHospitalMain);

		hospitalMainGrid.setAdapter(new HospitalMainAdapter(this, itemList));
		hospitalMainGrid.setOnItemClickListener(this);
		// Each call to initHome starts another scroll thread, which ends when this screen is destroyed.
		startAutoScroll();
	}	
	
	@Override
	public void renderContentView(Bundle savedInstanceState,
			JSONObject jsonResp) {
		
		// The gallery must be set before initHome, because initHome starts the scroll thread that
		// reads it.
		addMainView(R.layout.activity_main);
		setTitleText(R.string.title_main);
		this.gallery = (Gallery) findViewById(R.id.main_topbar);
		ImageAdapter iAdapter = new ImageAdapter(this);
		gallery.setAdapter(iAdapter);
		initHome();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ID_QUIT, 1, R.string.menu_item_quit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		// 置顶
		case MENU_ID_TOP:
			// Starts this screen again, using its class name as the action with CLEAR_TOP, which
			// closes the screens stacked above it.
			Intent intent = new Intent(MainActivity.class.getName());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		// 退出
		case MENU_ID_QUIT:
			new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_confirm)
					.setMessage(R.string.dialog_message_quitConfirm)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									BaseActivity.quit();
								}
							}).setNegativeButton(android.R.string.cancel, null)
					.show();
			break;
		}
		// The base result is returned for every item, including those handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		super.finish();
		// Keeps BaseActivity's activity list in step with closed screens; onDestroy removes it
		// again, so removal can run twice.
		BaseActivity.removeActivity(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scroll thread sees the flag only after its current wait of about 3 seconds ends.
		destroyed = true;
		// A home destroyed without finish() (a rotation) leaves the list too.
		BaseActivity.removeActivity(this);
	}

	protected void setTitleText(int textId) {
		TextView text = (TextView) findViewById(R.id.base_topbar_title);
		// A layout may lack the title view, and then the call does nothing.
		if (text != null) {
			text.setText(textId);
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		/**
		 * 读取上次停止时记录的前台状态,不在前台时重新执行启动检查.
		 */
		SharedPreferences prefers = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The flag is written by the onStop thread, and a missing value reads as false. Going to
		// the launcher stores false, so the startup check runs on return; opening another screen
		// of this app stores true and skips it.
		boolean isCurrentRunningForegroundFromSp = prefers.getBoolean(
				"isCurrentRunningForeground", false);
		if (!isCurrentRunningForegroundFromSp) {
			Config config = new Config();
			try {
				// The installed version code goes into the request, or 0 if the package lookup
				// fails.
				PackageInfo packageInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				config.setCurrentVersion(packageInfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				config.setCurrentVersion(0);
			}
			config.setOptType(BaseBean.OPT_TYPE_GET_CURRENT_VERSION);
			if (!CheckUtil.checkNetwork(this)) {
				// The dialog cannot be dismissed with back, so the user either opens the system
				// settings or closes this screen.
				new AlertDialog.Builder(this)
						.setCancelable(false)
						.setMessage(getString(R.string.error_check_network))
						.setPositiveButton("设置网络",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												android.provider.Settings.ACTION_SETTINGS);
										startActivity(intent);
									}
								})
						.setNegativeButton("退出", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
			} else {
				// Passes the config to the worker's execute to run the current-version request.
				StartBackgroundWorkder sbw = new StartBackgroundWorkder(this,
						2);
				sbw.execute(config);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// The foreground check runs and commits on its own thread so onStop returns at once;
			// the stored result is read at the next onRestart.
			new Thread() {
				@Override
				public void run() {
					boolean isRunningForeground = isRunningForeground();
					SharedPreferences prefers = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor edit = prefers.edit();
					edit.putBoolean("isCurrentRunningForeground",
							isRunningForeground);
					edit.commit();
				}
			}.start();
		} catch (Exception e) {
		}
	}

	public boolean isRunningForeground() {
		String packageName = getPackageName(this);
		String topActivityClassName = getTopActivityName(this);
		System.out.println("packageName=" + packageName
				+ ",topActivityClassName=" + topActivityClassName);
		// The app counts as in the foreground when the top task's top activity starts with the
		// package name. For example, "renberio.medical.slyy/renberio.medical.slyy.MainActivity"
		// starts with "renberio.medical.slyy".
		if (packageName != null && topActivityClassName != null
				&& topActivityClassName.startsWith(packageName)) {
			System.out.println("---> isRunningForeGround");
			return true;
		} else {
			System.out.println("---> isRunningBackGround");
			return false;
		}

	}

	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		android.app.ActivityManager activityManager = (android.app.ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		// Only the top task is requested, and its top activity is the screen the user currently
		// sees.
		List<android.app.ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			// package/class, so the app's own screens of the cloud library (com.wellebex...) count too.
			topActivityClassName = topActivity.flattenToString();
		}
		return topActivityClassName;
	}

	public String getPackageName(Context context) {
		return context.getPackageName();
	}
}
