/*
 * Shows the guided-triage menu screen and sends guide and version-check requests from it. onCreate
 * registers the screen, sets user type 1 when none is stored, and starts an auto sign-in whose
 * result both callbacks ignore. It then creates the waiting dialog before the base class builds
 * the screen. The click handlers either open the symptom checker or send a GuideRequest while the
 * waiting dialog spins. onStop and onRestart share the "isCurrentRunningForeground" preference:
 * onStop stores whether the app was still in front, and onRestart repeats the version check only
 * when it was not.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.activity.registration.symptom.SymptomCheckerActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;

import java.util.List;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.Config;
import renberio.medical.slyy.model.GuideRequest;
import renberio.medical.slyy.remote.wsbw.GuideBackgroundWorker;
import renberio.medical.slyy.remote.wsbw.StartBackgroundWorkder;
import renberio.medical.slyy.session.SessionUtil;

import org.json.JSONObject;

/**
 * 智能导诊页面。
 * 
 * 供功能列表。
 */
public class SeparatingSelectorActivity extends com.wellebex.medclientuikit.activity.BaseActivity {

	private static final int		MENU_ID_TOP							= 0;								// 返回首页菜单
	private static final int		MENU_ID_QUIT						= 1;								// 退出菜单

	/**
	 * The one waiting dialog of this screen. Use showWaitingDialog and dismissWaitingDialog, which
	 * keep its shown flag in step with what is on screen.
	 */
	private WaitingDialog			_wd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this screen so BaseActivity.quit() can close it too; finish() or onDestroy()
		// removes it again.
		BaseActivity.addActivity(this);

		AppConfig.init(this);

		// 未设置用户类型时默认设为 1
		if (UserManager.getUserType(this) == 0)
			UserManager.setUserType(this, 1);

		// Both callbacks are empty, so the screen is built the same way whether sign-in succeeds
		// or fails.
		UserManager.autoSignin(this, new JsonResultHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
			}

