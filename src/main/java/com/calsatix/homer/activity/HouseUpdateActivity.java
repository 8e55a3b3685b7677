/*
 * Serves as the form for both adding and editing a house, switched by whether a "houseId" extra is
 * present. initView fills the four spinners. In edit mode it also copies every field from the
 * intent and derives the rent type from the room type. rentType then decides whether the room-type
 * row is shown and required. onClick validates the text fields and spinners, then posts all fields
 * to one endpoint, adding house_id only when editing, and shows a progress dialog that the handler
 * closes. On success an edit reopens the detail page, while an add simply closes.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.ReqUtils;
import com.calsatix.homer.util.UrlAddress;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 房源表单：没有 houseId 时添加房源，有则修改该房源
 */
public class HouseUpdateActivity extends BaseActivity implements View.OnClickListener {
	private Activity activity;
	private EditText communityEdit, addressEdit, acreageEdit, haoEdit, louEdit, dongEdit, accountEdit, remarkEdit;
	private Spinner householdSp, orientationSp, payTypeSp, roomTypeSp;
	private View roomView;
	private View submitBtn;
	/**
	 * Null in add mode. When set, submit sends house_id and success reopens the detail page.
	 */
	private String houseId;
	/** 整租为2，合租为1 */
	private String rentType;
	/**
	 * The first entry is a prompt, not a choice. Position 0 is rejected on submit, and positions 1
	 * to 3 are sent as payType.
	 */
	private String[] payTypeList = {"付款类型","押一付一","押一付二","押二付一"};
	/**
	 * Same prompt-first layout. For shared rent, position 1 to 4 is sent as houseType, e.g. 3 for
	 * 隔断.
	 */
	private String[] roomTypeList = {"出租房间","主卧","次卧","隔断","床位"};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closed for both outcomes, so a failed submit leaves the form editable.
			CommonUtils.closeProgressDialog(activity);
			if (msg.what == 1) {
				Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
				if (houseId != null) {
					// 重新打开详情页，显示修改后的信息
					Intent intent = new Intent(activity, HouseDetailActivity.class);
					intent.putExtra("id", houseId);
					intent.putExtra("status", "2");
					// CLEAR_TOP closes the screens above an existing detail page, so the reopened
					// page shows the saved changes.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();
			} else {
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_add_activity);
		activity = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		communityEdit = (EditText) findViewById(R.id.edit_community);
		addressEdit = (EditText) findViewById(R.id.edit_address);
		householdSp = (Spinner) findViewById(R.id.spin_household);
		acreageEdit = (EditText) findViewById(R.id.edit_acreage);
		haoEdit = (EditText) findViewById(R.id.edit_hao);
		louEdit = (EditText) findViewById(R.id.edit_lou);
		dongEdit = (EditText) findViewById(R.id.edit_dong);
		orientationSp = (Spinner) findViewById(R.id.spin_orientation);
		accountEdit = (EditText) findViewById(R.id.edit_account);
		payTypeSp = (Spinner) findViewById(R.id.spin_pay_type);
		roomView = findViewById(R.id.view_room);
		roomTypeSp = (Spinner) findViewById(R.id.spin_room_type);
		remarkEdit = (EditText) findViewById(R.id.edit_remark);
		submitBtn = findViewById(R.id.btn_submit);
	}

