/*
 * Lets the owner withdraw money to a bound card. initView shows the card number and the balance
 * from the extras, and sets the top block to two fifths of the screen height. A click checks the
 * typed amount against the balance from the "account" extra. When it fits, the click posts
 * owner_id and the amount as typed, and a success reply shows a toast and closes the screen.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.ReqUtils;
import com.calsatix.homer.util.UrlAddress;

import java.util.HashMap;
import java.util.Map;

public class FinanceWithdrawActivity extends BaseActivity implements
		OnClickListener {
	private Activity activity;

	private View relativeView;
	private TextView accountETxt,accountNoTxt, balanceTxt;
	private EditText accountEdit;
	private Button withdrawBtn;
	private String accountNo,account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_activity);
		activity = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {

		relativeView = findViewById(R.id.view_relative);
		accountETxt = (TextView)findViewById(R.id.txt_account_e);
		accountNoTxt = (TextView)findViewById(R.id.txt_account_no);
		accountEdit = (EditText) findViewById(R.id.edit_account);
		withdrawBtn = (Button) findViewById(R.id.btn_withdraw);
		balanceTxt = (TextView)findViewById(R.id.txt_balance);
	}

	@Override
	protected void initView() {
		accountNo = getIntent().getStringExtra("accountNo");
		account = getIntent().getStringExtra("account");
		// The balance text is the raw extra with the yuan sign in front, so it appears exactly as
		// passed, without formatting.
		balanceTxt.setText("￥"+account);
        accountNoTxt.setText(accountNo);
		withdrawBtn.setOnClickListener(this);
		WindowManager window = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
		int height = window.getDefaultDisplay().getHeight();
		// Integer division runs first: a height of 1920 gives 1920 / 5 = 384, times 2 = 768
		// pixels. The width of 0 is ignored for the "height" type.
		setView(relativeView, 0, (height / 5) * 2, "height");
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			CommonUtils.closeProgressDialog(activity);
			if (msg.what == 1) {
				Toast.makeText(activity, "提现成功!", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_withdraw:
			Map<String, Object> paraMap = new HashMap<String, Object>();
			if("".equals(accountEdit.getText().toString())){
				Toast.makeText(activity, "请输入提现金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// Amounts are compared as doubles, and an amount equal to the balance is allowed. With
			// a balance of 100.5, 100.5 passes and 100.51 is refused. Text that is no number, such
			// as ".", prompts the user like an empty amount.
			Double withdrawMoney;
			try {
				withdrawMoney = Double.parseDouble(accountEdit.getText().toString());
			} catch (NumberFormatException e) {
				Toast.makeText(activity, "请输入提现金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// The balance is parsed from the same "account" extra that is shown, so it must be
			// numeric text for the check to run.
			Double accountA = Double.parseDouble(account);
			if(withdrawMoney > accountA){
				Toast.makeText(activity, "可提现的金额不可大于"+account, Toast.LENGTH_SHORT).show();
			}else{
			paraMap.put("owner_id",PreferenceManager.getDefaultSharedPreferences(activity).getString("ownerId", ""));
			// The typed text is sent, not the parsed double, so "50.00" goes out exactly as
			// entered.
			paraMap.put("withdraw_money", accountEdit.getText().toString());
			ReqUtils.getInstance().doNetwork(activity,UrlAddress.REQ_BANK_WITHDRAW, UrlAddress.POST_TYPE, paraMap, handler);
			CommonUtils.openProgressDialog(activity);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the width, the height or both on the view's layout params, depending on type. Any type
	 * other than "width" or "height" sets both. The cast requires the view to sit inside a
	 * LinearLayout.
	 */
	private void setView(View view, int width, int height, String type) {
		android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) view
				.getLayoutParams(); // 取控件当前的布局参数
		if ("width".equals(type)) {
			linearParams.width = width;
		} else if ("height".equals(type)) {
			linearParams.height = height;
		} else {
			linearParams.width = width;
			linearParams.height = height;
		}
		view.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
	}
}
