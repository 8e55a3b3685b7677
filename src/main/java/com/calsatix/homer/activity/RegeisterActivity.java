/*
 * Registration screen that checks a mobile number, asks the server for an SMS code, then posts the
 * mobile, password and code to register. Both buttons share one click listener. Server replies
 * come back as Messages, to comHandler for registration or to captchaHandler for the code request.
 * Once a code is sent, startTimer schedules a once-a-second TimerTask that posts what==99 to
 * captchaHandler. Each tick counts the button label down from intervalTime; the last one
 * re-enables the button and calls stopTimer. onDestroy also calls stopTimer, so no ticks arrive
 * after the screen closes.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
 * 注册页面
 *
 */
public class RegeisterActivity extends BaseActivity {

	/**
	 * Set to this in onCreate and used as the Context for every toast, dialog and request made by
	 * the handlers and the listener.
	 */
	private Activity activity;
	private EditText mobileEdit,
					validationEdit,
					passwordREdit,
					passwordAgainEdit,
					emailEdit,
					nameEdit;
	private TextView timerTxt;
	private Button captchaGetBtn,
					regeisterBtn;
	private CheckBox checkboxView;
	
	/**
	 * The timer and its task exist only while a countdown runs. stopTimer nulls both so that
	 * startTimer builds new ones, because a cancelled Timer or an already scheduled TimerTask
	 * cannot be scheduled again.
	 */
	private Timer timer;
    private TimerTask task;
    private boolean captchaGet;
    /**
     * Seconds left in the countdown shown on the code button; startTimer resets it to intervalTime
     * and each what==99 tick lowers it.
     */
    private int time;
    /**
     * Length of the resend wait in seconds, and also the first number shown on the button right
     * after a code is sent.
     */
    private static final int intervalTime=60;
    
	private MyOnClickListener myOnClickListener = new MyOnClickListener();

	/*----------------------------------------请求处理模块------------------------------------*/

