/*
 * Serves as the parent screen for the app. Each instance joins a shared static list when created
 * and leaves it on finish or destroy, so quit() can close every open screen in turn. It also
 * supplies a borderless layout with a top bar whose title and buttons subclasses turn on, a
 * blocking animated waiting dialog, and an options menu with go-to-main and confirmed-quit items.
 * onStop records, from a worker thread, whether the app is still in front. The next onRestart
 * reads that flag to decide whether to rerun a version check in the background or first ask the
 * user to fix the network.
 */
package renberio.medical.slyy;

import android.app.Activity;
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
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.Config;
import renberio.medical.slyy.remote.wsbw.StartBackgroundWorkder;

/**
 * 基础Activity类
 * 
 */
public class BaseActivity extends Activity {
	/** 开始标记 */
	public static final int START_IT = 0;
	/** 去关闭标记 */
	public static final int CLOSE_ALL = 1;

	/** 打开界面的入栈顺序 */
	private static final List<Activity> ALIVE_ACTIVITIES = Collections
			.synchronizedList(new ArrayList<Activity>());

	/** 返回到顶部菜单ID */
	private static final int MENU_ID_TOP = 0;
	/** 退出菜单ID */
	private static final int MENU_ID_QUIT = 1;

	/**
	 * Created in onCreate, so showWaitingDialog and dismissWaitingDialog must not be called before
	 * that; onDestroy dismisses it if it is still up.
	 */
	private WaitingDialog _wd; // 等待提示框

	/**
	 * 通过界面栈，依次关闭每一个Activity
	 */
	public static void quit() {
		// Each pass relies on finish() taking the head entry out of the list, as
		// BaseActivity.finish does; the loop exits only once the list is empty.
		while (ALIVE_ACTIVITIES.size() > 0) {
			Activity activity = ALIVE_ACTIVITIES.get(0);
			activity.finish();
		}
	}

	public static void addActivity(Activity activity) {
		BaseActivity.ALIVE_ACTIVITIES.add(activity);
	}

	public static void removeActivity(Activity activity) {
		BaseActivity.ALIVE_ACTIVITIES.remove(activity);
	}

	/**
	 * 界面创建响应函数
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Puts this screen in the list that quit() walks; finish() and onDestroy() take it out
		// again.
		ALIVE_ACTIVITIES.add(this);

		// 取消标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// requestWindowFeature must come before any content is set, which is why the title bar is
		// dropped first; subclasses may call setContentView again with their own layout.
		super.setContentView(R.layout.activity_base_phr);

		// 初始化等待页面
		_wd = new WaitingDialog(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The flag is written by the thread started in onStop. False, which is also the default
		// when nothing has been stored yet, means the app had gone to the background, so the
		// version check below runs.
		Boolean isCurrentRunningForeground = prefs.getBoolean("isCurrentRunningForeground",false);
		if(isCurrentRunningForeground){			
			//不处理
		}else{
			// 记录currentVersion，并在后台重新处理
			Config config = new Config();
			
			int currentVersion;
			try {
				currentVersion = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				
				// If the package cannot be looked up, version 0 is sent instead.
				currentVersion = 0;
			}
			config.setCurrentVersion(currentVersion);
			config.setOptType(BaseBean.OPT_TYPE_GET_CURRENT_VERSION);
			
			// Without a network, the dialog can only be closed by its buttons: one opens the
			// system settings screen and the other finishes this screen; the background worker is
			// not started in that case.
			if (!CheckUtil.checkNetwork(this)) {
				new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(getString(R.string.error_check_network))
				.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//跳转至网络设置界面
						Intent i = new Intent(Settings.ACTION_SETTINGS);
						startActivity(i);
					}
				})
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
			}else{
				// Started only when a network is present; the worker receives this screen and the
				// number 2 along with the config.
				StartBackgroundWorkder sbw = new StartBackgroundWorkder(this,2);
				sbw.execute(config);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The foreground check and the preference commit run on a separate thread, so the
		// synchronous commit() write does not hold up the main thread during onStop.
		try {
			new Thread() {
				public void run() {
					
					// Checked after this screen has stopped. If another screen of this app is now
					// on top the result is true; if the home screen or another app is on top it is
					// false.
					Boolean isCurrentRunningForeground = isRunningForeground();
					
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					
					editor.putBoolean("isCurrentRunningForeground", isCurrentRunningForeground);
					
					editor.commit();	
				}
			}.start();
		} catch (final Exception ex) {
		}
	}

	/**
	 * 通过获取栈顶Activity的信息来判断当前程序是否在前台运行
	 */
	public boolean isRunningForeground() {
		
		String packageName = getPackageName(this);// 包名
		String topActivityClassName = getTopActivityName(this);// 栈顶Activity的类名
		System.out.println("packageName=" + packageName + ",topActivityClassName=" + topActivityClassName);

		// The check is a prefix match: with package renberio.medical.slyy and top class
		// renberio.medical.slyy.MainActivity the result is true, and a null from either lookup
		// gives false.
		if (packageName != null && topActivityClassName != null
				&& topActivityClassName.startsWith(packageName)) {
			System.out.println("---> isRunningForeGround");
			return true;
		} else {
			System.out.println("---> isRunningBackGround");
			return false;
		}
	}
	
