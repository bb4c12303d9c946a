/*
 * Keeps a single integer flag in the private "config" SharedPreferences file and mirrors it in a
 * static CenterEastFlag cache. getInstance must run before the constructor, which opens the file
 * through the stored context. saveConfig wipes the file and writes the flag, and getConfig reads
 * it once and then returns the cached object.
 */
package renberio.medical.slyy.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;

import renberio.medical.slyy.model.CenterEastFlag;

public class ConfigUtil {

	private static Context _ctx;// 上下文对象
	private static ConfigUtil _cu;// 配置单例对象
	private static CenterEastFlag _sb;// 配置实体

	private static SharedPreferences config;
	private static SharedPreferences.Editor editor;

	/**
	 * 获取ConfigUtil单例对象实例
	 */
	public static ConfigUtil getInstance(Context context) {
		// The context is replaced on every call, but the file is opened only during the first
		// construction, so later contexts never reopen it.
		_ctx = context;
		if (_cu == null)
			_cu = new ConfigUtil();
		return _cu;
	}

	public ConfigUtil() {
		if (config == null) {
			config = _ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
			editor = config.edit();
		}
	}

	/**
	 * 验证配置是否存在
	 */
	public CenterEastFlag isConfigExist() {
		return this.getConfig();
	}

	/**
	 * 将用户配置信息保存到SharedPreferences
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public boolean saveConfig(CenterEastFlag u)
			throws UnsupportedEncodingException {
		boolean result = false;
		if (this.removeConfig(u)) {
			_sb = u;
			// Both branches store the flag's own value.
			if (u.getCenterEastFlag() != 0) {
				editor.putInt("CenterEastFlag",u.getCenterEastFlag());
			} else {
				editor.putInt("CenterEastFlag",0);
			}

			editor.commit();
			result = true;
		}
		return result;
	}
	/**
	 * 清除用户配置
	 */
	public boolean removeConfig(CenterEastFlag u) {
		editor.clear();
		editor.commit();
		_sb = null;
		return true;
	}

	/**
	 * 获取用户配置信息
	 */
	public CenterEastFlag getConfig() {
		if (_sb == null) {
			_sb = new CenterEastFlag();
			// A stored 0 and a missing key read the same, so a saved flag of 0 reads back as no
			// config once the cache is empty.
			if ((config.getInt("CenterEastFlag",0) == 0)) {
				this.removeConfig(null);
				return null;
			}
			_sb.setCenterEastFlag(config.getInt("CenterEastFlag",0));
		}
		return _sb;
	}
	
}