	private Handler comHandler = new Handler() {
		// A what of 1 means registration succeeded: a toast is shown and the screen closes back to
		// its caller. Any other what shows msg.obj as the error text, so failure messages are
		// expected to carry an object.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {				
				Toast.makeText(activity,"注册成功", Toast.LENGTH_SHORT).show();
				finish();
				} else {
				Toast.makeText(activity, msg.obj.toString(),	Toast.LENGTH_SHORT).show();
			}
		}
	};

	/*----------------------------------------请求处理模块------------------------------------*/
	
	/**
	 * 验证码获取
	 */
	protected Handler captchaHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// This runs for every message, including the per-second ticks, so the progress dialog
			// opened by the code click is closed whatever the outcome.
			CommonUtils.closeProgressDialog(activity);//关闭获取的对话框
			if( msg.what == 1 )
			{
				captchaGet=true;
               /*-------获取验证码成功---告诉用户---按钮变灰——加入时间--------*/
				Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();					
               // The label starts at the full intervalTime here because the first tick only
               // arrives one second after startTimer schedules it.
               captchaGetBtn.setText(intervalTime+getResources().getString(
                       R.string.captcha_write));
               captchaGetBtn.setEnabled(false);//变灰
               startTimer();
				/*-------获取验证码成功-----告诉用户-------*/
			}
			else if(msg.what == 99)
			{

				// Worked count: startTimer sets time to 60, and ticks lower it to 59, 58 and so on
				// down to 1. The tick after that comes about 60 seconds after the code was sent;
				// it restores the button and stops the timer.
				if(time==1){
                    captchaGetBtn.setEnabled(true);
                    captchaGetBtn.setText(getResources().getString(R.string.get_captcha));
                    stopTimer();
                }else{
                    time--;
                    captchaGetBtn.setText(time+getResources().getString(R.string.captcha_write));
                }
			}
			else
			{
				// Any other what is a failed code request, and msg.obj holds the text to show.
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
			

		}
	};

	/**
	 * 点击事件监听
	 * 
	 */
	private class MyOnClickListener implements View.OnClickListener {

		/**
		 * Both buttons share this listener, and the view id picks the branch.
		 */
		@Override
        public void onClick(View v) {
			
			Matcher m = null;
			Pattern p;			
			// The pattern accepts a 1, one digit from the class, any digit, then 4 to 8 more
			// digits, so 7 to 11 digits in all. The exact length of 11 is checked separately
			// below.
			p = Pattern.compile("^(1[3|4|5|7|8][0-9])\\d{4,8}$");
				
			switch (v.getId()) {
			case R.id.captcha_get:// 点击获取验证码
				//----------------验证手机号-----------------
				String mobileStr=mobileEdit.getText().toString();
				m=p.matcher(mobileStr);
		        boolean valid=m.matches();
				// The literal 12345678901 passes even when the pattern does not match. Example:
				// 1381234 matches the pattern with 7 digits, so valid is true but the length is
				// not 11. The first two branches then fail and the length toast is shown.
				if ((valid && mobileStr.length()==11) || "12345678901".equals(mobileStr)) {
					Map<String, Object> paraMap = new HashMap<String, Object>();
					paraMap.put("mobile", mobileStr);
					// type is sent as 1 to mark the code as being for registration.
					paraMap.put("type","1");// 注册标识是1
					ReqUtils.getInstance().doNetwork(activity,
							UrlAddress.REQ_VALIDATION,UrlAddress.GET_TYPE, paraMap, captchaHandler);
					// The dialog opens after the request starts and is closed in captchaHandler
					// when the reply arrives.
					CommonUtils.openProgressDialog(activity);
				} else if (!valid) {
					Toast.makeText(activity, "请输入合法的手机号", Toast.LENGTH_SHORT)
							.show();
				} else if (mobileStr.length()!=11) {
					Toast.makeText(activity, "手机号长度不足11位", Toast.LENGTH_SHORT)
					.show();
				}
				break;
			case R.id.btn_regeister:// 点击注册
				/*
				 * 验证手机号 手机验证码 密码是否为空
				 */
				String mobile=mobileEdit.getText().toString();
				String validation=validationEdit.getText().toString();
				String passwordR=passwordREdit.getText().toString();
				String passwordAgain=passwordAgainEdit.getText().toString();					
				m = p.matcher(mobile);
		        // The checks run in this order and stop at the first failure, so each click shows
		        // at most one toast.
		        if ("".equals(mobile)) {
					Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT)
							.show();
				}else if(!m.matches() && !"12345678901".equals(mobile)){
					Toast.makeText(activity, "请输入合法的手机号", Toast.LENGTH_SHORT)
					.show();
				}else if("".equals(validation)){					
					Toast.makeText(activity, "请输入手机验证码", Toast.LENGTH_SHORT)
					.show();
				}else if("".equals(passwordR)){
					Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT)
					.show();
				}else if("".equals(passwordAgain)){
					Toast.makeText(activity, "请确认密码", Toast.LENGTH_SHORT)
					.show();
				}else if(!passwordR.equals(passwordAgain)){
					Toast.makeText(activity, "两次密码不一致", Toast.LENGTH_SHORT)
					.show();
				}else if(!checkboxView.isChecked()){
					Toast.makeText(activity, "请同意住家相关服务条款", Toast.LENGTH_SHORT)
					.show();
				}else{
			/*------注册-----------*/
					Map<String, Object> registerMap = new HashMap<String, Object>();
					// Only the mobile, the password and the SMS code go into the request.
					registerMap.put("mobile", mobile);
					registerMap.put("password",passwordR);
					registerMap.put("sms_verify_code", validation);
					// The reply goes to comHandler, which closes the screen on success.
					ReqUtils.getInstance().doNetwork(activity,
			    			UrlAddress.REQ_REGISTER,UrlAddress.POST_TYPE, registerMap, comHandler);
				}

				
				break;

			default:
				break;
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regeister_activity);
		// activity must be set before any click can arrive, since every click path and handler
		// uses it.
		activity = this;
		// This must run before initView, which attaches listeners to the buttons looked up here.
		findViewById();
		initView();


	}

	@Override
	protected void findViewById() {
		mobileEdit=(EditText)findViewById(R.id.edit_mobile);
		validationEdit=(EditText)findViewById(R.id.edit_validation);
		passwordREdit=(EditText)findViewById(R.id.edit_password_r);
		passwordAgainEdit=(EditText)findViewById(R.id.edit_password_again);
		emailEdit=(EditText)findViewById(R.id.edit_email);
		nameEdit=(EditText)findViewById(R.id.edit_name);
		captchaGetBtn=(Button)findViewById(R.id.captcha_get);
		timerTxt=(TextView)findViewById(R.id.timer);
		regeisterBtn=(Button)findViewById(R.id.btn_regeister);
		checkboxView=(CheckBox)findViewById(R.id.view_checkbox);
	}

	@Override
	protected void initView() {
		captchaGetBtn.setOnClickListener(myOnClickListener);
		regeisterBtn.setOnClickListener(myOnClickListener);
		// captchaGet starts false and becomes true once a code is reported as sent.
		captchaGet=false;
			
	}

	
	/**
	 * 开启计时器
	 */
	private void startTimer() {
		/*---------开启计时器，验证码不能立即点击---------*/
        if (timer == null) {
            // A timer is created only if none exists. After stopTimer both fields are null, so
            // each countdown gets a new Timer and a new task.
            timer = new Timer();
        }
        if (task == null) {
            // The task runs on the Timer's own thread, so it only posts what==99. captchaHandler
            // then changes the button on the thread that created the handler.
            task = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 99;					
                    captchaHandler.sendMessage(message);
                }
            };
        }
        time=intervalTime;
        if (timer != null && task != null) {
            // The first tick comes after one second, then one every second until stopTimer cancels
            // it.
            timer.schedule(task, 1000,1000);
        }
    }
	
	/**
	 * 停止计时器
	 */
    private void stopTimer(){
    	// Cancelling the Timer ends its thread, and nulling the fields lets the next startTimer
    	// schedule again.
    	if (timer != null){	            
            timer.cancel();
            timer=null;
        }
        if (task!= null) {
            task.cancel();
            task=null;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped before the activity goes away, so no further ticks reach
        // captchaHandler and touch the button of a closed screen.
        stopTimer();
        super.onDestroy();
    }

}
