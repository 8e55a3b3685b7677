/*
 * Asks whether the new house is rented whole or shared, opens the house form with that choice, and
 * closes itself so that going back from the form skips this step.
 */
package com.calsatix.homer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;

/**
 * 添加房源第一步：选择整租或合租
 */
public class HouseAddSeActivity extends BaseActivity implements View.OnClickListener {

	private View zhengView;
	private View heView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_add_se_activity);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		zhengView = findViewById(R.id.view_rent_zheng);
		heView = findViewById(R.id.view_rent_he);
	}

	@Override
	protected void initView() {
		zhengView.setOnClickListener(this);
		heView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than the whole-rent view counts as shared rent.
		Intent intent = new Intent(this, HouseUpdateActivity.class);
		// 整租为2，合租为1，与房源列表的 house_type 一致
		intent.putExtra("rentType", v.getId() == R.id.view_rent_zheng ? "2" : "1");
		startActivity(intent);
		finish();
	}
}
