/*
 * Hosts the hospital-information screen and some shared screen helpers. onCreate loads AppConfig
 * and promotes an unset user type to 1. It then starts an auto sign-in whose result is ignored,
 * and creates the waiting dialog before handing off to the superclass. Tapping the hospital entry
 * sends a cloud request, and a successful JSON reply is forwarded to HospitalIntroActivity. onStop
 * records in the default preferences, from a worker thread, whether the top task still belongs to
 * this package; onRestart reads that flag to rerun the version check when the app comes back from
 * the background. A separate private preferences file holds the hospital ID.
 */
package renberio.medical.slyy;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.activity.hospital.HospitalIntroActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;

import java.util.List;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.Config;
import renberio.medical.slyy.remote.wsbw.StartBackgroundWorkder;

import org.json.JSONObject;

public class HospitalInfoActivity extends com.wellebex.medclientuikit.activity.BaseActivity
{
	/**
	 * Created in onCreate and reused for every show and dismiss; it stays null until onCreate
	 * runs, so the waiting-dialog helpers must not be called before that.
	 */
	private WaitingDialog _wd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 加载应用配置
		AppConfig.init(this);

		// 如果当前用户类型为未登录，则自动设置为游客
		if (UserManager.getUserType(this) == 0)
			UserManager.setUserType(this, 1);

		// 自动登录
		UserManager.autoSignin(this, new JsonResultHandler() {
			// Both callbacks are empty, so the sign-in outcome never changes this screen and
			// failures pass silently.
			@Override
			public void onSuccess(int statusCode, JSONObject responseBody) {
			}
			@Override
			public void onFailure(int statusCode, JSONObject errorResponse) {
			}
		});


