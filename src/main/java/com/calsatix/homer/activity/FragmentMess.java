/*
 * Shows the user's profile page with the portrait, the bank-card binding state and the
 * identity-card upload state; taps lead to the detail, settings, bank-binding and picture screens.
 * onCreateView inflates the layout and wires the listeners, and onActivityCreated caches the host
 * activity, which onClick and onStart rely on. Each onStart reloads the portrait from the bitmap
 * held in CommonUtils and reads the binding and upload flags from the default SharedPreferences.
 * As a result, changes made in other screens show when the user comes back.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatix.homer.R;
import com.calsatix.homer.util.CommonUtils;

import java.io.ByteArrayOutputStream;

public class FragmentMess extends Fragment implements View.OnClickListener {

	private View view;
	private Activity activity;
	private View setView;
	private View portraitView;
	private View bankCardView;
	private ImageView portraitImg;
	private TextView bankTypeView;
	/**
	 * Static, so it always points at the view from the most recently created instance.
	 */
	public static TextView nomaView;
	private String account_no;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_message, container, false);
		findViewById();
		initView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
	}

	protected void findViewById() {

		setView = view.findViewById(R.id.view_set);
		portraitView = view.findViewById(R.id.view_portrait);
		bankCardView = view.findViewById(R.id.view_bank_card);
		portraitImg = (ImageView) view.findViewById(R.id.img_portrait);
		bankTypeView = (TextView) view.findViewById(R.id.view_bank_type);
		nomaView = (TextView) view.findViewById(R.id.view_noma);

	}

	protected void initView() {
		portraitView.setOnClickListener(this);
		setView.setOnClickListener(this);
		bankCardView.setOnClickListener(this);
		nomaView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_portrait:
			activity.startActivity(new Intent(activity,
					MessageDetailActivity.class));
			break;
		case R.id.view_bank_card:
			// Opens the binding screen with type "2" and the stored account name, account number
			// and bank name. Any preference that is missing is sent as an empty string.
			Intent intent = new Intent(activity, FinanceBindingActivity.class);
			intent.putExtra("type", "2");
			intent.putExtra("account", PreferenceManager
					.getDefaultSharedPreferences(activity).getString(
							"account_name", ""));
			intent.putExtra("accountNo", PreferenceManager
					.getDefaultSharedPreferences(activity).getString(
							"account_no", ""));
			intent.putExtra("bankName", PreferenceManager
					.getDefaultSharedPreferences(activity).getString(
							"bank_name", ""));
			activity.startActivity(intent);
			break;
		case R.id.view_set:
			activity.startActivity(new Intent(activity, MessageSetActivity.class));
			break;
		case R.id.view_noma:
			CommonUtils
					.goToThePicture(activity, "FragmentMessage");
			break;
		default:
			break;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		getPortrait();
		// An empty account number means no card is bound; any non-empty value counts as bound and
		// turns the label blue.
		account_no = PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("account_no", "");
		if (!"".equals(account_no)) {
			bankTypeView.setText("已绑定");
			bankTypeView.setTextColor(getResources().getColor(R.color.blue_btn));
		} else {
			bankTypeView.setText("未绑定");
			bankTypeView.setTextColor(getResources().getColor(R.color.black));
		}
		
		String identi_card = PreferenceManager
				.getDefaultSharedPreferences(activity).getString(
						"identi_card", "");
		// In the same way, the identity card counts as uploaded whenever its stored value is
		// non-empty.
		if ("".equals(identi_card)) {
			nomaView.setText("未上传");
			nomaView.setTextColor(getResources()
					.getColor(R.color.black));
		} else {
			nomaView.setText("已上传");
			nomaView.setTextColor(getResources().getColor(R.color.blue_btn));
		}
	}

	private void getPortrait() {
		// Falls back to the launcher icon when no portrait bitmap is held, so the image is set
		// again on every onStart.
		if (CommonUtils.bm != null) {
			
			portraitImg.setImageBitmap(CommonUtils.bm);
		} else {
			portraitImg.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.ic_launcher));
		}
	}

	/**
	 * Encodes the bitmap as PNG into a byte array. PNG is lossless, so the quality value of 100
	 * does not change the output.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);// 参数100表示不压缩
		return baos.toByteArray();
	}
}