	/**
	 * 获取正在运行的activity
	 */
	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		// Asks only for the most recent task and takes its top activity's class name; if the
		// system returns null the method returns null, which isRunningForeground treats as
		// background.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			topActivityClassName = topActivity.getClassName();
		}
		return topActivityClassName;
	}

	/**
	 * 获取当前程序的包名
	 */
	public String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 响应子对话框
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CLOSE_ALL is passed down the chain: a child that returns it makes this screen return the
		// same code and finish, so each parent started for a result closes in turn. Any other
		// result code is ignored.
		switch (resultCode) {
		case CLOSE_ALL:

			// 关闭当前界面，并将关闭标记设定到上级界面
			setResult(CLOSE_ALL);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 关闭当前界面
	 */
	@Override
	public void finish() {

		// remove() does nothing when the screen is already gone, so calling finish() twice, or
		// finish() followed by onDestroy(), leaves the list consistent.
		super.finish();

		// 去掉开启界面
		ALIVE_ACTIVITIES.remove(this);
	}

	/**
	 * 销毁
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		// 注销等待提示框
		dismissWaitingDialog();

		// A screen destroyed without finish() (a rotation, or the system reclaiming it) leaves the
		// list too.
		ALIVE_ACTIVITIES.remove(this);
	}

	/**
	 * 绘制界面
	 * 
	 * @param entity
	 */
	public void repaint(BaseBean entity) {

	}

	/**
	 * 显示返回按钮
	 */
	protected void showBackButton() {

		Button btn = (Button) findViewById(R.id.base_topbar_backbutton);
		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示退出返回到home界面按钮
	 */
	protected void showHomeBackButton() {

		// showHomeBackButton and showOtherButton reuse the same top-bar button, so whichever is
		// called last decides its image.
		Button btn = (Button) findViewById(R.id.base_topbar_searchbutton);
		btn.setBackgroundResource(R.drawable.common_back_home_selector);
		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示其他按钮
	 * 
	 * @param resid
	 *            图片资源id
	 */
	protected void showOtherButton(int resid) {

		Button btn = (Button) findViewById(R.id.base_topbar_searchbutton);
		btn.setBackgroundResource(resid);
		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * 设定标题
	 * 
	 * @param strId
	 *            字符串资源id
	 */
	protected void setTitleText(int strId) {

		TextView text = (TextView) findViewById(R.id.base_topbar_title);

		// Skipped silently when the current layout has no title view.
		if (text != null) {
			text.setText(strId);
		}
	}

	/**
	 * 返回上一级界面响应
	 * 
	 * @param v
	 */
	public void onBackClick(View v) {

		finish();
	}

	/**
	 * 返回首页响应
	 * 
	 * @param view
	 */
	public void onBackHomeClick(View view) {

		// 将 名称为ACTION_MAIN_ACTIVITY 的Activity显示到栈顶
		String className = getString(R.string.ACTION_MAIN_ACTIVITY);
		// The intent is addressed by the action string held in the ACTION_MAIN_ACTIVITY resource
		// rather than by a class.
		Intent i = new Intent(className);

		// 如果它已经运行,不执行“新建活动”，而是把清除其他活动，则该活动以上在栈顶。
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(i);
	}

	/**
	 * 显示等待提示框
	 * 
	 * @param message
	 */
	public void showWaitingDialog(String message) {

		// The dialog's own isShown flag stops a second show, which would rebuild the animation,
		// and stops a dismiss of a dialog that was never shown.
		if (_wd.isShown() == false) {

			_wd.show();
			_wd.setShown(true);
		}
	}

	/**
	 * 注销等待提示框
	 */
	public void dismissWaitingDialog() {

		if (_wd.isShown()) {
			_wd.dismiss();
			_wd.setShown(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Start, login and registration screens get only the quit item; every other screen also
		// gets the item that returns to the main screen.
		if (this instanceof StartActivity || this instanceof LoginActivity
				|| this instanceof RegestryActivity) {

		} else {
			menu.add(Menu.NONE, MENU_ID_TOP, 0, R.string.menu_item_top);
		}
		menu.add(Menu.NONE, MENU_ID_QUIT, 1, R.string.menu_item_quit);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// 返回顶级界面
		case MENU_ID_TOP:
			// Uses MainActivity's fully qualified class name as the intent action, with CLEAR_TOP
			// so screens above an existing main screen are closed.
			Intent i = new Intent(MainActivity.class.getName());
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;

		// 退出
		case MENU_ID_QUIT:
			new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_confirm)
					.setMessage(R.string.dialog_message_quitConfirm)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs only after the user confirms; cancel just closes the dialog.
							BaseActivity.quit();
						}

					}).setNegativeButton(android.R.string.cancel, null).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 加载提示框
	 * 
	 */
	static class WaitingDialog extends Dialog {

		/**
		 * Kept so that show() can look up the loading frames by name.
		 */
		private Context context = null;
		private AnimationDrawable anim;
		private ImageView image;
		private TextView text;
		/**
		 * Set by the owning activity through setShown, separately from Dialog's own showing state.
		 */
		private boolean isShown;

		public WaitingDialog(Context context) {

			super(context, R.style.dialogNoBorder);

			this.context = context;

			// 取消标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			this.setContentView(R.layout.waiting_layout);

			// Together with the back-key override below, this leaves dismiss() from code as the
			// way to close the dialog.
			this.setCanceledOnTouchOutside(false);

			image = (ImageView) this.findViewById(R.id.login_waiting_img);
			text = (TextView) this.findViewById(R.id.login_waiting_txt);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// 按下返回键不响应
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Returning false without calling super means the back press is never tracked, so
				// it does not cancel the dialog.
				return false;
			}
			return super.onKeyDown(keyCode, event);
		}

		/**
		 * 设定提示字符串
		 * 
		 * @param id
		 *            id
		 */
		public void setTextMessage(int id) {

			text.setText(id);
		}

		/**
		 * 显示
		 */
		@Override
		public void show() {

			// A new animation is built on each show. Drawables loading1 to loading16 are looked up
			// by name in the app package and added as 200 ms frames, so one loop takes 3.2 seconds
			// and repeats until dismiss.
			anim = new AnimationDrawable();

			for (int i = 1; i <= 16; i++) {

				int id = context.getResources().getIdentifier("loading" + i,
						"drawable", "renberio.medical.slyy");
				Drawable drawable = context.getResources().getDrawable(id);
				anim.addFrame(drawable, 200);
			}

			anim.setOneShot(false);
			// After the animation is set as the background, its start is posted to the image's
			// queue, so it runs after super.show() below has attached the window rather than
			// during this call.
			image.setBackgroundDrawable(anim);

			// 启动动画
			image.post(new Starter());

			super.show();
		}

		/**
		 * 销毁
		 */
		@Override
		public void dismiss() {

			// 停止动画
			AnimationDrawable anim = (AnimationDrawable) image.getBackground();
			// The background is the animation set in show(), so dismiss expects show to have run
			// first.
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

			@Override
			public void run() {

				anim.start();
			}
		}
	}
}
