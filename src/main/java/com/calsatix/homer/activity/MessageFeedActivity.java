/*
 * Sends free-text feedback along with the saved owner id, and closes once the server accepts it.
 * onClick posts the request and shows a progress dialog. The handler closes the dialog, then
 * either thanks the user and finishes, or shows the error and keeps the text for another try.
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
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.ReqUtils;
import com.calsatix.homer.util.UrlAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class MessageFeedActivity extends BaseActivity implements View.OnClickListener {
	private Activity activity;
	private EditText feedbackEdit;
	private View submitBtn;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonUtils.closeProgressDialog(activity);
			if (msg.what == 1) {
				Toast.makeText(activity, "反馈已提交", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_feed_activity);
		activity = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		feedbackEdit = (EditText) findViewById(R.id.edit_feedback);
		submitBtn = findViewById(R.id.btn_submit);
	}

	@Override
	protected void initView() {
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		// An empty owner id is sent when none has been saved.
		paraMap.put("owner_id", PreferenceManager.getDefaultSharedPreferences(activity).getString("ownerId", ""));
		// The text is sent as typed. This screen does no blank check, so empty content is posted
		// as an empty value.
		paraMap.put("content", feedbackEdit.getText().toString());
		ReqUtils.getInstance().doNetwork(activity, UrlAddress.REQ_OWNER_FEEDBACK, UrlAddress.POST_TYPE, paraMap, handler);
		CommonUtils.openProgressDialog(activity);
	}
}
