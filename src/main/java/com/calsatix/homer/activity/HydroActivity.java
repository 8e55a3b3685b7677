/*
 * Collects water and electricity meter readings for one rented house. A touch on the village field
 * opens CommuSelectActivity. Its result triggers a house-list request, and the list reply is
 * turned by houseToHydroBean into a building, floor and room tree held in hydroBean. The three
 * cascading spinners walk that tree, and their selection listeners keep num, floor and houseId in
 * step with what is displayed. The commit button sends each non-empty reading for houseId as its
 * own request. Spinners stay blocked by the touch listener until the first non-empty house list
 * arrives.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.bean.HouseBean;
import com.calsatix.homer.bean.HydroBean;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.ReqUtils;
import com.calsatix.homer.util.UrlAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 水电读数录入界面
 * 
 */
public class HydroActivity extends BaseActivity {
	/**
	 * Context used by the handlers and inner listeners for toasts, dialogs, inflation and starting
	 * activities.
	 */
	private Activity activity;
	private EditText commuEdit;
	private EditText waterEdit;
	private EditText electricEdit;

	private Spinner numSpinner;
	private Spinner floorSpinner;
	private Spinner noSpinner;
	private Button commitBtn;

	private HouseAdapter numAdapter = new HouseAdapter(); // 楼号适配器
	private HouseAdapter floorAdapter = new HouseAdapter(); // 楼层适配器
	private HouseAdapter noAdapter = new HouseAdapter(); // 房号适配器
	private MyOnClickListener myOnClickListener = new MyOnClickListener();
	/**
	 * Installed on the spinners before any houses are loaded. Because it consumes every touch, a
	 * spinner cannot open and only shows a hint; the list handler removes it once data exists.
	 */
	private MyOnTouchListener myOnTouchListener = new MyOnTouchListener(); // 触摸监听

	// spinner的监听
	private MyOnItemSelectedListener myOnItemSelectedListener1 = new MyOnItemSelectedListener(
			1);
	private MyOnItemSelectedListener myOnItemSelectedListener2 = new MyOnItemSelectedListener(
			2);
	private MyOnItemSelectedListener myOnItemSelectedListener3 = new MyOnItemSelectedListener(
			3);

	private HydroBean hydroBean; // 房屋信息的树形结构
	/**
	 * num and floor are the selected indexes into the hydroBean tree at the building and floor
	 * levels; the floor and room listeners read them to reach the right subtree.
	 */
	private int num = 0;
	private int floor = 0;
	private int no = 0;
	
	private String vilId="";
	/**
	 * Empty means no house is resolved, and commit refuses to send in that case. It is reset on
	 * every house-list reply that carries a list, and set to the value of the selected room node.
	 */
	private  String houseId="";
	
	/**
	 * Lets commit tell "no village picked yet" apart from "village picked but it has no usable
	 * houses", since houseId is empty in both cases.
	 */
	boolean villageChosen = false;

