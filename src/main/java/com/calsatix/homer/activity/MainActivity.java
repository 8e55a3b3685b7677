/*
 * Hosts the two main tabs in one container. The radio group swaps between a home fragment and a
 * personal fragment, both created once and reused. It also starts the update check on launch and
 * stores itself in a static field so another screen can close it.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.calsatix.homer.R;
import com.calsatix.homer.util.UpdateApp;

/**
 * 主界面：首页与我的两个标签
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	/** 退出登录时由设置页关闭 */
	public static Activity activity;

	private Fragment fragmentMain;
	private Fragment fragmentMess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		activity = this;
		fragmentMain = new FragmentMain();
		fragmentMess = new FragmentMess();
		((RadioGroup) findViewById(R.id.radioGroup)).setOnCheckedChangeListener(this);
		show(fragmentMain);
		new UpdateApp(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than the personal tab shows the home fragment.
		show(checkedId == R.id.radio_my_mess ? fragmentMess : fragmentMain);
	}

	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.view_main, fragment).commit();
	}
}
