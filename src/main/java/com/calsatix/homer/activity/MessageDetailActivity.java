/*
 * Shows the user's name and mobile number from saved preferences and links to the name-editing and
 * password-reset screens. Values are loaded in onResume rather than onCreate, so a change made on
 * another screen appears on return.
 */
package com.calsatix.homer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;

/**
 * 个人资料：姓名、手机号，可改姓名、重设密码
 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView nameView;
	private TextView mobileTxt;
	private View resetView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail_activity);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		nameView = (TextView) findViewById(R.id.view_name);
		mobileTxt = (TextView) findViewById(R.id.txt_mobile);
		resetView = findViewById(R.id.view_reset);
	}

	@Override
	protected void initView() {
		nameView.setOnClickListener(this);
		resetView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 修改姓名返回后显示新姓名
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Missing values show as empty text.
		nameView.setText(sp.getString("name", ""));
		mobileTxt.setText(sp.getString("mobile", ""));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.view_name) {
			// The current text is passed on to the next screen. Any view other than the name row
			// opens password reset.
			startActivity(new Intent(this, MessageUpdateActivity.class).putExtra("name", nameView.getText().toString()));
		} else {
			startActivity(new Intent(this, MessageRePassActivity.class).putExtra("mobile", mobileTxt.getText().toString()));
		}
	}
}
