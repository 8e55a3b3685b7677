/*
 * Shows the notice list layout and does nothing else.
 */
package com.calsatix.homer.activity;

import android.os.Bundle;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;

/**
 * @String 通知公告
 * 
 */
public class NoticeListActivity extends BaseActivity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list_activity);
	}

	/**
	 * Left empty, and onCreate here never calls this hook or initView.
	 */
	@Override
	protected void findViewById() {
	}

	@Override
	protected void initView() {
	}

}
