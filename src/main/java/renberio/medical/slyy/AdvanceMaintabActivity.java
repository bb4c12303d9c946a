/*
 * Hosts two tabs, a doctor schedule fragment and a doctor profile fragment, under a top bar titled
 * with the subject of the DoctorItem passed in the Intent. The activity adds itself to
 * BaseActivity's activity list on create and removes itself on finish and on destroy. It offers
 * back and home buttons and a two-item options menu. onStop stores in default shared preferences
 * whether this app's package still owns the top task, and onRestart reads that flag. When the flag
 * is false, returning builds a Config and either starts a version-check worker or, with no
 * network, offers to open settings or exit.
 */
package renberio.medical.slyy;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.Config;
import renberio.medical.slyy.model.DoctorItem;
import renberio.medical.slyy.remote.wsbw.StartBackgroundWorkder;
import renberio.medical.slyy.session.SessionUtil;

/**
 * Extends FragmentActivity instead of BaseActivity, so it sets up its own waiting dialog, top bar
 * buttons and activity-list registration.
 */
public class AdvanceMaintabActivity extends FragmentActivity {
    private FragmentTabHost mTabHost;
    /**
     * A shared waiting dialog. Its shown flag stops a second show or dismiss from acting twice.
     */
    private BaseActivity.WaitingDialog _wd;
    /**
     * Paired by index with mTextviewArray: tab i uses fragment class i and label i, so both arrays
     * need the same length.
     */
    private Class<?> fragmentArray[] = { AdvanceScheduleFragment.class,
            AdvanceDoctorFragment.class };
    private String mTextviewArray[] = { "医生排班", "医生简介" };
    private LayoutInflater layoutInflater;