	@Override
	protected void initView() {
		// The orientation array is kept in a variable because orientation, unlike the other
		// spinners, is sent and matched by its text rather than its position.
		String[] orientations = getResources().getStringArray(R.array.orientation);
		setAdapter(householdSp, getResources().getStringArray(R.array.household));
		setAdapter(orientationSp, orientations);
		setAdapter(payTypeSp, payTypeList);
		setAdapter(roomTypeSp, roomTypeList);
		submitBtn.setOnClickListener(this);

		Intent intent = getIntent();
		houseId = intent.getStringExtra("houseId");
		// In add mode rentType comes from the chooser screen. In edit mode it is replaced just
		// below.
		rentType = intent.getStringExtra("rentType");
		if (houseId != null) {
			// 详情页传来的房间类型为空表示整租
			String houseType = intent.getStringExtra("houseType");
			// Example: houseType "" gives rentType "2" (whole). houseType "3" gives "1" (shared)
			// and later selects position 3, 隔断.
			rentType = "".equals(houseType) ? "2" : "1";
			communityEdit.setText(intent.getStringExtra("community"));
			addressEdit.setText(intent.getStringExtra("address"));
			acreageEdit.setText(intent.getStringExtra("acreage"));
			// Edit fields map to keys as follows: dongEdit to houseNum, louEdit to Floor on the
			// way in and floor on submit, haoEdit to houseInfo.
			dongEdit.setText(intent.getStringExtra("houseNum"));
			louEdit.setText(intent.getStringExtra("Floor"));
			haoEdit.setText(intent.getStringExtra("houseInfo"));
			accountEdit.setText(intent.getStringExtra("account"));
			remarkEdit.setText(intent.getStringExtra("remark"));
			// household and payType arrive as spinner positions, the same numbers onClick sends,
			// so they select the item directly.
			householdSp.setSelection(Integer.parseInt(intent.getStringExtra("household")));
			// Orientation arrives as text, and indexOf finds its position. Text not in the array
			// gives -1, which falls back to the prompt at 0. Submit then rejects the form until an
			// orientation is chosen.
			orientationSp.setSelection(Math.max(0, Arrays.asList(orientations).indexOf(intent.getStringExtra("orientation"))));
			payTypeSp.setSelection(Integer.parseInt(intent.getStringExtra("payType")));
			if ("1".equals(rentType)) {
				roomTypeSp.setSelection(Integer.parseInt(houseType));
			}
		}
		// Runs in both modes once rentType is final. Whole rent hides the room-type row.
		roomView.setVisibility("1".equals(rentType) ? View.VISIBLE : View.GONE);
	}

	/**
	 * The closed spinner shows its item with spinner_checked_text, and the open list uses
	 * common_spin_adapter.
	 */
	private void setAdapter(Spinner spinner, String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_checked_text, items);
		adapter.setDropDownViewResource(R.layout.common_spin_adapter);
		spinner.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Remark is optional. All other text fields must be non-blank.
		if (!CommonUtils.checkFilled(activity, communityEdit, addressEdit, acreageEdit, dongEdit, louEdit, haoEdit,
				accountEdit)) {
			return;
		}
		// Room type is only required for shared rent, which matches the row's visibility set in
		// initView.
		Spinner[] spinners = "1".equals(rentType) ? new Spinner[] {householdSp, orientationSp, payTypeSp, roomTypeSp}
				: new Spinner[] {householdSp, orientationSp, payTypeSp};
		for (Spinner spinner : spinners) {
			if (spinner.getSelectedItemPosition() == 0) {
				// At position 0 the selected item is the prompt text, so the toast reads e.g.
				// 请选择付款类型.
				Toast.makeText(activity, "请选择" + spinner.getSelectedItem(), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("user_id", PreferenceManager.getDefaultSharedPreferences(activity).getString("ownerId", ""));
		// house_id is only included when editing. Adding and editing otherwise send the same
		// fields to the same address.
		if (houseId != null) {
			paraMap.put("house_id", houseId);
		}
		paraMap.put("house_type", rentType);
		paraMap.put("community", communityEdit.getText().toString());
		paraMap.put("address", addressEdit.getText().toString());
		paraMap.put("acreage", acreageEdit.getText().toString());
		paraMap.put("houseNum", dongEdit.getText().toString());
		paraMap.put("floor", louEdit.getText().toString());
		paraMap.put("houseInfo", haoEdit.getText().toString());
		paraMap.put("account", accountEdit.getText().toString());
		paraMap.put("household", String.valueOf(householdSp.getSelectedItemPosition()));
		paraMap.put("orientation", orientationSp.getSelectedItem().toString());
		paraMap.put("payType", String.valueOf(payTypeSp.getSelectedItemPosition()));
		// Whole rent sends an empty houseType. initView reads that back as whole rent when the
		// page is reopened for editing.
		paraMap.put("houseType", "1".equals(rentType) ? String.valueOf(roomTypeSp.getSelectedItemPosition()) : "");
		paraMap.put("remark", remarkEdit.getText().toString());
		ReqUtils.getInstance().doNetwork(activity, UrlAddress.REQ_HOUSE_ADD, UrlAddress.POST_TYPE, paraMap, handler);
		CommonUtils.openProgressDialog(activity);
	}
}
