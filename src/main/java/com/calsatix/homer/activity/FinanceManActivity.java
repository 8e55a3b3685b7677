/*
 * Shows the owner's income, outcome and withdrawable totals, and starts a withdrawal. Each onStart
 * sends a money request, so the totals reload whenever the screen returns to view, for example
 * after a withdrawal. The withdraw button checks the shown withdrawable amount, then asks for the
 * bank account info. If no card number comes back, that reply sends the user to
 * FinanceBindingActivity with type "1"; otherwise it goes straight to FinanceWithdrawActivity.
 * Both routes pass the shown amount as "account".
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.ReqUtils;
import com.calsatix.homer.util.UrlAddress;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class FinanceManActivity extends BaseActivity implements OnClickListener{
    private Activity activity = null;
    private TextView incomeTxt,expendTxt,withdrawTxt;
    private Button withdrawBtn,toDetailBtn;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_man_activity);
		activity = this;
		findViewById();
		initView();
	}
    

	@Override
	protected void findViewById() {
		expendTxt = (TextView)findViewById(R.id.txt_expend);
		incomeTxt = (TextView)findViewById(R.id.txt_income);
		withdrawTxt = (TextView)findViewById(R.id.txt_withdraw);
		withdrawBtn = (Button)findViewById(R.id.btn_withdraw);
		toDetailBtn = (Button)findViewById(R.id.btn_to_detail);
	}
	@Override
	protected void initView() {
		withdrawBtn.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only owner_id from default shared preferences is sent. finAccountHandler closes the
		// progress dialog on either outcome.
		Map<String, Object> paraMap = new HashMap<String, Object>();
		 paraMap.put("owner_id",PreferenceManager.getDefaultSharedPreferences(activity).getString("ownerId", ""));
		 ReqUtils.getInstance().doNetwork(activity,UrlAddress.REQ_FINACE_ACCOUNT_MONEY, UrlAddress.GET_TYPE,paraMap, finAccountHandler);
		 CommonUtils.openProgressDialog(activity);
	}
    private Handler finAccountHandler = new Handler(){
    	@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		// The dialog is closed before branching, so it also goes away on error replies.
    		CommonUtils.closeProgressDialog(activity);
    		if(msg.what == 1){
    			// Expects data.account_money to be a map. Each value is shown through
    			// String.valueOf, so a missing key appears as "null".
    			Map<String,Object> countMap = (Map<String, Object>) ((Map<String,Object>)CommonUtils.gsonToMap(msg.obj).get("data")).get("account_money");
    			incomeTxt.setText(String.valueOf(countMap.get("all_income")));
    			expendTxt.setText(String.valueOf(countMap.get("all_outcome")));
    			withdrawTxt.setText(String.valueOf(countMap.get("withdraw_cash")));
    		}else{
    			Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
    		}
    	};
    };
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_withdraw:
			// The check uses the displayed withdrawable text, so it reflects the last reply. A
			// value of "0" or "-5", or no amount yet, only shows a toast and sends no request.
			BigDecimal withdrawAccount = BigDecimal.ZERO;
			try {
				withdrawAccount = new BigDecimal(withdrawTxt.getText().toString());
			} catch (NumberFormatException e) {
				// 还没有取到可提现金额
			}
			if(withdrawAccount.doubleValue() <= 0){
			   Toast.makeText(activity, "无可提金额", Toast.LENGTH_SHORT).show();
			}else{
			  Map<String, Object> paraMap = new HashMap<String, Object>();
			   paraMap.put("owner_id",PreferenceManager.getDefaultSharedPreferences(activity).getString("ownerId", ""));
			   // The account info reply, not this click, decides which screen opens next.
			   ReqUtils.getInstance().doNetwork(activity,UrlAddress.REQ_BANK_ACCOUNT_INFO, UrlAddress.GET_TYPE,paraMap, accountInfoHandler);
			   CommonUtils.openProgressDialog(activity);
			}
			break;

		default:
			break;
		}
	}
	
	private Handler accountInfoHandler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			CommonUtils.closeProgressDialog(activity);
			if(msg.what == 1){
				// The casts assume data holds an account_info map. account_no is read from that
				// map and turned into a string.
				String accountNo = String.valueOf(((Map<String,Object>)((Map<String,Object>)CommonUtils.gsonToMap(msg.obj).get("data")).get("account_info")).get("account_no"));
				// String.valueOf turns a missing account number into "null"
				if("".equals(accountNo)||accountNo == null||"null".equals(accountNo)){
					Intent intent = new Intent(activity, FinanceBindingActivity.class);
					intent.putExtra("type", "1");
					intent.putExtra("accountNo", accountNo);
					// The amount passed on is the withdrawable text as shown now.
					// FinanceBindingActivity forwards it to the withdraw screen after binding.
					intent.putExtra("account", withdrawTxt.getText().toString());
				    activity.startActivity(intent);
				}else{
					Intent intent = new Intent(activity, FinanceWithdrawActivity.class);
	            	// FinanceWithdrawActivity shows accountNo and uses account as the upper limit
	            	// for the amount typed.
	            	intent.putExtra("accountNo", accountNo);
	            	intent.putExtra("account", withdrawTxt.getText().toString());
	            	activity.startActivity(intent);
				}

			}else{
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		};
	};
}
