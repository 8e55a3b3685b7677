/*
 * Splash screen that shows a fixed image, then after SPLASH_DISPLAY_LENGHT milliseconds opens the
 * login or the main screen and closes itself. The choice rests on the ownerId preference: an
 * absent or empty value leads to LoginActivity, and any other value leads to MainActivity. The
 * delayed step is posted on handler, which onDestroy clears.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;

/**
 * 启动页面
 * 
 * 
 */
public class StartActivity extends BaseActivity {

	private ImageView imageView;
	private Activity activity;
	/**
	 * Delay in milliseconds, so 2000 keeps the image up for about two seconds.
	 */
	private int SPLASH_DISPLAY_LENGHT = 2000; // 延迟
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		activity = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		imageView = (ImageView) findViewById(R.id.start);
	}

	@Override
	protected void initView() {
		imageView.setImageResource(R.drawable.start_page);
		// Runs on the main thread after the delay. Each branch finishes the splash, so Back does
		// not return to it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
				String owner = mSharedPreferences.getString("ownerId","");
				if("".equals(owner)){
					Intent mainIntent = new Intent(activity,LoginActivity.class);
					activity.startActivity(mainIntent);
					activity.finish();
				}else{
					Intent mainIntent = new Intent(activity,MainActivity.class);
					activity.startActivity(mainIntent);
					activity.finish();
				}
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	/** Leaving the splash (Back) drops the pending move to the next page. */
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
