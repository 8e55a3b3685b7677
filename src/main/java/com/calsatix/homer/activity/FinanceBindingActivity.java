/*
 * Binds a bank card to the owner. The user enters an account name, a card number and a bank name,
 * and submitting sends all three with owner_id in one request. While the card number is typed, its
 * length decides whether a bank name is looked up and filled in. A success reply stores the three
 * values in preferences. The type extra read in initView then decides whether to go on to the
 * withdraw screen or just close.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.application.BaseApplication;
import com.calsatix.homer.util.Brank;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.ReqUtils;
import com.calsatix.homer.util.UrlAddress;

import java.util.HashMap;
import java.util.Map;

public class FinanceBindingActivity extends BaseActivity implements OnClickListener,TextWatcher{
	private Activity activity;
	private Button submitBtn;
	private EditText accountNameEdit,bankNoEdit, bankEdit;
	private String accountNo,account,bankName,type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_bind_activity);
		activity = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		accountNameEdit = (EditText)findViewById(R.id.edit_bank_name);
		bankNoEdit = (EditText)findViewById(R.id.edit_bank_no);
		bankEdit = (EditText)findViewById(R.id.edit_bank);
		submitBtn = (Button)findViewById(R.id.btn_submit);
	}

	@Override
	protected void initView() {
		bankNoEdit.addTextChangedListener(this);
		submitBtn.setOnClickListener(this);
		// Type "2" pre-fills the fields from the extras. Type "1" leaves them empty but keeps
		// account, which is passed on after a successful bind.
		type = getIntent().getStringExtra("type");
		account = getIntent().getStringExtra("account");
		accountNo= getIntent().getStringExtra("accountNo");
		bankName = getIntent().getStringExtra("bankName");
		if("2".equals(type)){
			bankNoEdit.setText(accountNo);
			bankEdit.setText(bankName);
			accountNameEdit.setText(account);
		}
	}
	
	private Handler handler = new	Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			CommonUtils.closeProgressDialog(activity);
			if(msg.what == 1){
				// The card is read from the fields when the reply arrives, then stored under
				// "account_no", "account_name" and "bank_name"; the number is passed on.
				accountNo = bankNoEdit.getText().toString();
				Toast.makeText(activity, "绑定成功！", Toast.LENGTH_SHORT).show();
				BaseApplication.writeToPreference("account_no", accountNo);
				BaseApplication.writeToPreference("account_name", accountNameEdit.getText().toString());
				BaseApplication.writeToPreference("bank_name", bankEdit.getText().toString());
                // Type "1" continues to FinanceWithdrawActivity with the new card number and the
                // account extra received at start, then finishes so that Back does not return
                // here. Any type other than "1" or "2" keeps this screen open.
                if("1".equals(type)){
                	Intent intent = new Intent(activity,FinanceWithdrawActivity.class);
                	intent.putExtra("accountNo", accountNo);
                	intent.putExtra("account", account);
                	activity.startActivity(intent);
                	finish();
                }else if("2".equals(type)){
                	finish();
                }
			}else{
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// The values are read from the fields at click time and sent as typed.
			Map<String, Object> paraMap = new HashMap<String, Object>();
			paraMap.put("owner_id",PreferenceManager.getDefaultSharedPreferences(activity).getString("ownerId", ""));
			paraMap.put("bank_name",bankEdit.getText().toString());
			paraMap.put("account_no",bankNoEdit.getText().toString());
			paraMap.put("account_name", accountNameEdit.getText().toString());
			ReqUtils.getInstance().doNetwork(activity, UrlAddress.REQ_BANK_BINDING, UrlAddress.GET_TYPE, paraMap, handler);
			CommonUtils.openProgressDialog(activity);
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Lengths from 16 to 19 inclusive look up a bank. For example, 17 characters trigger a
		// lookup, while 15 or 20 clear the bank field, because the else branch covers every other
		// length.
		if (s.toString().length() >= 16&&s.toString().length() <= 19) {
			
			String name=Brank.getNameOfBank(s.toString());
			// An empty name from Brank.getNameOfBank leaves the bank field as it was. Otherwise
			// the name is cut just after the first "银行". With no such word, indexOf gives -1, so
			// only the first character is kept.
			if(!"".equals(name)){
			bankEdit.setText(name.substring(0, name.indexOf("银行")+2));
			}
			} else if (s.toString().length() < 16||s.toString().length() > 19) {
			bankEdit.setText("");
			}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
