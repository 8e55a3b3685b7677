/*
 * Application subclass that, on start, opens the default shared preferences, keeps one shared
 * Editor and initialises Res. The static write and remove helpers all use that one editor. Each
 * locks on it so calls from different threads do not mix their edits, then commits at once and
 * returns whether the write reached storage. They can only be used after onCreate has set editor.
 */
package com.calsatix.homer.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calsatix.homer.util.Res;

import java.util.HashSet;

/**
 * 配置环境
 * 
 * 
 */
public class BaseApplication extends Application {

	/**
	 * 自定义使用的名字
	 */
    public static final String TAG = "Homer";

    /**
     * Both fields stay null until onCreate runs, and the helpers synchronize on editor, so a call
     * made before then fails.
     */
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;

    /**
     * 存储preference，此为String型
     * @param key
     * @param value
     * @return
     */
    public static boolean writeToPreference(String key, String value) {
    	synchronized (editor) {
    		editor.putString(key, value);
    		return editor.commit();
		}
    }
    
    /**
     * 存储preference，此为String型Set
     * @param key
     * @param values
     * @return
     */
    public static boolean writeToPreference(String key, HashSet values) {
    	synchronized (editor) {
    		editor.putStringSet(key, values);
    		return editor.commit();
		}
    }
    
    /**
     * 删除preference中的xxxkey的数据
     * @param key
     * @return
     */
    public static boolean removeFromPreference(String key) {
    	synchronized (editor) {
    		editor.remove(key);
    		return editor.commit();
		}
    }
	
	/**
	 * 在创建应用程序类时创建preferences文件
	 */
	@Override
	public void onCreate() {
		super.onCreate();		

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sp.edit();
		
		Res.init(this);
	}

}
