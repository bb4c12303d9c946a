/*
 * Builds the More screen, whose bind row labels follow the session's bind flag, and handles its
 * rows: about, the version check, and binding or unbinding the device IMEI through
 * UserBackgroundWorker, whose result comes back through repaint. The version check runs
 * StartBackgroundWorkder with the installed versionCode. Its background step asks the web service
 * for the latest version, and onPostExecute either reports that the app is current or offers an
 * update. Accepting the update downloads the package on a worker thread into the app's files
 * directory and drives a progress dialog through a Handler. The archive's package name and
 * signatures are then checked against the installed app before it is handed to the installer.
 */
package renberio.medical.slyy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.Config;
import renberio.medical.slyy.model.User;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.remote.wsbw.UserBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 名前：MORE界面
 */
public class MoreSelectorActivity extends BaseActivity 
{
	/**
	 * Passed as the worker's selectFlag, so that when no newer version exists the worker only
	 * shows a toast and this screen stays open.
	 */
	public static final int SELECT_FLAG = 0;
	// 配置服务变量
	Config config;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        
        // 设定标题
        setTitleText(R.string.more_title);
        
        // 生成返回按钮
        showBackButton();
        
        // repaint repeats this bind check, so both places must map the same flag to the same
        // labels.
        User session = SessionUtil.getInstance(this).getSession();
        
        TextView btnBind = ((TextView)findViewById(R.id.check_in_bind_tv));
        TextView btnInfoBind = ((TextView)findViewById(R.id.check_in_bind_info_tv));
        
