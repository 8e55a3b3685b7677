/*
 * Collects a new rental contract for one house and posts it to the server. The house id, and
 * optionally a default management fee and deposit, come from the launching intent. onClick checks
 * the required fields, builds the request from the form and the saved owner id, then shows a
 * blocking progress dialog. The handler closes that dialog and either shows the error and keeps
 * the form open, or finishes with result 1. A caller that did not start this screen for a result
 * is sent back to the contract list instead.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.content.Intent;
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
 * 新建合同
 */
public class ContactAddActivity extends BaseActivity implements View.OnClickListener {
	private Activity activity;
	private EditText nameEdit, mobileEdit, startEdit, endEdit, rateTariffEdit, rateWaterEdit, orgTariffEdit,
			orgWaterEdit, manageEdit, remarkEdit;
	private View submitBtn;
	/**
	 * The house this contract belongs to. It is read from the "id" extra in initView and sent as
	 * house_id.
	 */
	private String houseId;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed for both outcomes, so a failed request leaves the form usable
			// for another try.
			CommonUtils.closeProgressDialog(activity);
			if (msg.what == 1) {
				Toast.makeText(activity, "合同添加成功", Toast.LENGTH_SHORT).show();
				// getCallingActivity is null when the screen was opened with startActivity rather
				// than for a result. Only then is the contract list opened, and CLEAR_TOP closes
				// any screens above an existing instance of it.
				if (getCallingActivity() == null) {
					// 从房源列表进入：回到重新加载的合同列表
					Intent intent = new Intent(activity, ContactManagerActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				// Result 1 is set in both cases. It has no effect when no caller is waiting for a
				// result.
				setResult(1);
				finish();
			} else {
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_add_activity);
		activity = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		nameEdit = (EditText) findViewById(R.id.edit_con_name);
		mobileEdit = (EditText) findViewById(R.id.edit_con_mobile);
		startEdit = (EditText) findViewById(R.id.edit_date_start);
		endEdit = (EditText) findViewById(R.id.edit_date_end);
		rateTariffEdit = (EditText) findViewById(R.id.edit_rate_tariff);
		rateWaterEdit = (EditText) findViewById(R.id.edit_rate_water);
		orgTariffEdit = (EditText) findViewById(R.id.edit_org_tariff);
		orgWaterEdit = (EditText) findViewById(R.id.edit_org_water);
		manageEdit = (EditText) findViewById(R.id.edit_fee_manage);
		remarkEdit = (EditText) findViewById(R.id.edit_remark);
		submitBtn = findViewById(R.id.btn_next);
	}

	@Override
	protected void initView() {
		houseId = getIntent().getStringExtra("id");
		String manageFee = getIntent().getStringExtra("manageFee");
		// The fee is only filled in as a starting value; the user can still change it before
		// submitting.
		if (manageFee != null) {
			manageEdit.setText(manageFee);
		}
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Remark is left out of this check, so it may be blank.
		if (!CommonUtils.checkFilled(activity, nameEdit, mobileEdit, startEdit, endEdit, rateTariffEdit,
				rateWaterEdit, orgTariffEdit, orgWaterEdit, manageEdit)) {
			return;
		}
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("owner_id", PreferenceManager.getDefaultSharedPreferences(activity).getString("ownerId", ""));
		paraMap.put("house_id", houseId);
		paraMap.put("cus_name", nameEdit.getText().toString());
		paraMap.put("cus_mobile", mobileEdit.getText().toString());
		paraMap.put("con_begin_time", startEdit.getText().toString());
		paraMap.put("con_end_time", endEdit.getText().toString());
		paraMap.put("tariff_rate", rateTariffEdit.getText().toString());
		paraMap.put("water_rate", rateWaterEdit.getText().toString());
		paraMap.put("org_tariff", orgTariffEdit.getText().toString());
		paraMap.put("org_water", orgWaterEdit.getText().toString());
		paraMap.put("manage_fee", manageEdit.getText().toString());
		// The deposit is not on the form. It comes only from the intent, and "0" is used when the
		// extra is absent.
		paraMap.put("con_deposit", getIntent().hasExtra("depositFee") ? getIntent().getStringExtra("depositFee") : "0");
		paraMap.put("remark", remarkEdit.getText().toString());
		ReqUtils.getInstance().doNetwork(activity, UrlAddress.REQ_CONTACT_ADD, UrlAddress.POST_TYPE, paraMap, handler);
		// The dialog cannot be cancelled, so only the handler's closeProgressDialog removes it.
		CommonUtils.openProgressDialog(activity);
	}
}
