/*
 * Shows one contract fetched from the server. initView requests the details for the id passed in
 * the intent, and the handler fills the text views when the reply arrives. Name, phone, house and
 * dates are read through ContactBean. The three fees are read straight from the raw map and given
 * their units.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.bean.ContactBean;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.ReqUtils;
import com.calsatix.homer.util.UrlAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * 合同详情
 */
public class ContactDetailActivity extends BaseActivity {
	private Activity activity;
	private TextView nameTxt, mobileTxt, houseTxt, startTxt, endTxt, rateTariffTxt, rateWaterTxt, manageTxt;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The reply's data.contract_detail object holds every shown field. It is kept as a
				// map so the fee keys can be read directly.
				Map<String, Object> map = (Map<String, Object>) ((Map<String, Object>) CommonUtils.gsonToMap(msg.obj)
						.get("data")).get("contract_detail");
				ContactBean bean = new ContactBean(map, 1);
				nameTxt.setText(bean.getCusName());
				mobileTxt.setText(bean.getCusMobile());
				houseTxt.setText(bean.getHouseName());
				startTxt.setText(bean.getConBeginTime());
				endTxt.setText(bean.getConEndTime());
				// Fees are printed as received, followed by the unit. A missing key prints "null",
				// because string concatenation renders null that way. A value Gson parsed as a
				// number shows with a decimal, e.g. 1.0元/度.
				rateTariffTxt.setText(map.get("tariff_rate") + "元/度");
				rateWaterTxt.setText(map.get("water_rate") + "元/吨");
				manageTxt.setText(map.get("manage_fee") + "元/月");
			} else {
				// On failure only the toast appears, and every field stays empty.
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail_activity);
		activity = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		nameTxt = (TextView) findViewById(R.id.txt_con_name);
		mobileTxt = (TextView) findViewById(R.id.txt_con_mobile);
		houseTxt = (TextView) findViewById(R.id.txt_house);
		startTxt = (TextView) findViewById(R.id.txt_date_start);
		endTxt = (TextView) findViewById(R.id.txt_date_end);
		rateTariffTxt = (TextView) findViewById(R.id.txt_rate_tariff);
		rateWaterTxt = (TextView) findViewById(R.id.txt_rate_water);
		manageTxt = (TextView) findViewById(R.id.txt_fee_manage);
	}

	@Override
	protected void initView() {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		// The contract id comes from the "id" extra. If the extra is missing, null is passed on.
		paraMap.put("con_id", getIntent().getStringExtra("id"));
		ReqUtils.getInstance().doNetwork(activity, UrlAddress.REQ_CONTACT_DETAIL, UrlAddress.GET_TYPE, paraMap, handler);
	}
}
