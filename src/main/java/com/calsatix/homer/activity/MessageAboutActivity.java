/*
 * Static about page. It only sets its layout, so the view-lookup and setup steps required by the
 * base class are empty.
 */
package com.calsatix.homer.activity;

import android.os.Bundle;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;

/**
 * 关于我们
 */
public class MessageAboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_about_activity);
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void initView() {
	}
}