        if (session.isBind())
        {
        	btnBind.setText(getString(R.string.button_unbind));
        	btnInfoBind.setText(getString(R.string.more_binding));
        }
        else
        {
        	btnBind.setText(getString(R.string.button_bind));
        	btnInfoBind.setText(getString(R.string.more_tobind));
        }
    }
    
    /**
     * 
     * 名前：点击关于栏目后按钮
     * 
     */
    public void onAboutClick(View view)
    {
    	// The target screen is chosen by an action string kept in resources, not by class.
    	Intent intent = new Intent(getString(R.string.ACTION_ABOUT));
        startActivity(intent);
    }
    
    /**
     * 
     * 名前：点击升级栏目按钮
     * 
     */
    public void onUpdateClick(View view)
    {
    	// 显示等待对话框
		showWaitingDialog(null);
		
    	// 配置服务实例化
		config = new Config();
		
		// If the package lookup fails, the current version is sent as 0, so any version above 0
		// that the server reports leads to the update dialog.
		try 
		{
			// 取得当前版本号
			config.setCurrentVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			config.setCurrentVersion(0);
		}
		
		// 操作种别
		config.setOptType(BaseBean.OPT_TYPE_GET_CURRENT_VERSION);
		
		// 检查网络
		if (! CheckUtil.checkNetwork(this))
		{
			 // Without a network the version check never starts. The dialog cannot be dismissed
			 // with back, and its buttons either open system settings or close this screen.
			 new AlertDialog.Builder(this)   
		       		.setCancelable(false)
		       		.setMessage(getString(R.string.error_check_network))
		       		.setPositiveButton("设置网络", new DialogInterface.OnClickListener(){ 
		                public void onClick(DialogInterface dialog, int which) { 
	                		Intent intent = new Intent(Settings.ACTION_SETTINGS);   
	                		startActivity(intent);   
		                } 
	                })
	                .setNegativeButton("退出", new DialogInterface.OnClickListener(){ 
	                	public void onClick(DialogInterface dialog, int which) { 
	                		finish();
	                	} 
		
	                }).show();
		}
		else
		{
			// 访问远程WS
			StartBackgroundWorkder sbw = new StartBackgroundWorkder(MoreSelectorActivity.this, SELECT_FLAG);
			// execute runs doInBackground off the main thread and onPostExecute back on it. An
			// AsyncTask instance runs only once, so each click builds a fresh worker.
			sbw.execute(config);
		}
    }
   
    /**
     * 
     * 名前：点击编辑绑定信息栏目按钮
     * 
     */
    public void onEditInfoBindClick(View view)
    {
    	// 检查网络
		if (!CheckUtil.checkNetwork(this))
		{
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The device IMEI is attached so the bind or unbind request names this device.
			String strIMEI = SessionUtil.getInstance(this).getIMEI();
			
			User user = SessionUtil.getInstance(this).getSession();
			
			user.setImei(strIMEI);
			
			// 根据绑定状态设定操作种别
	    	if (SessionUtil.getInstance(this).getSession().isBind())
	    	{
	    		// The opt type comes from the bind state read before the toggle below: a bound
	    		// session asks to unbind and an unbound one asks to bind.
	    		user.setOptType(BaseBean.OPT_TYPE_UNBIND_IMEI);
	    	}
	    	else
	    	{
	    		user.setOptType(BaseBean.OPT_TYPE_BIND_IMEI);
	    	}
	    	
	    	// 切换绑定状态
		   	user.setBind(! user.isBind());
		   
		   	// The id is copied only when the session id is non-null and non-empty.
		   	if (SessionUtil.getInstance(this).getSession().getUserId()!=null && !"".equals(SessionUtil.getInstance(this).getSession().getUserId())){
		   		user.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
		   	}
		   	
		   	// Stays 0 when the package lookup fails, so the server then receives the string "0".
		   	int versionCodeIn = 0;
		   	try
		   	{
		   		//获取版本码
    			PackageInfo info = 
    					getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
    			versionCodeIn = info.versionCode;
    		}
    		catch (PackageManager.NameNotFoundException e) 
    		{
    			e.printStackTrace();
    		}
   			user.setCurrentVison(String.valueOf(versionCodeIn));
		   
		   	// 访问远程WS
			UserBackgroundWorker ubw = new UserBackgroundWorker(this);
			// The worker sends the request, and its result is shown through repaint.
			ubw.execute(user);
		}
    }
    
    /**
     * 从服务器端获取数据后更新画面
     */
    @Override
    public void repaint(BaseBean bean) 
    {
    	// The labels are taken from the session's bind flag, not from bean, so they change only if
    	// the session flag has been updated by the time this runs.
    	TextView btnBind = ((TextView)findViewById(R.id.check_in_bind_tv));
    	TextView btnInfoBind = ((TextView)findViewById(R.id.check_in_bind_info_tv));
    	
    	// 根据本地bind变量更新显示
    	if (SessionUtil.getInstance(this).getSession().isBind())
		{
			btnBind.setText(getString(R.string.button_unbind));
			btnInfoBind.setText(getString(R.string.more_binding));
		}
		else
		{
			btnBind.setText(getString(R.string.button_bind));
			btnInfoBind.setText(getString(R.string.more_tobind));
		}
    }
    
    /**配置服务类
	 * 检查版本，如果需要则更新
	 */
	public class StartBackgroundWorkder extends AsyncTask<Config, Integer, Config>
	{
		//记录旧版本号
		private int oldVersion;
		
		//消息：文件下载中
		private static final int FILEDOWNLOAD_START = 0;
		
		//消息：文件已存在
		private static final int FILE_EXIST = -1;
		
		//定义进度控制对话框
		private ProgressDialog fileDownload = null;
		
		//定义文件大小
		private long totalSize = 1;
		
		//定义下载文件大小
		private long downLoadFileSize = 0;
		
		//上下文
		private BaseActivity _ctx;

		//转向标记
		private int selectFlag;
		
		/**
		 * 构造函数
		 * @param context
		 */
		public StartBackgroundWorkder(BaseActivity context, int selectFlag)
		{
			// selectFlag decides what happens when no update is needed: SELECT_FLAG (0) shows a
			// toast, 2 does nothing, and any other value opens the main or login screen.
			this._ctx = context;
			this.selectFlag = selectFlag;
		}
		
		/**
		 * 实际的异步任务
		 * params 传入的配置参数
		 */
		protected Config doInBackground(Config... params) 
		{
			//返回配置变量
			Config config = null;
			
			// Returns null for any opt type other than 4, and for an empty reply. onPostExecute then
			// shows a failed check.
			switch (params[0].getOptType())
			{
				case BaseBean.OPT_TYPE_GET_CURRENT_VERSION: // 检查当前版本
					config = getCurrentVersion(params[0]);
					break;
			}
			
			return config;
		}

		/**
		 * 异步任务完成后执行动作
		 * config 配置服务变量
		 */
		protected void onPostExecute(Config config) 
		{
			if(config == null)
			{
				// An empty reply: the check failed.
				Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception), Toast.LENGTH_LONG).show();
				_ctx.dismissWaitingDialog();
			}
			else
			switch (config.getOptType())
			{
				case BaseBean.OPT_TYPE_GET_CURRENT_VERSION: // 检查当前版本
					// A failed call shows its message, not the latest-version toast.
					if (config.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL)
					{
						Toast.makeText(_ctx, config.getResultMessage(), Toast.LENGTH_LONG).show();
						_ctx.dismissWaitingDialog();
					}
					else if (config.getCurrentVersion() > oldVersion) 
					{
						//提示版本升级
						_ctx.dismissWaitingDialog();
	    				// Example: installed version 12 and server reply 13 gives 13 > 12, so the
	    				// waiting dialog closes and this dialog opens. A reply of 12 or lower goes
	    				// to the selectFlag branch instead.
	    				showUpdateDialog(config);
					} 
					else 
					{
						if(selectFlag == SELECT_FLAG)
						{
							//显示版本
							showVersion();
						}
						else
						{
							if (selectFlag != 2)
							{								
								//启动主画面
								startMainWindow();
							}
						}
					}
				break;
			}
		}
		
		/**
		 * 获取当前服务器存储版本
		 */
		private Config getCurrentVersion(Config config)
		{	
			//记录上一个版本号
			oldVersion = config.getCurrentVersion();
			
			//实例化Gson工具类
			Gson gson = new Gson();
			
			//序列化需要传入的服务器变量
			String json = gson.toJson(config);
			
			// By this point oldVersion holds the installed versionCode from the request, which
			// onPostExecute later compares with the reply. The request body is the whole Config
			// serialized by Gson.
			WebServiceRemoter wr = WebServiceRemoter.getInstance(_ctx);
			
			//获取服务器端返回
			String result = wr.call("GetCurrentVersion", json, WebServiceRemoter.COMMON_FLAG, 0);
			
			//反序列化服务器端返回变量
			Config c = WebServiceRemoter.fromJson(result, Config.class);
			
			// When fromJson yields null, onPostExecute reports a server error.
			if (c == null)
			{
				return null;
			}
			
			// The opt type is copied from the request so that onPostExecute's switch matches this
			// reply, whatever value the server put there.
			c.setOptType(config.getOptType());
			
			// The download address is stored as the endpoint string followed by the server's
			// value, so downAppFile receives a complete URL.
			String endPoint = wr.getEndPoint();
			
			//记录下载文件路径
			c.setDownloadURL(endPoint + c.getDownloadURL());
			
			return c;
		}
		
		/**
		 * 启动主画面
		 */
		private void startMainWindow()
		{	
			// Goes to login when no stored session exists and to the main screen otherwise. Either
			// way this activity finishes.
			SessionUtil su = SessionUtil.getInstance(_ctx);
			
			User bean = su.isSessionExist();
			
			if(bean == null){
				Intent intent = new Intent(_ctx.getString(R.string.ACTION_LOGIN_ACTIVITY));
	            _ctx.startActivity(intent);
	            _ctx.finish();
			} else{
				Intent intent = new Intent(_ctx.getString(R.string.ACTION_MAIN_ACTIVITY));
	            _ctx.startActivity(intent);
	            _ctx.finish();
			}
		}
		
		/**
		 * 
		 * 名前：显示版本方法
		 * 
		 */
		private void showVersion(){
			
			// The toast says the app is already the latest version, and the waiting dialog closes
			// with it.
			Toast.makeText(_ctx, "当前为最新版本", Toast.LENGTH_LONG).show();
			_ctx.dismissWaitingDialog();
		}
		
		
		/**
		 * 显示更新对话框
		 */
		private void showUpdateDialog(final Config config) 
		{
			//定义提示文本
			StringBuffer sb = new StringBuffer();
			// The message is built as the latest-version line, then the version label and number,
			// a line break and the yes-or-no question.
			sb.append(_ctx.getString(R.string.update_lastversion));
			sb.append(_ctx.getString(R.string.update_name) + config.getCurrentVersion());
			sb.append(_ctx.getString(R.string.update_changeline));
			sb.append(_ctx.getString(R.string.update_yesorno));
			
			//不需要强制更新
			if (config.getIsMustUpdate() == 0) {
				//实例化对话框
				Dialog dialog = new AlertDialog.Builder(_ctx).setTitle(
						_ctx.getString(R.string.update_title)).setMessage(
							sb.toString()).setPositiveButton(_ctx.getString(R.string.update_sure), new DialogInterface.OnClickListener() 
					{
						// In both dialogs, accepting starts the download through showProgressBar
						// with the same config.
						public void onClick(DialogInterface dialog, int which) 
						{
							//显示进度条
							showProgressBar(config);
						}
					}).setNegativeButton(_ctx.getString(R.string.update_no), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.cancel();
							
							// Declining an optional update still leaves this screen for the main
							// or login screen.
							startMainWindow();
						}
					}).create();
				dialog.show();
			} 
			else {
				// A nonzero isMustUpdate makes the update mandatory: this note is appended, and
				// declining closes this screen instead of continuing.
				sb.append("\n(此版本必须更新)");
				
				//实例化对话框
				Dialog dialog = new AlertDialog.Builder(_ctx).setTitle(
						_ctx.getString(R.string.update_title)).setMessage(
							sb.toString()).setPositiveButton(_ctx.getString(R.string.update_sure),new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							//显示进度条
							showProgressBar(config);
						}
					}).setNegativeButton("退出",new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.cancel();
							_ctx.finish();
						}
					}).create();
				dialog.show();
			}
		}
		
		/**
		 * show文件下载进度条
		 * 
		 */
		protected void showProgressBar(final Config config)
		{
			//实例化文件下载进度条
			fileDownload = new ProgressDialog(_ctx);
			
			//设置进度条格式
			fileDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			
			//设置文件下载的标题
			fileDownload.setTitle("正在下载...");
			
			//设置文件下载的内容
			fileDownload.setMessage("掌上省医 v1.0." + config.getCurrentVersion());
			
			//设置为确定进度
			fileDownload.setIndeterminate(false);
			
			//设置不可以点击其他的地方
			fileDownload.setCancelable(false);
			
			// The dialog is only configured here. downAppFile shows it before starting the
			// download thread.
			downAppFile(config.getDownloadURL());
		}
		
		/**
		 * 多线程下载安装包
		 * 
		 */
		protected void downAppFile(final String url)
		{
			//显示进度条
			fileDownload.show();
			
			//定义线程对文件进行更新
			new Thread()
			{
				public void run()
				{
					HttpClient client = new DefaultHttpClient();
					
					HttpGet get = new HttpGet(url);
					
					HttpResponse response;
					try {
						response = client.execute(get);
						
						HttpEntity entity = response.getEntity();
						
						// The declared length becomes the denominator of the handler's percentage.
						// totalSize holds 1 only until this line sets it.
						totalSize = entity.getContentLength();
						
						InputStream is = entity.getContent();
						
						if (is == null) 
						{
							throw new RuntimeException("isStream is null");
						}
						
						// The same file name is read back in installNewApk, so the two paths must
						// stay in sync. It is in the app's private files, where no other app can
						// replace it.
						File file = new File(_ctx.getFilesDir(), "PHR.apk");
						
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						
						byte[] buf = new byte[1024];
						
						int ch = 0;
						
						// read returns -1 at the end of the stream, which ends the loop. Each
						// chunk of up to 1024 bytes adds to downLoadFileSize and posts one
						// progress message.
						while (( ch = is.read(buf)) > 0) 
						{
							fileOutputStream.write(buf, 0, ch);
							
							downLoadFileSize = downLoadFileSize + ch;
							
							Message msg = new Message();
							
							msg.what = FILEDOWNLOAD_START;
							
							// The Handler was created with the task on the thread that ran
							// onUpdateClick, so progress updates reach the dialog on that thread.
							handler.sendMessage(msg);
						}
						
						is.close();
						
						fileOutputStream.close();
						
						//安装包下载完成后安装新的安装包
						installNewApk();
					} catch (Exception e) {
						e.printStackTrace();
						// A failed download closes the progress dialog and goes on as a declined
						// update does.
						handler.post(new Runnable()
						{
							public void run()
							{
								fileDownload.cancel();
								startMainWindow();
							}
						});
					}
				}
			}.start();
		}
		
		/**
		 * 消息处理器
		 */
		private Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				
				//文件正在下载
				if(msg.what ==FILEDOWNLOAD_START)
				{
					// Example: 256000 of 1024000 bytes gives 256000*100/1024000 = 25. Multiplying
					// before dividing keeps the integer percentage from truncating to 0.
					long result = downLoadFileSize * 100 / totalSize;
					
					//设置进度条当前值
					fileDownload.setProgress((int) result);
				}
				
				//文件已存在
				if(msg.what == FILE_EXIST)
				{
					//设置进度条当前值
					fileDownload.setProgress(100);
					installNewApk();
				}
			}
		};
		
		/**
		 * 安装新的安装包
		 */
		protected void installNewApk()
		{
			// The progress dialog closes first, whether the package is then installed or rejected.
			fileDownload.cancel();
			
			Intent intent = new Intent();
			
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			intent.setAction(Intent.ACTION_VIEW);
			
			File file = new File(_ctx.getFilesDir(), "PHR.apk");
			
			// 安装包签名须与当前应用一致
			if (!isSignedAsCurrentPackage(file))
			{
				// A package that fails the check is deleted, and the app continues as if the
				// update had been declined.
				file.delete();
				startMainWindow();
				return;
			}
			
			// The installer reads the checked file itself, through a content URI with a read grant.
			intent.setDataAndType(FileProvider.getUriForFile(_ctx, _ctx.getPackageName() + ".fileprovider", file),
					"application/vnd.android.package-archive");
			
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			_ctx.startActivity(intent);
			
			// startMainWindow runs right after the installer is launched, so this activity
			// finishes while installation is under way.
			startMainWindow();
		}
		
		/**
		 * 检查安装包的包名和签名是否与当前应用一致
		 */
		private boolean isSignedAsCurrentPackage(File file)
		{
			PackageManager pm = _ctx.getPackageManager();
			// getPackageArchiveInfo parses the downloaded file. Null means it could not be read as
			// a package, and the check fails.
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !_ctx.getPackageName().equals(archive.packageName))
			{
				return false;
			}
			try
			{
				PackageInfo installed = pm.getPackageInfo(_ctx.getPackageName(), PackageManager.GET_SIGNATURES);
				// Arrays.equals compares the signature arrays element by element and in order, so
				// the archive passes only if it has the same signatures in the same order as the
				// installed app.
				return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// If the app's own package cannot be found, the archive is treated as not
				// matching.
				return false;
			}
		}
	}
}
