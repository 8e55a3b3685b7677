/*
 * Builds the home grid of shortcut buttons and sends each tap to the matching activity.
 * onCreateView inflates the layout, then findViewById fills the button fields, setBack sizes six
 * of them from the screen dimensions, and initView registers this fragment as their click
 * listener. That order matters because setBack and initView read the fields that findViewById
 * sets. onClick switches on the tapped view's id and either starts an activity or shows a short
 * toast.
 */
package com.calsatix.homer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsatix.homer.R;

public class FragmentMain extends Fragment implements View.OnClickListener {

	private View houseManBtn;
	private View contractManBtn;
	private View financeManBtn;
	private View reasourceManBtn;
	private View contactWriteBtn;
	private View noticeBtn;
	private View houseLookBtn;
	private View addBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);

		findViewById(rootView);
		setBack();// 设置控件大小
		initView();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Works out one cell size from the default display in raw pixels. The width minus a 15-pixel
	 * gap is halved for two columns, and the height minus 200 pixels of spacing is split across
	 * three rows. For a 1080×1920 screen this gives 532 by 573. Only the six grid buttons are
	 * resized; addBtn and noticeBtn keep their layout sizes.
	 */
	private void setBack() {
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();

		// 屏幕宽度减去间距后除以2
		int viewWidth = (width - 15) / 2;

		// 屏幕高度减去各间距后除以3
		int viewHeight = (height - 45 - 45 - 45 - 45 - 20) / 3;
		setView(houseManBtn, viewWidth, viewHeight, "");
		setView(contractManBtn, viewWidth, viewHeight, "");
		setView(financeManBtn, viewWidth, viewHeight, "");
		setView(reasourceManBtn, viewWidth, viewHeight, "");
		setView(houseLookBtn, viewWidth, viewHeight, "");
		setView(contactWriteBtn, viewWidth, viewHeight, "");
	}

	// 动态设置控件宽度或高度
	private void setView(View view, int width, int height, String demension) {
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		if ("width".equals(demension)) {
			linearParams.width = width;
		} else if ("height".equals(demension)) {
			linearParams.height = height;
		} else {
			linearParams.width = width;
			linearParams.height = height;
		}
		view.setLayoutParams(linearParams);

	}

	/**
	 * Must run before setBack and initView, which dereference these fields.
	 */
	protected void findViewById(View rootView) {
		houseManBtn = rootView.findViewById(R.id.btn_man_house);
		contractManBtn = rootView.findViewById(R.id.btn_man_contract);
		financeManBtn = rootView.findViewById(R.id.btn_man_finance);
		reasourceManBtn = rootView.findViewById(R.id.btn_man_reasource);
		houseLookBtn = rootView.findViewById(R.id.btn_look_house);
		contactWriteBtn = rootView.findViewById(R.id.btn_write_contact);
		addBtn = rootView.findViewById(R.id.btn_add);
		noticeBtn = rootView.findViewById(R.id.btn_notice);
	}

	protected void initView() {

		houseManBtn.setOnClickListener(this);
		contractManBtn.setOnClickListener(this);
		reasourceManBtn.setOnClickListener(this);
		financeManBtn.setOnClickListener(this);
		contactWriteBtn.setOnClickListener(this);
		houseLookBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		noticeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Two of the ids show a toast instead of opening a screen, and unmatched ids do nothing.
		switch (v.getId()) {
		case R.id.btn_man_house: // 房屋管理

			startActivity(new Intent(getActivity(), HouseManagerActivity.class));
			break;
		case R.id.btn_man_contract: // 合同管理
			startActivity(new Intent(getActivity(),
					ContactManagerActivity.class));
			break;
		case R.id.btn_man_finance: // 财务管理
			startActivity(new Intent(getActivity(), FinanceManActivity.class));
			break;

		case R.id.btn_look_house: // 小区看房
			Toast.makeText(getActivity(), "此功能暂不开放，敬请期待！",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_man_reasource:// 生活缴费
			startActivity(new Intent(getActivity(), HydroActivity.class));
			break;
		case R.id.btn_write_contact:
			Toast.makeText(getActivity(), "此功能暂不开放，敬请期待！",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_add:
			startActivity(new Intent(getActivity(), HouseAddSeActivity.class));
			break;
		case R.id.btn_notice:
			startActivity(new Intent(getActivity(), NoticeListActivity.class));
			break;
		default:
			break;
		}
	}
}
