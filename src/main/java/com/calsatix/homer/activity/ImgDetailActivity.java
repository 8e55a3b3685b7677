/*
 * Shows the identity-card image whose path LoginActivity stored under the "identi_card"
 * preference. IMG_IP is prefixed to the stored path, the image is loaded through
 * CommonUtils.getImage with a fallback drawable, and the back view closes the screen.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.UrlAddress;

/**
 * 证件图片查看界面
 * 
 */
public class ImgDetailActivity extends BaseActivity implements   View.OnClickListener{
	private Activity activity;
	private ImageView imgView; 
	private View backView;



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_detail_activity);
		this.activity = this;
		this.findViewById();
		this.initView();
	}

	@Override
	protected void findViewById() {
		imgView = (ImageView) findViewById(R.id.view_img);
		backView = findViewById(R.id.view_back);
		
	}

	@Override
	protected void initView() {
		// Reads the stored path, or an empty string if it was never saved.
		String identi_card = PreferenceManager.getDefaultSharedPreferences(activity).getString("identi_card", "");
		CommonUtils.getImage(UrlAddress.IMG_IP+identi_card,
				imgView,R.drawable.plugin_camera_choose_back,true);
		backView.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_back:
			// Closing the activity returns to whatever screen opened it.
			finish();
			break;

		}
	
	}
}