    private static final int MENU_ID_TOP = 0;
    private static final int MENU_ID_QUIT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before anything calls showWaitingDialog or dismissWaitingDialog, since
        // both read it without a null check.
        _wd = new BaseActivity.WaitingDialog(this);
        BaseActivity.addActivity(this);
        setContentView(R.layout.activity_advance_maintab);
        setTitleText();
        showBackButton();
        showHomeBackButton();
        initView();
    }

    protected void showBackButton() {
        ((Button) findViewById(R.id.base_topbar_backbutton)).setVisibility(View.VISIBLE);
    }

    protected void showHomeBackButton() {
        Button btn = (Button) findViewById(R.id.base_topbar_searchbutton);
        btn.setBackgroundResource(R.drawable.common_back_home_selector);
        btn.setVisibility(View.VISIBLE);
    }

    protected void setTitleText() {
        TextView text = (TextView) findViewById(R.id.base_topbar_title);
        if (text != null) {
            // Needs the DoctorItem extra. String.valueOf shows a null subject as the text "null".
            text.setText(String.valueOf(((DoctorItem) getIntent().getSerializableExtra("DoctorItem"))
                    .getSubject()));
        }
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onBackHomeClick(View view) {
        // Starts the activity named by a resource action string. With CLEAR_TOP, activities above
        // an existing instance of it are closed.
        Intent intent = new Intent(getString(R.string.ACTION_MAIN_ACTIVITY));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void showWaitingDialog(String msg) {
        if (!_wd.isShown()) {
            _wd.show();
            _wd.setShown(true);
        }
    }

    public void dismissWaitingDialog() {
        if (_wd.isShown()) {
            _wd.dismiss();
            _wd.setShown(false);
        }
    }

    private void initView() {
        layoutInflater = LayoutInflater.from(this);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab. Fragment content is placed into realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        int count = fragmentArray.length;

        for (int i = 0; i < count; i++) {
            // Each tab's tag is its label, and its indicator is a custom inflated view.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(
                    getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // The tab widget's child i is the indicator just added, and it gets the tan_off
            // background.
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tan_off);
        }
    }

    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.activity_advance_maintab_item, null);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTextviewArray[index]);
        textView.setBackgroundResource(R.drawable.advance_maintab_bt_selector);
        return view;
    }

    // 创建options菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ID_TOP, 0, R.string.menu_item_top);
        menu.add(Menu.NONE, MENU_ID_QUIT, 1, R.string.menu_item_quit);
        return super.onCreateOptionsMenu(menu);
    }

    // 处理菜单事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
        case MENU_ID_TOP:
            // The action here is MainActivity's class name. With CLEAR_TOP, activities above it
            // are closed.
            Intent intent = new Intent(MainActivity.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        case MENU_ID_QUIT:
            new AlertDialog.Builder(this).setTitle(R.string.dialog_title_confirm)
                    .setMessage(R.string.dialog_message_quitConfirm)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            BaseActivity.quit();
                        }
                    }).setNegativeButton(android.R.string.cancel, null).show();
            break;
        }
        // The superclass result is returned whichever item was chosen.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Removal runs after super.finish so the activity leaves the list on every finish.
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
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // Defaults to false, so when no value has been stored yet, a restart runs the version
        // check.
        boolean isCurrentRunningForeground = prefs.getBoolean("isCurrentRunningForeground", false);
        if (!isCurrentRunningForeground) {
            Config config = new Config();
            if (SessionUtil.getInstance(AdvanceMaintabActivity.this).getSession().getUserId() != null
                    && !""
                            .equals(SessionUtil.getInstance(AdvanceMaintabActivity.this)
                                    .getSession().getUserId())) {
                config.setUserID(
                        SessionUtil.getInstance(AdvanceMaintabActivity.this).getSession().getUserId());
            }
            // Two version fields are set: CurrentVison as a string from the fixed package name,
            // and CurrentVersion as an int from getPackageName(). Each falls back to 0 if its
            // lookup fails.
            int versionCode = 0;
            try {
                PackageInfo info = getPackageManager().getPackageInfo("renberio.medical.slyy",
                        0);
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            config.setCurrentVison(String.valueOf(versionCode));
            try {
                config.setCurrentVersion(getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                config.setCurrentVersion(0);
            }
            config.setOptType(BaseBean.OPT_TYPE_GET_CURRENT_VERSION);
            // Without a network the dialog cannot be cancelled. Its buttons open system settings
            // or finish this activity, and no check is started.
            if (!CheckUtil.checkNetwork(this)) {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(getString(R.string.error_check_network))
                        .setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            } else {
                StartBackgroundWorkder sbw = new StartBackgroundWorkder(this, 2);
                sbw.execute(new Config[] { config });
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The task query and the preference commit run on a new thread so onStop returns at
            // once. Any exception from starting the thread is swallowed.
            new Thread() {
                @Override
                public void run() {
                    boolean isCurrentRunningForeground = isRunningForeground();
                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    // onRestart reads this value to decide whether to check the version again.
                    editor.putBoolean("isCurrentRunningForeground", isCurrentRunningForeground);
                    editor.commit();
                }
            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * @Description: 校验当前程序是否处于前台（即前进状态）
     */
    public boolean isRunningForeground() {
        String packageName = getPackageName(this);
        String topActivityClassName = getTopActivityName(this);
        System.out.println("packageName=" + packageName + ",topActivityClassName="
                + topActivityClassName);
        // Returns true only when both names are non-null and the top class name starts with the
        // package name. For package p, a top class "p.MainActivity" gives true, and a class from
        // another package gives false.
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
     * @Description: 获取当前运行的Activity的全名（包括类路径）
     */
    public String getTopActivityName(Context context) {
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) (context
                .getSystemService(android.content.Context.ACTIVITY_SERVICE));
        // Asks for just one running task, the one on top, and reads the class name of its top
        // activity.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            topActivityClassName = topActivity.getClassName();
        }
        return topActivityClassName;
    }

    /**
     * @Description: 获取应用程序包名
     */
    public String getPackageName(Context context) {
        // An overload that returns the given context's package name and is used by
        // isRunningForeground.
        return context.getPackageName();
    }
}