		// The dialog is built before super.onCreate, so it already exists if anything run from the
		// superclass's creation shows it.
		_wd = new WaitingDialog(this);
		super.onCreate(savedInstanceState);
	}

	protected void showBackButton() {
		Button btn = (Button)findViewById(R.id.base_topbar_backbutton);
		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the dialog only when the local flag says it is hidden, so repeated calls do not stack
	 * shows. The flag is kept by this pair of methods, not by Dialog itself, so showing or
	 * dismissing _wd directly would leave the flag out of step.
	 */
	public void showWaitingDialog(String msg) {

		if(!_wd.isShown()) {
			_wd.show();
			_wd.setShown(true);
		}
	}

	/**
	 * Mirror of showWaitingDialog: dismisses and clears the flag only when the flag says the
	 * dialog is showing.
	 */
	public void dismissWaitingDialog() {
		if(_wd.isShown()) {
			_wd.dismiss();
			_wd.setShown(false);
		}
	}


	/**
	 * 设置标题文字
	 * @param resID 文字资源ID
	 */
	protected void setTitleText(int resID) {
		TextView text = (TextView) findViewById(R.id.base_topbar_title);
		// The lookup returns null when the current layout has no top-bar title, and the title is
		// then left unset.
		if (text != null) {
			text.setText(resID);
		}
	}

	/**
	 * 左上角按钮点击事件
	 */
	public void onBackClick(View v) {
		finish();
	}


	//------------------------ start 增加推出菜单 ------------------------//
	private static final int MENU_ID_TOP = 0;
	/**
	 * Ids 0 and 1 pick the branch in onOptionsItemSelected, and the order values given in
	 * onCreateOptionsMenu put the top item first.
	 */
	private static final int MENU_ID_QUIT = 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ID_TOP, 0, R.string.menu_item_top);
		menu.add(Menu.NONE, MENU_ID_QUIT, 1, R.string.menu_item_quit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id) {
			case MENU_ID_TOP:
				// Intent(String) sets an action equal to MainActivity's full class name, so it
				// resolves only to an activity whose intent filter declares that action.
				Intent intent = new Intent(MainActivity.class.getName());
				startActivity(intent);
				break;
			case MENU_ID_QUIT:
				// Quitting asks first: only the positive button calls quit, and cancel just closes
				// the dialog.
				new AlertDialog.Builder(this)
						.setTitle(R.string.dialog_title_confirm)
						.setMessage(R.string.dialog_message_quitConfirm)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// BaseActivity here is the same-package class, not the
										// com.wellebex superclass.
										BaseActivity.quit();
									}
								}).setNegativeButton(android.R.string.cancel, null)
						.show();
				break;
		}
		// Both handled ids still fall through to the superclass, which decides the returned value.
		return super.onOptionsItemSelected(item);
	}
	//------------------------ end 增加推出菜单 ------------------------//


	@Override
	public void finish() {
		super.finish();
		// Runs after the superclass finish and then passes this screen to the same-package
		// BaseActivity's removeActivity.
		BaseActivity.removeActivity(this);
	}

	private static SharedPreferences getPreference(Context context) {
		// All hospital-ID reads and writes share this private file, which is separate from the
		// default preferences used by onStop and onRestart.
		return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
	}

	/**
	 * @param context
	 *            上下文
	 * @return 当前保存的医院ID，未设置返回0
	 */
	public static String getHospitalID(Context context) {
		SharedPreferences pre = getPreference(context);
		return pre.getString("HOSPITAL_ID", "0");
	}

	/**
	 * 设置医院ID
	 */
	public static void setHospitalID(Context context, String hospitalId) {
		SharedPreferences pre = getPreference(context);
		// commit writes synchronously, so a getHospitalID call right after sees the new value;
		// passing null removes the key, so reads fall back to "0".
		pre.edit().putString("HOSPITAL_ID", hospitalId).commit();
	}


	/**
	 * Shared callback for onHospitalClick. A successful reply is passed whole, as a JSON string,
	 * to HospitalIntroActivity with the title 医院介绍 and a back button labelled 返回. Failures are
	 * ignored, so the user sees no error.
	 */
	private JsonResultHandler  handler = new JsonResultHandler() {
		@Override
		protected void onSuccess(int statusCode, JSONObject response) {
			openActivity(makeStyle(HospitalIntroActivity.class, 5, "医院介绍", "back", "返回", null, null), response.toString());
		}

		@Override
		protected void onFailure(int statusCode, JSONObject errorResponse) {
		}
	};

	public void onHospitalClick(View v) {
		try {
			JSONObject newReq = new JSONObject();
			newReq.put("request_type", 769);
			// The reply reaches handler; a JSONException from put is only printed by
			// printStackTrace.
			CloudUtils.sendRequests(HospitalInfoActivity.this, true, newReq, handler);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject jsonResp) {
		// Builds the screen body from the selector layout first, because the title and back-button
		// lookups that follow search that layout.
		addMainView(R.layout.activity_hospital_info_selector);
		setTitleText(R.string.hospital_item_title);
		showBackButton();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reads the flag written by onStop's thread; a missing flag reads as false, so it also
		// counts as returning from the background.
		SharedPreferences  localSp =PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		boolean isCurrentRunningForeground= localSp.getBoolean("isCurrentRunningForeground", false);

		// 从后台返回时重新进行版本检测
		if(!isCurrentRunningForeground){
			Config config=new Config();
			try {
				// The installed version code goes into the request; if the package lookup fails, 0
				// is sent instead.
				config.setCurrentVersion(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				config.setCurrentVersion(0);
			}
			config.setOptType(BaseBean.OPT_TYPE_GET_CURRENT_VERSION);
			// Without a network the user must choose: the dialog cannot be cancelled, 设置网络 opens
			// system settings, and 退出 finishes this screen. No version check runs in that case.
			if (!CheckUtil.checkNetwork(this)) {
				new AlertDialog.Builder(this)
						.setCancelable(false)
						.setMessage(
								getString(R.string.error_check_network))
						.setPositiveButton("设置网络",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												android.provider.Settings.ACTION_SETTINGS);
										startActivity(intent);
									}
								})
						.setNegativeButton("退出",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
			} else {
				// 启动后台异步访问
				StartBackgroundWorkder sbw = new StartBackgroundWorkder(this, 2);
				// The config is the only item passed to the worker's execute.
				sbw.execute(new Config[] { config });  // 列表异步处理
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			 // The foreground check runs on a separate thread, and its result is committed to the
			 // default preferences for onRestart to read.
			 Thread  thread = new Thread(){
				 @Override
				 public void run() {
					 boolean  isForeground = isRunningForeground();
					 Context  appContext = getApplicationContext();
					 SharedPreferences localSp =PreferenceManager.getDefaultSharedPreferences(appContext);
					 SharedPreferences.Editor  editor =localSp.edit();
					 editor.putBoolean("isCurrentRunningForeground", isForeground);
					 editor.commit();
				 }
			 };
			 thread.start();
		} catch (Exception e) {
		  }
	}

	public boolean isRunningForeground() {
		// Uses the Context overload below, which returns the context's own package name.
		String packageName = getPackageName(this);
		String topActivityClassName = getTopActivityName(this);
		System.out.println("packageName=" + packageName + ",topActivityClassName="
				+ topActivityClassName);
		// A screen counts as foreground only if the top activity (package/class) starts with the
		// package name. For example, "renberio.medical.slyy/renberio.medical.slyy.MainActivity"
		// and this app's HospitalIntroActivity of com.wellebex give true, another app's gives false.
		if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
			System.out.println("---> isRunningForeGround");
			return true;
		} else {
			System.out.println("---> isRunningBackGround");
			return false;
		}
	}

	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context .getSystemService(android.content.Context.ACTIVITY_SERVICE));
		// Only the first task is requested; when the list is null the result stays null, and
		// isRunningForeground then returns false.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager .getRunningTasks(1);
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

	/**
	 * Non-static inner dialog with no title bar that cannot be cancelled by an outside touch; its
	 * isShown flag is set by the outer activity's helpers, not by show or dismiss.
	 */
	class  WaitingDialog extends Dialog {

		private Context context;
		private TextView text;
		private ImageView image;
		private AnimationDrawable anim;
		private boolean isShown;

		public WaitingDialog(Context context) {
			super(context, R.style.dialogNoBorder);
			this.context = context;
			// requestWindowFeature must come before setContentView, or the window rejects the
			// feature request.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.waiting_layout);
			setCanceledOnTouchOutside(false);
			image = (ImageView) this.findViewById(R.id.login_waiting_img);
			text = (TextView) this.findViewById(R.id.login_waiting_txt);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// 屏蔽返回键
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				// Returning false without calling super keeps the back press away from Dialog's
				// own key handling, so it cannot cancel the dialog.
				return false;
			}
			return super.onKeyDown(keyCode, event);
		}

		public void setTextMessage(int resourceId) {
			text.setText(resourceId);
		}

		@Override
		public void show() {
			// A new animation is built on each show. It has 16 frames, loading1 to loading16, at
			// 200 ms each, so one full cycle takes 3.2 seconds, and it loops until dismiss.
			anim = new AnimationDrawable();
			for(int i=1;i<=16;i++) {
				// Drawables are looked up by name in "renberio.medical.slyy", so renaming the
				// drawables or the package breaks this lookup.
				int id = context.getResources().getIdentifier("loading"+i, "drawable", "renberio.medical.slyy");
				Drawable drawable = context.getResources().getDrawable(id);
				anim.addFrame(drawable, 200);
			}
			anim.setOneShot(false);
			image.setBackgroundDrawable(anim);
			// Starting is posted to the image's queue instead of called here, because an
			// AnimationDrawable started before its view is attached to a window does not run.
			image.post(new Starter());
			super.show();
		}

		@Override
		public void dismiss() {
			// Reads the animation back from the image background that show set, and stops it only
			// if it is running, before closing.
			AnimationDrawable anim = (AnimationDrawable) image.getBackground();
			if(anim.isRunning()) anim.stop();
			super.dismiss();
		}

		class Starter implements Runnable {
			@Override
			public void run() {
				// Starts whichever animation the latest show stored in the anim field.
				anim.start();
			}
		}

		public boolean isShown() {
			return isShown;
		}

		public void setShown(boolean isShown) {
			this.isShown = isShown;
		}

	}

}
