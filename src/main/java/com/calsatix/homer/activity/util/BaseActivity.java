package com.calsatix.homer.activity.util;

import android.app.Activity;

/**
 * 所有界面的基类：子类在 setContentView 之后先查找控件，再初始化界面
 */
public abstract class BaseActivity extends Activity {

	/**
	 * 加载组件
	 */
	protected abstract void findViewById();

	/**
	 * 页面加载后逻辑处理
	 */
	protected abstract void initView();
}
