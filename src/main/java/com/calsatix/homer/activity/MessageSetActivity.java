/*
 * Settings screen linking to feedback and about screens, dialling a support number, offering an
 * upgrade and logging out. The version row compares a version number stored in preferences with
 * the installed version code and, if the stored one is higher, starts CheckVesionService through
 * upgradeBtnListener. The fields version, versionName and downloadUrl are filled on each version
 * tap and read later by that listener.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.application.BaseApplication;
import com.calsatix.homer.service.CheckVesionService;
import com.calsatix.homer.util.CommonUtils;

/**
 * @String 设置
 * 
 */
public class MessageSetActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;

	private View aboutView;
	private View feedView;
	private View canclView;
	private TextView vesionTxt;
	private TextView mobileView;
	/**
	 * Written by the version tap in onClick and read by upgradeBtnListener, so the upgrade always
	 * uses the values from the last tap.
	 */
	String version = "";
	String versionName = "";
	String downloadUrl = "";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_set_activity);
		activity = this;
		findViewById();
		initView();
	}

	/**
	 * 加载组件
	 */
	protected void findViewById() {

		aboutView = findViewById(R.id.view_about);
		feedView = findViewById(R.id.view_feed);
		canclView = findViewById(R.id.view_cancl);
		vesionTxt = (TextView) findViewById(R.id.txt_vesion);
		mobileView = (TextView) findViewById(R.id.view_mobile);
	}

	/**
	 * 页面加载后逻辑处理
	 */
	protected void initView() {

		aboutView.setOnClickListener(this);
		feedView.setOnClickListener(this);
		canclView.setOnClickListener(this);
		mobileView.setOnClickListener(this);
		vesionTxt.setOnClickListener(this);
		// Shows the installed version name, and tapping it starts the version check in onClick.
		vesionTxt.setText(CommonUtils.getCurrentVerName(activity));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_feed:
			startActivity(new Intent(activity, MessageFeedActivity.class));
			break;
		case R.id.view_about:
			startActivity(new Intent(activity, MessageAboutActivity.class));
			break;
		case R.id.view_mobile:

			// Asks first, using the number currently shown in mobileView; dialBtnListener runs
			// only on the positive button.
			CommonUtils.showPromptDialog(activity, "确定拨打电话" + mobileView.getText().toString() + "?", "拨打", dialBtnListener, null);

			break;
		case R.id.txt_vesion:

			version = PreferenceManager.getDefaultSharedPreferences(activity).getString("versionNo", "");
			versionName = PreferenceManager.getDefaultSharedPreferences(activity).getString("versionName", "");
			downloadUrl= PreferenceManager.getDefaultSharedPreferences(activity).getString("downloadUrl", "");
			// No version stored yet (the check at start has not answered): nothing newer to offer.
			int newVersion = "".equals(version) ? 0 : Integer.parseInt(version);
			int nowVersion = CommonUtils.getCurrentVerCode(activity);
			// Example: a stored "12" against an installed code of 10 shows the dialog, while an
			// equal or lower number does nothing.
			if (newVersion > nowVersion) {
				CommonUtils.showPromptDialog(activity, "有新版本("+versionName+")升级", "去升级", upgradeBtnListener, null);
			}
			break;
		case R.id.view_cancl:
			// Logout clears the stored owner id, mobile and name before opening the login screen.
			BaseApplication.removeFromPreference("ownerId");
			BaseApplication.removeFromPreference("mobile");
			BaseApplication.removeFromPreference("name");
			startActivity(new Intent(activity, LoginActivity.class));
			// Also closes the main screen through its static activity field, so both screens
			// finish and the login screen is left.
			MainActivity.activity.finish();
			finish();
			break;
		default:
			break;
		}
	}

	CommonUtils.PromptDialogPositiveOnClickListener dialBtnListener = new CommonUtils.PromptDialogPositiveOnClickListener() {

		@Override
		public void onClick(View v) {
			// ACTION_DIAL opens the dialler with the number filled in and does not place the call
			// itself.
			Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileView.getText().toString()));
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		}
	};

	CommonUtils.PromptDialogPositiveOnClickListener upgradeBtnListener = new CommonUtils.PromptDialogPositiveOnClickListener() {

		@Override
		public void onClick(View v) {
			// The notification manager is stored in a static CommonUtils field before the service
			// starts, and the service receives the download URL and version name from the last
			// version tap.
			CommonUtils.mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(activity, CheckVesionService.class);
			intent.putExtra("appFileName", "");
			intent.putExtra("downloadPath",downloadUrl);
			intent.putExtra("newvesion",versionName);
			activity.startService(intent);
		}
	};

}
