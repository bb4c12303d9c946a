/*
 * Checks the server for a newer app version and, if the user agrees, downloads, verifies and
 * installs the update. getCurrentVersion runs in the background, records the local version in
 * oldVersion and fetches the server's version with its download URL. onPostExecute compares the
 * two versions, then either offers the update or acts on selectFlag. Agreeing runs
 * showProgressBar, then downAppFile on a plain thread, which writes the APK to private storage and
 * reports progress through handler. Last, installNewApk hands the file to the installer only after
 * isSignedAsInstalled matches its package name and signatures to the installed app. The download
 * thread writes totalSize and downLoadFileSize, and the handler reads them.
 */
package renberio.medical.slyy.remote.wsbw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import renberio.medical.slyy.R;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.Config;
import renberio.medical.slyy.model.User;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.SessionUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 启动时版本检查及更新后台工作者
 */
public class StartBackgroundWorkder extends
		AsyncTask<Config, Integer, Config> {

	private Activity _ctx;
	private final static int FILE_EXIST = -1;
	/**
	 * Sent once for each chunk written, and it makes the handler refresh the progress bar.
	 */
	private final static int FILEDOWNLOAD_START = 0;
	/**
	 * Written by getCurrentVersion in the background and read in onPostExecute, so it holds the
	 * local version sent in the request.
	 */
	private int oldVersion;
	private ProgressDialog fileDownload = null;
	/**
	 * Starts at 1, and the download thread replaces it with the reply's content length before the
	 * first progress message.
	 */
	private long totalSize = 1;
	/**
	 * Grows by each chunk's byte count and is never reset, so it counts bytes from the start of
	 * this worker's first download.
	 */
	private long downLoadFileSize = 0;
	/**
	 * When no update is needed, 0 shows an "up to date" toast, 2 does nothing, and any other value
	 * opens the login or main screen.
	 */
	private int selectFlag = 0;
	public StartBackgroundWorkder(Activity context,int selectFlag) {
		_ctx = context;
		this.selectFlag = selectFlag;
	}

	@Override
	protected Config doInBackground(Config... params) {
		Config c = null;
		// Only the version query is handled. Any other type returns null, and onPostExecute then
		// does nothing, so no screen is opened.
		switch (params[0].getOptType()) {

		case BaseBean.OPT_TYPE_GET_CURRENT_VERSION: {
			c = getCurrentVersion(params[0]);
			break;
		}
		default:
			break;
		}
		return c;
	}

	@Override
	protected void onPostExecute(Config config) {

		if (config != null) {
			switch (config.getOptType()) {
			case BaseBean.OPT_TYPE_GET_CURRENT_VERSION:
				// A strictly greater server version offers the update: local 5 against server 6
				// shows the dialog, while 5 against 5 takes the selectFlag branch.
				if(config.getCurrentVersion() > oldVersion)
				{
					showUpdateDialog(config);					
				}
				else{
					if(selectFlag ==0 ){
						showVersion();
					}else if(selectFlag==2){
						
					}
					else{
						startMainWindow();
					}
					
				}
				
				break;
			default:
				break;
			}
		}

	}
	
	

	/**
	 * 获取服务器上的当前版本信息
	 * @param config 本地版本信息
	 * @return 服务器版本信息
	 */
	private Config getCurrentVersion(Config config) {
		
		oldVersion = config.getCurrentVersion();
		
		Gson gson = new Gson();
		String para = gson.toJson(config);
		WebServiceRemoter wr = WebServiceRemoter.getInstance(_ctx);
		String result = wr.call("GetCurrentVersion", para,
				WebServiceRemoter.COMMON_FLAG,0);
		Config c = WebServiceRemoter.fromJson(result, Config.class);
		if (c == null) {
			// An empty or unreadable reply offers no version, as a failed call does.
			c = new Config();
		}
		// The type is copied even onto a blank Config, so onPostExecute's switch still matches
		// after an empty reply.
		c.setOptType(config.getOptType());
		
		//下载路径前拼接服务地址
		c.setDownloadURL(wr.getEndPoint() + c.getDownloadURL());

		return c; // 返回版本信息
	}

	private void startMainWindow() {
		SessionUtil su = SessionUtil.getInstance(_ctx);
		// A stored session leads to the main screen and no session to login. Both paths finish the
		// current activity.
		User bean = su.isSessionExist();
		Intent intent;
		if (bean == null) {
			intent = new Intent(_ctx.getString(R.string.ACTION_LOGIN_ACTIVITY));
			_ctx.startActivity(intent);
			_ctx.finish();
		} else {
			intent = new Intent(_ctx.getString(R.string.ACTION_MAIN_ACTIVITY));
			_ctx.startActivity(intent);
			_ctx.finish();
		}

	}
	
	private void showVersion(){
		
	    Toast.makeText(_ctx, "当前为最新版本", Toast.LENGTH_LONG).show();
		
	}
	
	/**
	 * 弹出是否更新版本对话框
	 */
	private void showUpdateDialog(final Config config){
		
		StringBuffer sb = new StringBuffer();
		sb.append(_ctx.getString(R.string.update_lastversion));
		sb.append(_ctx.getString(R.string.update_name) +config.getCurrentVersion());
		sb.append(_ctx.getString(R.string.update_changeline));
		sb.append(_ctx.getString(R.string.update_yesorno));
		
		// Type 0 makes the update optional, so declining continues into the app. Any other value
		// forces it, and the negative button exits instead.
		if(config.getIsMustUpdate() == 0){
			
		    Dialog dialog = new AlertDialog.Builder(_ctx)
		    .setTitle(_ctx.getString(R.string.update_title))
		    .setMessage(sb.toString())
		    .setPositiveButton(_ctx.getString(R.string.update_sure), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showProgressBar(config);
				}
		
			})
			
			.setNegativeButton( _ctx.getString(R.string.update_no), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.cancel();
							startMainWindow();			
							
						}
					} )
					
			.create();
		    
		    dialog.show();
		}else{
			
			sb.append("\n(此版本必须更新)");
			Dialog dialog = new AlertDialog.Builder(_ctx)
		    .setTitle(_ctx.getString(R.string.update_title))
		    .setMessage(sb.toString())
		    .setPositiveButton(_ctx.getString(R.string.update_sure), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showProgressBar(config);
				}
		
			})
			
			.setNegativeButton("退出", 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.cancel();
							_ctx.finish();
							
						}
					} )
					
			.create();
		    
		    dialog.show();
			
		}
		
	}
	
	
	/**
	 * The dialog is only configured here. downAppFile shows it before starting the download
	 * thread.
	 */
	protected void showProgressBar( Config config ) {
		fileDownload = new ProgressDialog(_ctx);
		fileDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		fileDownload.setTitle("正在下载...");
		fileDownload.setMessage("掌上省医 v1.0."+ config.getCurrentVersion());
		fileDownload.setIndeterminate(false);
		// Not cancelable, so the dialog stays until installNewApk or a failed download cancels it.
		fileDownload.setCancelable(false);
		
		//下载apk
		downAppFile(config.getDownloadURL());
	}
	
	protected void downAppFile( final String url ) {
		// Shown on the calling thread before the worker thread starts, so progress messages always
		// find a visible dialog.
		fileDownload.show();
		new Thread() {

			public void run() {
				// Runs on a plain thread. Progress reaches the UI through handler messages, and
				// failures reach it through handler.post.
				HttpClient client = new DefaultHttpClient();
				
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					totalSize = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is == null) {
						throw new RuntimeException("isStream is null");
					}
					// Always the same file name in the app's private files, so each download
					// overwrites the previous one and no other app can replace it.
					File file = new File(_ctx.getFilesDir(), "PHR.apk");
					
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					
					byte[] buf = new byte[1024];
					int ch = -1;
					// The loop ends when read returns 0 or -1. With 1024-byte chunks, a
					// 2,048,000-byte file sends about 2,000 progress messages.
					while (( ch = is.read(buf)) > 0) {
						fileOutputStream.write(buf, 0, ch);
						downLoadFileSize = downLoadFileSize + ch;
						Message msg = new Message();
						msg.what = FILEDOWNLOAD_START;
						handler.sendMessage(msg);
					}
					is.close();
					fileOutputStream.close();
					// Called only after both streams are closed, so the installer sees the
					// complete file.
					installNewApk();
					
				} catch (Exception e) {
					e.printStackTrace();
					// A failed download closes the progress dialog and goes on as a declined update does.
					handler.post(new Runnable() {
						public void run() {
							fileDownload.cancel();
							startMainWindow();
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the worker, and
	 * its messages run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == FILEDOWNLOAD_START) {
				// The value is a percentage of bytes received: 512,000 of 2,048,000 gives 512,000
				// × 100 / 2,048,000 = 25.
				long result = downLoadFileSize * 100 / totalSize;
				fileDownload.setProgress((int) result);
			}
			if (msg.what == FILE_EXIST) {
				fileDownload.setProgress(100);					
				installNewApk();
			}
		}
	
	};

	/**
	 * 安装下载新的apk
	 */
	protected void installNewApk() {
		// The progress dialog is closed before verification, so it also closes when the file is
		// rejected.
		fileDownload.cancel();
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);			
		File file = new File(_ctx.getFilesDir(), "PHR.apk");
		// A file that fails the check is deleted and the method returns without opening the
		// installer or any other screen.
		if (!isSignedAsInstalled(file)) {
			file.delete();
			return;
		}
		// The installer reads the checked file itself, through a content URI with a read grant.
		intent.setDataAndType(FileProvider.getUriForFile(_ctx, _ctx.getPackageName() + ".fileprovider", file),
		"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		_ctx.startActivity(intent);
		// The main or login screen is started right after the installer, so the app moves on
		// whatever the user does in the installer.
		startMainWindow();

	}

	/**
	 * 校验下载的apk与当前应用包名及签名一致
	 */
	private boolean isSignedAsInstalled(File apk) {
		try {
			PackageManager pm = _ctx.getPackageManager();
			// Reads the archive's package name and signatures straight from the file. An
			// unreadable file gives null, which counts as a mismatch.
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !_ctx.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(_ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			// The signatures are compared as sets, so order and repeats do not matter: the archive
			// must carry exactly the installed app's signatures, no more and no fewer.
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(archive.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			// Any failure while reading either package counts as a mismatch, so the file is
			// deleted.
			e.printStackTrace();
			return false;
		}
	}
	
}