			@Override
			public void onFailure(int statusCode, JSONObject errorResponse) {

			}
		});

		// _wd is assigned before super.onCreate, so any waiting-dialog call made while the base
		// class creates the screen finds it non-null.
		_wd = new WaitingDialog(this);
		super.onCreate(savedInstanceState);
	}

	protected void showBackButton() {
		((Button) findViewById(R.id.base_topbar_backbutton)).setVisibility(View.VISIBLE);
	}

	/**
	 * 显示等待对话框
	 */
	public void showWaitingDialog(String msg) {

		// The flag makes repeated calls harmless: a second show while the dialog is visible is
		// skipped, and the flag turns true only after show().
		if (!_wd.isShown()) {
			_wd.show();
			_wd.setShown(true);
		}

	}

	/**
	 * 取消等待对话框
	 */
	public void dismissWaitingDialog() {

		if (_wd.isShown()) {
			_wd.dismiss();
			_wd.setShown(false);
		}
	}

	/**
	 * 设置标题
	 */
	protected void setTitleText(int textId) {

		TextView text = (TextView) findViewById(R.id.base_topbar_title);
		// A layout without this view leaves the title unchanged instead of failing.
		if (text != null) {
			text.setText(textId);
		}

	}

	/**
	 * 返回
	 */
	public void onBackClick(View view) {
		finish();
	}

	/**
	 * 智能导诊
	 */
	public void onSeparatingClick(View view) {
		// Opens SymptomCheckerActivity with a style the base class builds from the values shown,
		// passing no extra Bundle.
		openActivity(
			makeStyle(SymptomCheckerActivity.class, 8, "智能导诊", "back", "返回",
				"config", "设置"), (Bundle) null);
	}

	/**
	 * 发送导诊请求（用户ID与当前版本号）
	 */
	public void onGuideClick(View view) {
		GuideRequest gr = new GuideRequest();
		// The user id is copied only when the session holds a non-empty one; otherwise the request
		// keeps its default.
		if (SessionUtil.getInstance(this).getSession().getUserId() != null
				&& !"".equals(SessionUtil.getInstance(this).getSession().getUserId())) {
			gr.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
		}
		int versionCodeIn = 0;
		try {
			// Looks up the version code under the fixed package name, so versionCode 12 is sent as
			// "12". A failed lookup leaves it at 0 and sends "0".
			PackageInfo info = getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
			versionCodeIn = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		gr.setCurrentVison(String.valueOf(versionCodeIn));
		// The dialog is shown before the worker starts, so the screen signals work in progress
		// while GuideBackgroundWorker runs.
		showWaitingDialog(null);
		GuideBackgroundWorker gbw = new GuideBackgroundWorker(this);
		gbw.execute(gr);
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject jsonResp) {
		addMainView(R.layout.activity_separating_selector);

		setTitleText(R.string.advance_separating_item_title);

		showBackButton();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ID_TOP, Menu.NONE, R.string.menu_item_top);
		// Order 1 puts quit after the home item, whose order is Menu.NONE (0).
		menu.add(Menu.NONE, MENU_ID_QUIT, MENU_ID_QUIT, R.string.menu_item_quit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case MENU_ID_TOP: // 返回首页
			// The action is MainActivity's class name. CLEAR_TOP closes any screens above an
			// existing MainActivity in the task rather than stacking another copy.
			Intent intent = new Intent(MainActivity.class.getName());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case MENU_ID_QUIT: // 退出
			// Quitting needs confirmation: OK calls BaseActivity.quit(), and cancel only closes
			// the dialog.
			new AlertDialog.Builder(this).setTitle(R.string.dialog_title_confirm).setMessage(R.string.dialog_message_quitConfirm)
					.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							BaseActivity.quit();
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
			break;
		}
		// The super call still runs for both items and for any other id.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 等待对话框。
	 */
	class WaitingDialog extends Dialog {

		/**
		 * Kept so show() can look up the frame drawables by name.
		 */
		private Context				context;

		/**
		 * A new animation is built on every show(); Starter starts whichever one this field holds
		 * at that moment.
		 */
		private AnimationDrawable	anim;
		private ImageView			image;
		private TextView			text;
		/**
		 * Only the outer activity's helpers set this; show() and dismiss() leave it alone.
		 */
		private boolean				isShown;

		public WaitingDialog(Context context) {
			super(context, R.style.dialogNoBorder);
			this.context = context;

			// The no-title feature has to be requested before setContentView, because the window
			// rejects feature requests once content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.waiting_layout);
			setCanceledOnTouchOutside(false);

			image = (ImageView) findViewById(R.id.login_waiting_img);
			text = (TextView) findViewById(R.id.login_waiting_txt);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is returned here without reaching Dialog's own handling, so the press is not
			// tracked and does not cancel the dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return false;
			}
			return super.onKeyDown(keyCode, event);
		}

		public void setTextMessage(int resId) {
			text.setText(resId);
		}

		@Override
		public void show() {

			anim = new AnimationDrawable();
			// Sixteen frames named loading1 to loading16, 200 ms each, make a 3.2 s loop that
			// repeats because it is not one-shot. A missing name gives id 0, and getDrawable then
			// throws.
			for (int i = 1; i <= 16; i++) {
				int id = context.getResources().getIdentifier("loading" + i, "drawable", "renberio.medical.slyy");
				Drawable drawable = context.getResources().getDrawable(id);
				anim.addFrame(drawable, 200);
			}
			anim.setOneShot(false);
			image.setBackgroundDrawable(anim);

			// The start is posted to a later pass of the UI thread so the animation begins once
			// the dialog's views are attached.
			image.post(new Starter());

			super.show();
		}

		@Override
		public void dismiss() {

			// Reads back the animation that show() set as the image background and stops it before
			// closing.
			AnimationDrawable anim = (AnimationDrawable) image.getBackground();
			if (anim.isRunning()) {
				anim.stop();
			}
			super.dismiss();
		}

		public boolean isShown() {
			return isShown;
		}

		public void setShown(boolean isShown) {
			this.isShown = isShown;
		}

		class Starter implements Runnable {

			public void run() {
				anim.start();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		BaseActivity.removeActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroyed without finish() (a rotation), it leaves the list too.
		BaseActivity.removeActivity(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// The value comes from the thread started in onStop. It is false when nothing was stored,
		// so the check below also runs in that case.
		boolean isCurrentRunningForeground = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
			"isCurrentRunningForeground", false);

		// Runs only when the app was found out of the foreground at the last stop, meaning the
		// user came back from elsewhere.
		if (!isCurrentRunningForeground) {

			Config config = new Config();
			try {
				config.setCurrentVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				config.setCurrentVersion(0);
			}
			config.setOptType(BaseBean.OPT_TYPE_GET_CURRENT_VERSION);
			// Back cannot dismiss this dialog: settings opens the system settings, quit finishes
			// the screen, and the worker is not started either way.
			if (!CheckUtil.checkNetwork(this)) {
				new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.error_check_network))
						.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_SETTINGS);
								SeparatingSelectorActivity.this.startActivity(intent);
							}
						}).setNegativeButton("退出", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								SeparatingSelectorActivity.this.finish();
							}
						}).show();
				return;
			}
			// Same version check as StartActivity, except the second argument is 2 where
			// StartActivity passes 1.
			StartBackgroundWorkder sbw = new StartBackgroundWorkder(this, 2);
			sbw.execute(config);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		try {

			// The check and the write run off the UI thread; commit writes synchronously there,
			// and onRestart later reads the stored result.
			new Thread() {
				@Override
				public void run() {
					boolean isCurrentRunningForeground = isRunningForeground();

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("isCurrentRunningForeground", isCurrentRunningForeground);
					editor.commit();
				}
			}.start();

		} catch (Exception exception) {

		}
	}

	/**
	 * 程序是否在前台运行
	 */
	public boolean isRunningForeground() {
		// Example: package renberio.medical.slyy and top name
		// renberio.medical.slyy/renberio.medical.slyy.MainActivity match, giving true; a null on
		// either side gives false.
		String packageName = getPackageName(this);
		String topActivityClassName = getTopActivityName(this);
		System.out.println("packageName=" + packageName + ",topActivityClassName=" + topActivityClassName);
		// Matches by the package of the top activity, so this app's SymptomCheckerActivity, whose
		// class is in com.wellebex..., counts as foreground and another app's activity as background.
		if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
			System.out.println("---> isRunningForeGround");
			return true;
		} else {
			System.out.println("---> isRunningBackGround");
			return false;
		}
	}

	/**
	 * 获得栈顶Activity的组件名（包名/类名）
	 * 
	 * @param context
	 *            传进来当前的context对象
	 * @return 返回栈顶Activity的组件名（包名/类名）
	 */
	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		// Asks for at most one task, the most recent, and takes its top activity as the screen in
		// front.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			// package/class, so the app's own screens of the cloud library (com.wellebex...) count too.
			topActivityClassName = topActivity.flattenToString();
		}
		return topActivityClassName;
	}

	/**
	 * 获得当前的包名
	 * 
	 * @param context
	 *            传进来当前的context对象
	 * @return 返回当前包名
	 */
	public String getPackageName(Context context) {
		// Overload taking a Context; the foreground check calls it with the activity itself.
		return context.getPackageName();
	}
}
