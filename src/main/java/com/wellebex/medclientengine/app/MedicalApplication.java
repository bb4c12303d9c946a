/*
 * Application subclass that stores itself as a static instance in onCreate and, when AppConfig
 * enables maps, creates a Baidu BMapManager with the release key from resources. The nested
 * listener gets that manager's network and permission callbacks, logs errors and writes the key
 * flag back through the shared instance.
 */
package com.wellebex.medclientengine.app;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.wellebex.medclientengine.R;
import com.wellebex.medutilities.LogUtils;

/**
 * 应用上下文 
 *
 */
public class MedicalApplication extends Application {
	private static final String LOG_TAG = MedicalApplication.class.getSimpleName();
	
	private static MedicalApplication mInstance = null;
	
	//百度地图
	private boolean m_bKeyRight = true;
	private BMapManager mBMapManager = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the map setup, so the listener's callbacks get a non-null getInstance();
		// before onCreate it returns null.
		mInstance = this;
		//初始化百度地图
		if(AppConfig.isMapEnabled(getApplicationContext())){
			String strMapKey = getResources().getString(R.string.baidumap_key_release);
			mBMapManager = new BMapManager(getApplicationContext());
        	// A false return is only logged; the manager is still kept and returned by
        	// getBaiduMapManager, which gives null only when maps are disabled.
        	if(!mBMapManager.init(strMapKey, new MyGeneralListener())) {  
        		LogUtils.logError(LOG_TAG, "地图： 初始化错误!");
        	}		
		}
	}
	
	public BMapManager getBaiduMapManager() {
		return mBMapManager;
	}
	
	//获取应用全局唯一实例
	public static MedicalApplication getInstance() {
	    return mInstance;
	}
	
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等  
	static class MyGeneralListener implements MKGeneralListener {  	  
	    @Override  
	    public void onGetNetworkState(int iError) {  
	        // Only codes 2 and 3 are logged; other values are ignored.
	        if (iError == 2) {  
	        	LogUtils.logError(LOG_TAG, "地图：您的网络出错啦！");
	        } else if (iError == 3) { 
	        	LogUtils.logError(LOG_TAG, "地图：输入正确的检索条件！");
	        }  
	    }  

	    @Override  
	    public void onGetPermissionState(int iError) {  
	        // Any nonzero code marks the key as rejected; zero restores true, the flag's initial
	        // value.
	        if (iError !=  0) {
	        	//授权Key错误：  
	        	LogUtils.logError(LOG_TAG, "地图：授权Key出错,并检查您的网络连接是否正常！error: "+iError);
	        		getInstance().m_bKeyRight = false;
	        }
	        else{
	           	getInstance().m_bKeyRight = true;
	        }
	    }  
	}  
}