	/**
	 * Handles the electricity submit reply: the progress dialog close is requested on any reply,
	 * and only what == 1 counts as success. When both readings are sent, each handler makes its
	 * own close call.
	 */
	private Handler electricHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonUtils.closeProgressDialog(activity);
			if(1==msg.what){
				Toast.makeText(activity, "电费写入成功！",Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(activity, "电费写入失败，请重新再试！",Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Same pattern as electricHandler, for the water reading sent with resource_type "1".
	 */
	private Handler waterHandler = new Handler() {
		public void handleMessage(Message msg) {
			CommonUtils.closeProgressDialog(activity);
			super.handleMessage(msg);
			if(1==msg.what){
				Toast.makeText(activity, "水费写入成功！",Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(activity, "水费写入失败，请重新再试！",Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Receives the house-list reply, parsed as data.house_list. If that list is absent it returns
	 * early, so the previous tree, spinner data and houseId are all left as they were.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> dataMap = CommonUtils.gsonToMap(msg.obj);
			Map<String, Object> map = (Map<String, Object>) dataMap.get("data");
			List<Map<String, Object>> list = (List<Map<String, Object>>) map
					.get("house_list");
			if (list == null)
				return;
			List<HouseBean> houses = new ArrayList<HouseBean>();
			// Keeps only houses whose status, read as text, is not "2". Order is preserved, which
			// fixes the order of buildings, floors and rooms in the tree.
			for (Map<String, Object> treeMap : list) {
				// 跳过状态为2的房屋
				if (!"2".equals(String.valueOf(treeMap.get("status")))) {
					houses.add(new HouseBean(treeMap, 1));
				}
			}
			houseId = "";
			// With no houses the three adapters are emptied, the touch blockers stay on, and
			// houseId stays empty so commit reports that the village has no houses.
			if (houses.size() == 0) { // 没有已租房源：清空选择
				numAdapter.setData(new ArrayList<HydroBean>());
				floorAdapter.setData(new ArrayList<HydroBean>());
				noAdapter.setData(new ArrayList<HydroBean>());
				return;
			}
			// Unblocks the spinners so they can open now that there is data to show.
			numSpinner.setOnTouchListener(null);
			floorSpinner.setOnTouchListener(null);
			noSpinner.setOnTouchListener(null);
			// 树形结构的楼号
			hydroBean = houseToHydroBean(houses);
			// 先选回第一项再换数据，显示的与选中的房屋一致
			numSpinner.setSelection(0);
			floorSpinner.setSelection(0);
			noSpinner.setSelection(0);
			// Resets the indexes to match the selections just forced back to 0.
			num = 0;
			floor = 0;
			// Defaults houseId to building 0, floor 0, room 0, so a commit without touching the
			// spinners targets the house that is displayed.
			houseId = hydroBean.getValueForList(0).getValueForList(0).getValueForList(0).getValue();
			// 设置楼号的数据，并设置spinner的监听
			numAdapter.setData(hydroBean.getValueList());
			// Listeners are attached only after hydroBean is built, because they dereference it on
			// every selection.
			numSpinner.setOnItemSelectedListener(myOnItemSelectedListener1);
			// 设置楼层的数据，并设置spinner的监听
			floorAdapter.setData(hydroBean.getValueForList(0).getValueList());
			floorSpinner.setOnItemSelectedListener(myOnItemSelectedListener2);
			// 设置房号的数据，并设置spinner的监听
			noAdapter.setData(hydroBean.getValueForList(0).getValueForList(0)
					.getValueList());
			noSpinner.setOnItemSelectedListener(myOnItemSelectedListener3);

		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hydro_activity);
		this.activity = this;
		this.findViewById();
		// Views must be bound before initView wires adapters and listeners to them.
		this.initView();
	}

	@Override
	protected void findViewById() {
		commuEdit = (EditText) findViewById(R.id.edit_commu);
		waterEdit = (EditText) findViewById(R.id.edit_water);
		electricEdit = (EditText) findViewById(R.id.edit_electric);
		numSpinner = (Spinner) findViewById(R.id.spinner_num);
		floorSpinner = (Spinner) findViewById(R.id.spinner_floor);
		noSpinner = (Spinner) findViewById(R.id.spinner_no);
		commitBtn = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	protected void initView() {
		// The adapters start empty and stay empty until the first house list arrives.
		numSpinner.setAdapter(numAdapter);
		floorSpinner.setAdapter(floorAdapter);
		noSpinner.setAdapter(noAdapter);
		
		commuEdit.setOnTouchListener(myOnTouchListener);
		commitBtn.setOnClickListener(myOnClickListener);
		
		numSpinner.setOnTouchListener(myOnTouchListener);
		floorSpinner.setOnTouchListener(myOnTouchListener);
		noSpinner.setOnTouchListener(myOnTouchListener);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the village picker's reply is handled (request code 1 with result code 1). It must
		// carry "id" and "name" extras.
		if (resultCode == 1)// 小区结果
		{
			if (1 == requestCode) {
				villageChosen = true;
				vilId = data.getStringExtra("id");
				commuEdit.setText(data.getStringExtra("name"));
				Map<String, Object> paraMap = new HashMap<String, Object>();
				// The owner id comes from the "ownerId" preference stored by LoginActivity at
				// login, or "" if none is stored.
				paraMap.put("user_id", PreferenceManager
						.getDefaultSharedPreferences(activity).getString(
								"ownerId", ""));
				paraMap.put("village_id", vilId);
				paraMap.put("is_paging", "2");
				ReqUtils.getInstance().doNetwork(activity,
						UrlAddress.REQ_HOUSE_LIST, UrlAddress.GET_TYPE,
						paraMap, handler);

			}
		}
	}

	/**
	 * 树形适配器
	 * 
	 * 
	 */
	private class HouseAdapter extends BaseAdapter {
		/**
		 * Never null after construction. setData swaps the list reference rather than copying it.
		 */
		List<HydroBean> sList;

		public HouseAdapter() {
			sList = new ArrayList();
		}

		public HouseAdapter(List<HydroBean> sList) {
			this.sList = sList;
		}

		public void setData(List<HydroBean> sList) {
			this.sList = sList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return sList.size();
		}

		@Override
		public Object getItem(int position) {
			return sList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Holder holder = new Holder();

			// A fresh row is inflated on every call, and the row shows the node's getId() text.
			convertView = inflater.inflate(R.layout.common_adapter, null);
			holder.txt = (TextView) convertView.findViewById(R.id.text);
			holder.txt.setText(sList.get(position).getId());
			return convertView;
		}

		private class Holder {
			TextView txt;
		}

	}

	/**
	 * 单击监听类
	 * 
	 * 
	 */
	private class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_commit:
				// The order of the checks matters: missing village first, then a village with no
				// house, then at least one reading.
				if ("".equals(houseId)&&!villageChosen) {// 判断小区是否选择
					Toast.makeText(activity, "请选择小区，房屋信息",Toast.LENGTH_SHORT).show();
					break;
				}
				if ("".equals(houseId)&&villageChosen) {// 判断小区是否有房源
					Toast.makeText(activity, "该小区没有已租房源",Toast.LENGTH_SHORT).show();
					break;
				}
				// 两个都没有输入水电信息
				if ("".equals(electricEdit.getText().toString())
						&& "".equals(waterEdit.getText().toString())) {
					Toast.makeText(activity, "请输入水电信息",Toast.LENGTH_SHORT).show();
					break;
				}
				boolean requested = false;
				// Each non-empty reading is sent as raw text in a separate GET. Electricity uses
				// resource_type "2" and replies to electricHandler. For example, with water "123"
				// and electricity empty, only one request is made, with resource_type "1".
				if (!"".equals(electricEdit.getText().toString())) {
					Map<String, Object> paraMap = new HashMap<String, Object>();
					paraMap.put("house_id",houseId );
					paraMap.put("record", electricEdit.getText().toString());
					paraMap.put("resource_type", "2");
					ReqUtils.getInstance().doNetwork(activity,
							UrlAddress.REQ_RESOURCE_ADD, UrlAddress.GET_TYPE,
							paraMap, electricHandler);
					requested = true;
				}
				if (!"".equals(waterEdit.getText().toString())) {
					Map<String, Object> paraMap = new HashMap<String, Object>();
					paraMap.put("house_id", houseId);
					paraMap.put("record", waterEdit.getText().toString());
					paraMap.put("resource_type", "1");
					ReqUtils.getInstance().doNetwork(activity,
							UrlAddress.REQ_RESOURCE_ADD, UrlAddress.GET_TYPE,
							paraMap, waterHandler);
					requested = true;
				}
				if (requested) {
					// The dialog is opened after the requests are queued, and the handlers ask to
					// close it when replies arrive.
					CommonUtils.openProgressDialog(activity);
				}
				break;
			}
		}

	}

	/**
	 * 触摸监听封装类
	 * 
	 * 
	 */
	private class MyOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN triggers an action, but returning true consumes every event. The
			// village field therefore never takes focus and only opens the picker, and a blocked
			// spinner never opens.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (v.getId()) {
				case R.id.edit_commu:
					activity.startActivityForResult(new Intent(activity,
							CommuSelectActivity.class), 1);
					break;
				case R.id.spinner_num:
					Toast.makeText(activity, "请选择小区", Toast.LENGTH_SHORT).show();
					break;
				case R.id.spinner_floor:
					Toast.makeText(activity, "请选择栋数", Toast.LENGTH_SHORT).show();
					break;
				case R.id.spinner_no:
					Toast.makeText(activity, "请选择楼层", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			return true;
		}

	}

	/**
	 * 选择控件的封装
	 * 
	 * 
	 */
	private class MyOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		/**
		 * Tree level this listener drives: 1 building, 2 floor, 3 room.
		 */
		int grade = 0;

		private MyOnItemSelectedListener(int i) {
			grade = i;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Picking building 2, for example, resets the lower spinners to 0, loads building 2's
			// floors and the rooms of its floor 0, then sets num = 2, floor = 0 and houseId to the
			// value of room 0 on that floor.
			switch (grade) {
			case 1:
				floorSpinner.setSelection(0);
				noSpinner.setSelection(0);
				floorAdapter.setData(hydroBean.getValueForList(position)
						.getValueList());
				noAdapter.setData(hydroBean.getValueForList(position)
						.getValueForList(0).getValueList());
				num = position;
				floor = 0;
				houseId = hydroBean.getValueForList(num).getValueForList(0).getValueForList(0).getValue();
				break;
			case 2:
				noSpinner.setSelection(0);
				// Uses num left by the building listener. The room list becomes the chosen floor's
				// rooms, and houseId moves to its first room.
				noAdapter.setData(hydroBean.getValueForList(num)
						.getValueForList(position).getValueList());
				floor = position;
				houseId = hydroBean.getValueForList(num).getValueForList(floor).getValueForList(0).getValue();
				break;
			case 3:

				// Resolves the final house from the stored num and floor plus this position.
				houseId = hydroBean.getValueForList(num).getValueForList(floor)
						.getValueForList(position).getValue();
				no = position;
				break;
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * 将房屋列表转化为房屋选择树
	 */
	private HydroBean houseToHydroBean(List<HouseBean> houses) {
		// Groups houses by getHouseNum, then getFloor, then getHouseNo, reusing a child node when
		// searchValueForList finds its key. Only room leaves carry the house id as their value. If
		// two houses share all three keys, the first is kept and the later one is dropped. For
		// example, houses (1,2,201), (1,2,202) and (3,1,101) give buildings [1,3]: building 1 has
		// floor 2 with rooms [201,202], and building 3 has floor 1 with room [101].
		HydroBean hydroBean = new HydroBean();
		for (int i = 0; i < houses.size(); i++) {
			HydroBean son1 = hydroBean.searchValueForList(houses.get(i)
					.getHouseNum());
			if (son1 == null) {
				son1 = new HydroBean(houses.get(i).getHouseNum(), "", "1");
				hydroBean.addSon(son1);
			}
			HydroBean son2 = son1
					.searchValueForList(houses.get(i).getFloor());
			if (son2 == null) {
				son2 = new HydroBean(houses.get(i).getFloor(), "", "2");
				son1.addSon(son2);
			}
			HydroBean son3 = son2.searchValueForList(houses.get(i)
					.getHouseNo());
			if (son3 == null) {
				son3 = new HydroBean(houses.get(i).getHouseNo(), houses.get(i)
						.getId(), "3");
				son2.addSon(son3);
			}
		}
		return hydroBean;
	}
}
