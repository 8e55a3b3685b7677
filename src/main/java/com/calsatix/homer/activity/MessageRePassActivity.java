/*
 * Runs the password reset screen, where a phone number gets an SMS code and is then sent with a
 * new password. Tapping the code button checks the number and requests a code, and a success reply
 * starts a 60-second countdown that keeps the button disabled. The countdown runs on a
 * java.util.Timer whose task only posts messages, so all label changes happen in captchaHandler on
 * the main thread. Tapping the submit button checks every field in turn and posts the change
 * request, and comHandler closes the screen when it succeeds.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @String 更改密码
 * 
 */
public class MessageRePassActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set to this in onCreate and used by both handlers and the click code as the Context for
	 * toasts, dialogs and requests.
	 */
	private Activity activity;

	private EditText mobileEdit;
	private EditText validationEdit;
	private EditText passwordREdit;
	private EditText passwordAgainEdit;
	private EditText emailEdit;
	private EditText nameEdit;

	private TextView timerTxt;
	private Timer timer;
	private TimerTask task;

	private Button captchaGetBtn;
	private Button regeisterBtn;

	/**
	 * Receives the reply to the password change request: what 1 means success, and any other value
	 * is shown through msg.obj.toString(), so such replies must carry a non-null obj.
	 */
	private Handler comHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(activity, "密码重设成功!", Toast.LENGTH_SHORT).show();
				finish();
			}
			else
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			
		}

	};
	/**
	 * Countdown length in seconds, also the first number written on the button when the code has
	 * been sent.
	 */
	private static final int intervalTime = 60;
	/**
	 * Shared by two sources: ReqUtils replies to the code request (1 or an error) and the timer
	 * ticks (99), so the progress dialog close also runs on every tick.
	 */
	protected Handler captchaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CommonUtils.closeProgressDialog(activity);
			if (msg.what == 1) {
				captchaGet = true;
				Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
				captchaGetBtn.setText(String.valueOf(intervalTime) + getResources().getString(R.string.captcha_write));
				captchaGetBtn.setEnabled(false);
				startTimer();
			} else if (msg.what == 99) {
				// Trace: startTimer sets time to 60, ticks 1 to 59 lower it to 1 and show 59 down
				// to 1, and tick 60 sees 1, re-enables the button and stops the timer.
				if (time == 1) {
					captchaGetBtn.setEnabled(true);
					captchaGetBtn.setText(getResources().getString(R.string.get_captcha));
					stopTimer();
				} else {
					time--;
					captchaGetBtn.setText(String.valueOf(time) + getResources().getString(R.string.captcha_write));
				}
			} else {
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Seconds left in the countdown, reset by startTimer and changed only inside captchaHandler.
	 */
	private int time;
	private boolean captchaGet;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_re_pass_activity);
		activity = this;
		findViewById();
		initView();
	}

	/**
	 * 加载组件
	 */
	protected void findViewById() {
		mobileEdit = (EditText) findViewById(R.id.edit_mobile);
		validationEdit = (EditText) findViewById(R.id.edit_validation);
		passwordREdit = (EditText) findViewById(R.id.edit_password_r);
		passwordAgainEdit = (EditText) findViewById(R.id.edit_password_again);
		emailEdit = (EditText) findViewById(R.id.edit_email);
		nameEdit = (EditText) findViewById(R.id.edit_name);
		captchaGetBtn = (Button) findViewById(R.id.captcha_get);
		timerTxt = (TextView) findViewById(R.id.timer);
		regeisterBtn = (Button) findViewById(R.id.btn_regeister);

	}

	/**
	 * 页面加载后逻辑处理
	 */
	protected void initView() {
		// A non-empty "mobile" extra fills the field and makes it unfocusable, so it cannot be
		// edited.
		String mobile = getIntent().getStringExtra("mobile");
		if (mobile!=null&&!"".equals(mobile)) {
			mobileEdit.setText(mobile);
			mobileEdit.setFocusable(false);
		}

		captchaGetBtn.setOnClickListener(this);
		regeisterBtn.setOnClickListener(this);
		captchaGet = false;
		// After the extra is applied, the text is replaced by the stored "mobile" preference, or
		// by an empty string when none is stored, while the focus lock stays.
		String mt = PreferenceManager.getDefaultSharedPreferences(activity).getString("mobile", "");
		mobileEdit.setText(mt);

	}

	/**
	 * 开始倒计时显示
	 */
	private void startTimer() {
		// A TimerTask can be scheduled only once, so stopTimer nulls both objects and the next
		// call here builds a fresh pair.
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = 99;
					captchaHandler.sendMessage(message);
				}
			};
		}
		time = intervalTime;
		if (timer != null && task != null) {
			// First tick after one second, then once a second, run on the Timer's own thread,
			// which is why it only sends a message.
			timer.schedule(task, 1000, 1000);
		}
	}

	/**
	 * 停止当前计时器工作
	 */
	private void stopTimer() {
		// Cancels and clears both objects so that the next startTimer begins clean.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so no further messages reach a destroyed screen.
		stopTimer();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Matcher m;
		String mobile;
		// Accepts "1", one bracketed character, a digit and then 4 to 8 digits, so 7 to 11
		// characters, and the length test below narrows this to exactly 11.
		Pattern p = Pattern.compile("^(1[3|4|5|7|8][0-9])\\d{4,8}$");
		switch (v.getId()) {
		case R.id.captcha_get:
			mobile = mobileEdit.getText().toString();
			m = p.matcher(mobile);
			boolean isMatch = m.matches();
			// Example: "13812345678" matches with length 11 and is sent, while "1381234" matches
			// with length 7 and gets the length toast; the literal "12345678901" is accepted
			// without the pattern.
			if ((isMatch && mobile.length() == 11) || "12345678901".equals(mobile)) {
				Map<String, Object> paraMap = new HashMap<String, Object>();
				paraMap.put("mobile", mobile);
				paraMap.put("type", "5");

				// The reply goes to captchaHandler, which closes the progress dialog opened just
				// after.
				ReqUtils.getInstance().doNetwork(activity, UrlAddress.REQ_VALIDATION, UrlAddress.GET_TYPE, paraMap,
						captchaHandler);
				CommonUtils.openProgressDialog(activity);	
			}
			else if(!isMatch)
				Toast.makeText(activity, "请输入合法的手机号", Toast.LENGTH_SHORT).show();
			else if(mobile.length()!=11)
				Toast.makeText(activity, "手机号长度不足11位", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_regeister:
			mobile = mobileEdit.getText().toString();
			String validation = validationEdit.getText().toString();
			String passwordR = passwordREdit.getText().toString();
			String passwordAgain = passwordAgainEdit.getText().toString();
			m = p.matcher(mobile);
			isMatch = m.matches();
			// Checks run in order and only the first failing one is reported; the literal number
			// again passes without the pattern.
			if ("".equals(mobile)) {
				Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (!isMatch && !"12345678901".equals(mobile)) {
				Toast.makeText(activity, "请输入合法的手机号", Toast.LENGTH_SHORT).show();
			} else if ("".equals(validation)) {
				Toast.makeText(activity, "请输入手机验证码", Toast.LENGTH_SHORT).show();
			} else if ("".equals(passwordR)) {
				Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();			} 
			else if ("".equals(passwordAgain)) {
				Toast.makeText(activity, "请确认密码", Toast.LENGTH_SHORT).show();
			} else if (!passwordR.equals(passwordAgain)) {
				Toast.makeText(activity, "两次密码不一致", Toast.LENGTH_SHORT).show();
			} 
			else {
				Map<String, Object> regeisterMap = new HashMap<String, Object>();
				regeisterMap.put("mobile", mobile);
				regeisterMap.put("password", passwordR);
				regeisterMap.put("type", "5");
				regeisterMap.put("sms_verify_code", validation);
				// No progress dialog is shown for this request; comHandler reports the result.
				ReqUtils.getInstance().doNetwork(activity, UrlAddress.REQ_PASS_CHANGE, UrlAddress.POST_TYPE, regeisterMap,
						comHandler);
			}
			break;
		default:
			break;
		}
	}

}
