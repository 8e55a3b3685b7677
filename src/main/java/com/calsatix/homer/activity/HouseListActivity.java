/*
 * Shows the logged-in owner's houses in a list that three spinners filter by village, rental
 * status and occupancy status. onCreate binds the views, then initView fills the two fixed
 * spinners, asks the server for the owner's villages and asks for the first house list. Each
 * spinner selection stores its position-derived id in a filter field and calls requestList, and
 * the reply reaches handler, which swaps in a new HouseAdapter. The village spinner is only filled
 * once villageHandler gets its reply. Tapping a house row opens ContactAddActivity for that house.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.bean.HouseBean;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.ReqUtils;
import com.calsatix.homer.util.UrlAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseListActivity extends BaseActivity {

	private static final int PAGE_SIZE = 10;

	Activity activity;

	Spinner stTypeSp;

	Spinner vaTypeSp;

	Spinner hireTypeSp;

	ListView houselist;

	View addBtn;

	String[] hireType = new String[] { "出租状态", "出租中", "不出租" };

	String[] stType = new String[] { "入住状态", "未入住", "入住中" };

	/**
	 * The three filter ids share one rule: "0" means no filter, and requestList sends a parameter
	 * only for an id other than "0".
	 */
	String vaTypeId = "0";

	String hireTypeId = "0";

	String stTypeId = "0";

	HouseAdapter houseAdapter = null;
	CommuAdapter commuAdapter = null;

	private MyOnClickListener myOnClickListener = new MyOnClickListener();

	private int page = 0;
	private int totalPage = 0;

	/**
	 * Receives the house-list reply from ReqUtils; msg.what 1 carries the response body in
	 * msg.obj, and any other value carries an error text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1) {
				// The body is read as data.house_list; a missing data object would throw here.
				Map<String, Object> tData = CommonUtils.gsonToMap(msg.obj);
				Map<String, Object> dataMap = (Map<String, Object>) tData.get("data");
				List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap.get("house_list");
				// Each reply builds a fresh adapter, so whichever reply arrives last decides what
				// the list shows.
				houseAdapter = new HouseAdapter(list);
				houselist.setAdapter(houseAdapter);
			} else {
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};
	List<Map<String, String>> stTypeList;
	List<Map<String, String>> vaTypeList;
	List<Map<String, String>> hireTypeList;
	List<Map<String, Object>> villageList = null;
	/**
	 * Receives the village-list reply and builds the village spinner from data.village_list.
	 */
	private Handler villageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1) {
				Map<String, Object> tData = CommonUtils.gsonToMap(msg.obj);
				Map<String, Object> dataMap = (Map<String, Object>) tData.get("data");
				 // Stores the activity-level field, which MyOnItemSelectedListener later reads by
				 // position, not the adapter's own converted copy.
				 villageList = (List<Map<String, Object>>) dataMap.get("village_list");
				commuAdapter = new CommuAdapter(activity, R.layout.spinner_checked_text,villageList, null,1);
				vaTypeSp.setAdapter(commuAdapter);
				// The listener is attached only here, so village selections do nothing until this
				// reply has arrived.
				vaTypeSp.setOnItemSelectedListener(new MyOnItemSelectedListener("commu"));
			} else {
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_man_activity);
		activity = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		houselist = (ListView) findViewById(R.id.list_house);
		addBtn = findViewById(R.id.btn_add);
		vaTypeSp = (Spinner) findViewById(R.id.sp_type_va);
		hireTypeSp = (Spinner) findViewById(R.id.sp_type_hire);
		stTypeSp = (Spinner) findViewById(R.id.sp_type_st);

		// Hides the add button, and nothing in this class registers a click listener on it.
		addBtn.setVisibility(View.GONE);
	}

	@Override
	protected void initView() {
		//设置hireTypeSp  
		CommuAdapter hireAdapter = new CommuAdapter(activity, R.layout.spinner_checked_text,null,hireType,2);
        //简单的设置spinner的item的显示样式   
		hireAdapter.setDropDownViewResource(R.layout.common_spin_adapter);   
		hireTypeSp.setAdapter(hireAdapter);   
		// The selected position itself becomes hireTypeId, so the header entry at position 0
		// yields "0", which means no filter.
		hireTypeSp.setOnItemSelectedListener(new MyOnItemSelectedListener("hireType")); 
		
		//设置stTypeSp  
		CommuAdapter stAdapter = new CommuAdapter(activity, R.layout.spinner_checked_text,null,stType,3);
		stAdapter.setDropDownViewResource(R.layout.common_spin_adapter);   
		stTypeSp.setAdapter(stAdapter); 
		stTypeSp.setOnItemSelectedListener(new MyOnItemSelectedListener("stType")); 
		
		
		// The village request and the requestList call below run independently, so the house list
		// may arrive before the village spinner is filled.
		Map<String, Object> paraMap = new HashMap<String, Object>();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// ownerId falls back to an empty string when it has never been stored, and the request is
		// still sent.
		paraMap.put("user_id",sharedPreferences.getString("ownerId", ""));
		ReqUtils.getInstance().doNetwork(activity, UrlAddress.REQ_VILLAGE_LIST, UrlAddress.GET_TYPE, paraMap, villageHandler); 
		
		
		
		requestList();

	}

	/**
	 * Builds the house-list query from the current filter fields and always sends user_id.
	 */
	private void requestList() {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		paraMap.put("user_id",sharedPreferences.getString("ownerId", ""));
		if(!"0".equals(vaTypeId)) {
			paraMap.put("village_id", vaTypeId);
		}
		
		if(!"0".equals(hireTypeId)) {
			// hireTypeId goes out as "status", e.g. choosing "出租中" at position 1 sends status=1.
			paraMap.put("status", hireTypeId);
		}
		
		if(!"0".equals(stTypeId)) {
			// stTypeId goes out as "hire_status", e.g. choosing "入住中" at position 2 sends
			// hire_status=2.
			paraMap.put("hire_status", stTypeId);
		}
		ReqUtils.getInstance().doNetwork(activity, UrlAddress.REQ_HOUSE_LIST, UrlAddress.GET_TYPE, paraMap, handler);
	}
	 /**
	  * Spinner adapter that keeps its own id/value rows; num selects the source: 1 means server
	  * villages, 2 or 3 means a fixed string array, and any other value gives no rows.
	  */
	 private class CommuAdapter extends ArrayAdapter<String> {
		private List<Map<String, String>> villageList;
		
		private int num = 0;
		public CommuAdapter(Context context, int textViewResourceId,
				List<Map<String, Object>> list,String[] sList,int num) {
			// The base adapter gets no objects, so getCount and getItem are overridden, and
			// ArrayAdapter's closed-spinner view reads its text through the overridden getItem.
			super(context, textViewResourceId);
			this.num = num;
			villageList = new ArrayList<Map<String, String>>();
			if(1 == num) {
				// Village mode always starts with a placeholder row whose id is "0", which shifts
				// every village one position down.
				Map<String, String> md = new HashMap<String, String>();
				md.put("id", "0");
				md.put("value", "选择小区");
				villageList.add(md);
				
				if(list != null) {
					for (Map<String, Object> map : list) {
						Map<String, String> m = new HashMap<String, String>();
						m.put("id",  String.valueOf(map.get("village_id")));
						m.put("value", String.valueOf(map.get("village_name")));
						villageList.add(m);
					}
				}
			} else if(2 == num || 3 == num){
				// Array mode uses each index as the id, so {"出租状态","出租中","不出租"} gives ids 0, 1 and
				// 2.
				if(sList != null) {
					for(int i = 0; i < sList.length ;i++){
						Map<String, String> m = new HashMap<String, String>();
						m.put("id",  String.valueOf(i));
						m.put("value", sList[i]);
						villageList.add(m);
					}
				}
			}
		}
		
		@Override
		public int getCount() {
			return this.villageList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override  
	    public String getItem(int position) {  
	        return villageList.get(position).get("value");  
	    }
 
		@Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {  
        	LayoutInflater mInflater = (LayoutInflater) activity  
      				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
      		Holder holder = new Holder();  
      		View view = mInflater.inflate(R.layout.common_spin_adapter, null);  

      		holder.text_address = (TextView) view.findViewById(R.id.text);

      		holder.text_address.setText(villageList.get(position).get("value"));
      		
            return view;  
        } 
        private class Holder {  
  			public TextView text_address;  
  		}  
    }
	/**
	 * List adapter that converts each raw house map into a HouseBean when it is built.
	 */
	class HouseAdapter extends BaseAdapter {
		
		List<HouseBean> houseList = null;
		
		public HouseAdapter(List<Map<String, Object>> list){
			houseList = new ArrayList<HouseBean>();

			// A null list leaves houseList empty, so the ListView shows no rows.
			if(list != null) {
				houseList = new ArrayList<HouseBean>();
				for (Map<String, Object> map : list) {
					houseList.add(new HouseBean(map,1));
				}
			}
		}

		@Override
		public int getCount() {
			return houseList.size();
		}

		@Override
		public Object getItem(int position) {
			return houseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Holder holder = new Holder();
			View view = mInflater.inflate(R.layout.house_man_adapter, null);

			holder.txt_time = (TextView) view.findViewById(R.id.txt_time);
			holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
			holder.txt_account = (TextView) view.findViewById(R.id.txt_account);
			holder.txt_house_type = (TextView) view.findViewById(R.id.txt_house_type);
			
			holder.txt_time.setText(houseList.get(position).getCreateTime());
			// Builds the label as name, building number with "栋", floor with "层" and house number;
			// e.g. name A, 3, 5 and 502 give "A 3栋 5层 502".
			holder.txt_name.setText(houseList.get(position).getName() + " "
					+ houseList.get(position).getHouseNum() + "栋 " + houseList.get(position).getFloor() + "层 "
					+ houseList.get(position).getHouseNo());
			holder.txt_account.setText(houseList.get(position).getHireFee() + "/月");
			
			//整租=2，其余为合租
			if("2".equals(houseList.get(position).getHouseType())) {
				holder.txt_house_type.setText("整租");
			} else {
				holder.txt_house_type.setText("合租");
			}
			
			// position is final so that the click handler opens the house shown in this row.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,ContactAddActivity.class);
					intent.putExtra("id", houseList.get(position).getId());
					// Sends the same label text shown in the row as the "name" extra.
					intent.putExtra("name", houseList.get(position).getName() + " "
							+ houseList.get(position).getHouseNum() + "栋 " + houseList.get(position).getFloor() + "层 "
							+ houseList.get(position).getHouseNo());
					activity.startActivity(intent);
					
				}
			});

			return view;
		}
		
		private class Holder {  
            public TextView txt_time;  
            public TextView txt_name;  
            public TextView txt_account; 
            public TextView txt_house_type; 
		}  
	}

	/**
	 * Opens HouseAddSeActivity when the view with id btn_add is clicked; every other id is
	 * ignored.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add:
				activity.startActivity(new Intent(activity, HouseAddSeActivity.class));
				break;

			default:
				break;
			}
		}

	}
	    /**
	     * type picks which filter field a selection updates, and every handled branch then reloads
	     * the list.
	     */
	    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	    	String type;
	    	public MyOnItemSelectedListener(String type){
	    		this.type = type;
	    	}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int postion,
					long id) {
				
				//出租状态	
				if("hireType".equals(type)) {
					hireTypeId = String.valueOf(postion);
					requestList();
				}
				else
				//入住状态
				if("stType".equals(type)) {
					stTypeId = String.valueOf(postion);
					requestList();
				}
				else
				//选择小区
				if("commu".equals(type)) {
					// Position 0 is the placeholder row added by CommuAdapter, so it clears the
					// village filter.
					if(postion == 0){//说明是选择小区
						vaTypeId = "0";
						requestList();
					} else {
						// Positions are offset by that placeholder: position 2 reads
						// villageList.get(1), which is the second village from the server.
						vaTypeId = String.valueOf(villageList.get(postion - 1).get("village_id"));
						requestList();
					}
				}
			}

			/**
			 * Leaves every filter as it is when the selection is cleared.
			 */
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
		}
	    
	    
}
