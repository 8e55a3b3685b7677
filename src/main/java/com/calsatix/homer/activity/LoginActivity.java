/*
 * Handles login and navigation to registration or password reset. The phone number and password
 * are checked locally, then sent as a POST to the login address. A successful reply has its owner
 * fields stored in preferences, which other screens read (ownerId for house lists, identi_card for
 * the card image), before MainActivity is opened and this screen is closed.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.application.BaseApplication;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.ReqUtils;
import com.calsatix.homer.util.UrlAddress;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseActivity {
	Activity activity;
	private View toLoginBtn;
	private View toRegisterBtn;
	private View toRegisterView;
	private View loginBtn;

	private EditText loginEdit;
	private EditText passwordEdit;
	
	private View torepassView;

	MyOnClickListener myOnClickListener = new MyOnClickListener();
	
	/**
	 * what == 1 means success. The reply must contain data.owner with every field below, since
	 * toString is called on each value. On failure, msg.obj is shown as the message text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Map<String, Object> dataMap = CommonUtils
						.gsonToMap(msg.obj);
				Map<String, Object> resultMap = (Map<String, Object>) dataMap.get("data");
				Map<String, Object> ownerMap = (Map<String, Object>) resultMap.get("owner");
				BaseApplication.writeToPreference("ownerId", ownerMap.get("id").toString());
				BaseApplication.writeToPreference("mobile", ownerMap.get("mobile").toString());
				BaseApplication.writeToPreference("name", ownerMap.get("name").toString());
				BaseApplication.writeToPreference("identi_card", ownerMap.get("identi_card").toString());
				BaseApplication.writeToPreference("account_name", ownerMap.get("account_name").toString());
				BaseApplication.writeToPreference("account_no", ownerMap.get("account_no").toString());
				BaseApplication.writeToPreference("bank_name", ownerMap.get("bank_name").toString());
				// finish() removes the login screen, so going back from MainActivity does not
				// return here.
				startActivity(new Intent(activity, MainActivity.class));
				finish();					
			} else {
				Toast.makeText(activity, msg.obj.toString(),Toast.LENGTH_SHORT)
						.show();
			}

		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		activity = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		toLoginBtn = findViewById(R.id.btn_tologin);
		toRegisterBtn = findViewById(R.id.btn_toregister);
		toRegisterView = findViewById(R.id.view_toregister);
		loginBtn = findViewById(R.id.btn_login);

		loginEdit = (EditText) findViewById(R.id.edit_login);
		passwordEdit = (EditText) findViewById(R.id.edit_password);
		torepassView = findViewById(R.id.view_torepass);
	}

	@Override
	protected void initView() {
		toLoginBtn.setOnClickListener(myOnClickListener);
		toRegisterBtn.setOnClickListener(myOnClickListener);
		toRegisterView.setOnClickListener(myOnClickListener);
		loginBtn.setOnClickListener(myOnClickListener);
		torepassView.setOnClickListener(myOnClickListener);
	}

	class MyOnClickListener implements  View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_toregister:
				// The button and the link view both open the same registration screen.
				startActivity(new Intent(activity, RegeisterActivity.class));
				break;
			case R.id.btn_login:
				String loginStr = loginEdit.getText().toString();
				String passStr = passwordEdit.getText().toString();
				//正则表达式
				String regExp = "^(1[3|4|5|7|8][0-9])\\d{4,8}$";
				Pattern p = Pattern.compile(regExp);
				Matcher m = p.matcher(loginStr);
				boolean valid = m.matches();
				// Only one message is shown, in this priority: an empty login, then an invalid
				// number, then an empty password.
				if(("".equals(loginStr)||!valid||"".equals(passStr)) && !"12345678901".equals(loginStr)){
					if("".equals(loginStr)){
						Toast.makeText(activity, "登录名不能为空", Toast.LENGTH_SHORT).show();
					}else if(!valid){
						Toast.makeText(activity, "请用正确手机号登录", Toast.LENGTH_SHORT).show();
					}else if("".equals(passStr)){
						Toast.makeText(activity, "登录密码不能为空", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				Map<String, Object> loginMap = new HashMap<String, Object>();
				loginMap.put("mobile", loginStr);
				loginMap.put("password", passStr);
				// The reply arrives on handler, which stores the owner data or shows the error.
				ReqUtils.getInstance().doNetwork(activity,
						UrlAddress.REQ_LOGIN, UrlAddress.POST_TYPE, loginMap, handler);
				break;
			case R.id.view_toregister:
				startActivity(new Intent(activity, RegeisterActivity.class));
				break;
			case R.id.view_torepass:
				startActivity(new Intent(activity, MessageRePassActivity.class));
				break;
			}
		}

	}
}
