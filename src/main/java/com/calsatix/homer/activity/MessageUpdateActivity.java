/*
 * Lets the owner edit their display name and sends it with the stored owner id. The submit button
 * sends the request and opens a progress dialog, and the handler closes it. On success the handler
 * saves the new name to preferences and finishes the screen, otherwise it shows the error text.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.application.BaseApplication;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.ReqUtils;
import com.calsatix.homer.util.UrlAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * @String 修改信息
 * 
 */
public class MessageUpdateActivity extends BaseActivity implements View.OnClickListener {
	private Activity activity;

	private EditText nameEdit;

	private View submitBtn;
	/**
	 * what 1 means success, and any other value is shown through msg.obj.toString(), so error
	 * replies must carry a non-null obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonUtils.closeProgressDialog(activity);
			if (msg.what == 1) {
				Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
				// Saves the field text as it is when the reply arrives, so edits made while
				// waiting are saved too.
				BaseApplication.writeToPreference("name",nameEdit.getText().toString());
				finish();
			} else
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_update_activity);
		activity = this;
		findViewById();
		initView();
	}

	/**
	 * 加载组件
	 */
	protected void findViewById() {
		nameEdit = (EditText) findViewById(R.id.edit_name);
		submitBtn = findViewById(R.id.btn_submit);

	}

	/**
	 * 页面加载后逻辑处理
	 */
	protected void initView() {

		// Pre-fills the current name from the "name" extra, and a missing extra leaves the field
		// empty.
		String name = getIntent().getStringExtra("name");
		nameEdit.setText(name);

		submitBtn.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			Map<String, Object> paraMap = new HashMap<String, Object>();
			// The owner id comes from preferences, and an empty string is sent when none is
			// stored.
			paraMap.put("owner_id", PreferenceManager.getDefaultSharedPreferences(activity).getString("ownerId", ""));
			paraMap.put("name", nameEdit.getText().toString());
			ReqUtils.getInstance().doNetwork(activity, UrlAddress.REQ_OWNER_UPDATE, UrlAddress.GET_TYPE, paraMap, handler);
			CommonUtils.openProgressDialog(activity);
			break;
		default:
			break;
		}
	}

}
