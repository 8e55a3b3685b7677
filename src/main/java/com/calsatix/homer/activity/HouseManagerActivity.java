/*
 * Shows the owner's houses in a paged, pull-to-refresh XListView, filtered by three spinners for
 * village, letting type and letting status. A refresh or any filter change sets page to 1 and
 * calls requestList, while load-more first increments page. requestList builds the query from the
 * owner id stored in default SharedPreferences plus every filter id that is not "0", and handler
 * receives the reply. For page 1 handler puts in a new adapter, for later pages it appends rows,
 * and on failure it rolls page back. The village spinner is filled only when a separate
 * village-list request answers on villageHandler, which attaches its listener at that point.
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.bean.HouseBean;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.ReqUtils;
import com.calsatix.homer.util.UrlAddress;
import com.calsatix.homer.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseManagerActivity extends BaseActivity implements
		XListView.IXListViewListener {

	Activity activity;
	View addBtn;
	XListView houselist;
	Spinner vaTypeSp;
	Spinner hireTypeSp;
	Spinner stTypeSp;
	List<Map<String, String>> vaTypeList;
	List<Map<String, String>> hireTypeList;
	List<Map<String, String>> stTypeList;
	/**
	 * The array index is the filter code that is sent to the server, and element 0 is the
	 * spinner's title entry, which stands for no filter.
	 */
	String[] hireType = new String[] { "出租方式", "合租", "整租" };
	String[] stType = new String[] { "出租状态", "已租", "待租" };

	/**
	 * Each filter id holds "0" while no filter is chosen, and requestList then leaves that
	 * parameter out of the query.
	 */
	String vaTypeId = "0";
	String stTypeId = "0";
	String hireTypeId = "0";
	List<HouseBean> houseList = null;
	HouseAdapter houseAdapter = null;
	CommuAdapter commuAdapter = null;

	// 定义按钮点击事件监听
	private MyOnClickListener myOnClickListener = new MyOnClickListener();
	private static final int PAGE_SIZE = 10;

	/**
	 * number is sent as perpage, and page is 1-based; refresh, load-more, filter changes and
	 * failed requests all change page.
	 */
	private int number = PAGE_SIZE;
	private int page = 1;
	/**
	 * what == 1 means success, with msg.obj parsed as JSON that holds data.house_list; any other
	 * what shows msg.obj's text in a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				onLoad();
				Map<String, Object> dataMap = CommonUtils.gsonToMap(msg.obj);
				dataMap = (Map<String, Object>) dataMap.get("data");
				List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap
						.get("house_list");
				// A new list is built for every response, so num stays 0 on later pages and the
				// no-more-data branch below is taken only when a page comes back empty.
				houseList = new ArrayList<HouseBean>();

				int num = 0;
				if (page == 1) {
					houseList.clear();
				} else {
					num = houseList.size();
				}
				for (int i = 0; i < list.size(); i++) {
					houseList.add(new HouseBean(list.get(i), 1));
				}

				// On page 1 the adapter is always replaced by one over the fresh list, which drops
				// any rows loaded earlier.
				if (page == 1) {
					if (houseList.size() == 0) {
						houseAdapter = new HouseAdapter(houseList);
						houselist.setAdapter(houseAdapter);
					} else {
						houseAdapter = new HouseAdapter(houseList);
						houselist.setAdapter(houseAdapter);
					}
				} else {
					// Example: page 3 returns no items, so 0 == num, the list is marked complete
					// and page stays 3.
					if (houseList.size() == num) { // 如果后台没有新的数据返回
						houselist.setNoMoreData(); // 设置listview 加载全部
						return;
					}
					// This appends into the list of the existing adapter, so page 1 must have set
					// houseAdapter before any later page arrives.
					houseAdapter.addAll(houseList);
					houseAdapter.notifyDataSetChanged();
				}
			} else {
				// A failed request stops its indicator too (the refresh time stays), and a failed
				// next page is asked for again on the next load-more.
				houselist.stopRefresh();
				houselist.stopLoadMore();
				if (page > 1) {
					page--;
				}
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_man_activity);
		activity = this;
		// The order matters: setContentView must run before findViewById, and findViewById before
		// initView, because initView uses the views that findViewById looks up.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		houselist = (XListView) findViewById(R.id.list_house);
		addBtn = findViewById(R.id.btn_add);
		vaTypeSp = (Spinner) findViewById(R.id.sp_type_va);
		hireTypeSp = (Spinner) findViewById(R.id.sp_type_hire);
		stTypeSp = (Spinner) findViewById(R.id.sp_type_st);
	}

	@Override
	protected void initView() {
		addBtn.setOnClickListener(myOnClickListener);

		// Modes 2 and 3 build one spinner entry per array element, and each entry's id is its
		// index.
		CommuAdapter hireAdapter = new CommuAdapter(activity,
				R.layout.spinner_checked_text, null, hireType, 2);
		hireAdapter.setDropDownViewResource(R.layout.common_spin_adapter);
		hireTypeSp.setAdapter(hireAdapter);
		hireTypeSp.setOnItemSelectedListener(new MyOnItemSelectedListener(
				"hireType"));

		CommuAdapter stAdapter = new CommuAdapter(activity,
				R.layout.spinner_checked_text, null, stType, 3);
		stAdapter.setDropDownViewResource(R.layout.common_spin_adapter);
		stTypeSp.setAdapter(stAdapter);
		stTypeSp
				.setOnItemSelectedListener(new MyOnItemSelectedListener("stType"));

		// 请求小区下拉列表
		Map<String, Object> paraMap = new HashMap<String, Object>();
		// If no owner id is saved, user_id is sent as an empty string.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		paraMap.put("user_id", preferences.getString("ownerId", ""));
		ReqUtils.getInstance().doNetwork(activity,
				UrlAddress.REQ_VILLAGE_LIST, UrlAddress.GET_TYPE, paraMap,
				villageHandler);

		houselist.setPullLoadEnable(true);
		houselist.setXListViewListener(this);

		// The first request is page 1 with every filter still "0".
		requestList();
	}

	private void requestList() {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		paraMap.put("user_id", preferences.getString("ownerId", ""));
		if (!"0".equals(vaTypeId)) {
			paraMap.put("village_id", vaTypeId);
		}
		if (!"0".equals(hireTypeId)) {
			// Spinner position 1 maps to 合租 or 已租, and 2 maps to 整租 or 待租, the same codes getView
			// reads back.
			paraMap.put("house_type", hireTypeId);
		}
		if (!"0".equals(stTypeId)) {
			paraMap.put("status", stTypeId);
		}

		paraMap.put("page", page);
		paraMap.put("perpage", number);
		// is_paging asks for a paged reply, with page and perpage choosing the slice.
		paraMap.put("is_paging", "1");
		ReqUtils.getInstance().doNetwork(activity,
				UrlAddress.REQ_HOUSE_LIST, UrlAddress.GET_TYPE, paraMap,
				handler);
	}

	@Override
	public void onRefresh() {
		page = 1;
		requestList();
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request is sent; the failure branch in handler lowers it
		// again.
		page++;
		requestList();
	}

	private void onLoad() {
		// The time shown is when the reply arrived, and it is set only after a successful request.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd  HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		houselist.stopRefresh();
		houselist.stopLoadMore();
		houselist.setRefreshTime(str);
	}

	/* ************************* 内部类 *************************** */

	// 定义按钮点击事件监听
	private class MyOnClickListener implements View.OnClickListener {
		// 重写点击事件
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add:
				startActivity(new Intent(activity, HouseAddSeActivity.class));
				break;
			default:
				break;
			}
		}
	}

	private class MyOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		String type;

		public MyOnItemSelectedListener(String type) {
			this.type = type;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// type tells which spinner fired. For letting type and status the position is used
			// directly as the filter code.
			if ("hireType".equals(this.type)) {
				hireTypeId = String.valueOf(position);
				page = 1;
				requestList();
			} else if ("stType".equals(this.type)) {
				stTypeId = String.valueOf(position);
				page = 1;
				requestList();

			} else if ("commu".equals(this.type)) {
				// Position 0 is the village spinner's placeholder, so it clears the village
				// filter.
				if (position == 0) {
					vaTypeId = "0";
					page = 1;
					requestList();
				} else {
					// 第 0 项是"选择小区"占位
					vaTypeId = String.valueOf(villageList.get(position - 1)
							.get("village_id"));
					page = 1;
					requestList();
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Holds the list it was given, so addAll grows that same list.
	 */
	class HouseAdapter extends BaseAdapter {

		List<HouseBean> list = null;

		public HouseAdapter(List<HouseBean> list) {
			this.list = list;
		}

		public void addAll(List<HouseBean> list) {
			this.list.addAll(list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated on every call and convertView is not used.
			View view = inflater.inflate(R.layout.house_man_adapter, null);

			Holder holder = new Holder();
			holder.txt_time = (TextView) view.findViewById(R.id.txt_time);
			holder.txt_status = (TextView) view.findViewById(R.id.txt_status);
			holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
			holder.txt_account = (TextView) view.findViewById(R.id.txt_account);
			holder.image_pic = (ImageView) view.findViewById(R.id.image_pic);
			holder.txt_house_type = (TextView) view
					.findViewById(R.id.txt_house_type);

			holder.txt_time.setText(list.get(position).getCreateTime() + "发布");
			holder.txt_name.setText(list.get(position).getName() + " "
					+ list.get(position).getHouseNum() + "栋 "
					+ list.get(position).getFloor() + "层 "
					+ list.get(position).getHouseNo() + "号");
			holder.txt_account.setText(list.get(position).getHireFee() + "元/月");

			// Status "2" is shown as 待租 and any other value as 已租, the same codes the status
			// spinner sends.
			if ("2".equals(list.get(position).getStatus())) {
				holder.txt_status.setText("待租");
			} else {
				holder.txt_status.setText("已租");
			}

			// House type "2" is shown as 整租 and any other value as 合租.
			if ("2".equals(list.get(position).getHouseType())) {
				holder.txt_house_type.setText("整租");
			} else {
				holder.txt_house_type.setText("合租");
			}

			// An image is fetched only when print is non-empty; otherwise the image view keeps
			// whatever the layout shows.
			if (!"".equals(list.get(position).getPrint())) {
				CommonUtils.getImage(list.get(position).getPrint(),
						holder.image_pic, R.drawable.house_icon, true);
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							HouseDetailActivity.class);
					intent.putExtra("id", list.get(position).getId());
					// The name passed to the detail screen ends with the house number but without
					// the 号 suffix that the list row shows.
					intent.putExtra("name",
							list.get(position).getName()
									+ " "
									+ list.get(position).getHouseNum() + "栋 "
									+ list.get(position).getFloor() + "层 "
									+ list.get(position).getHouseNo());
					intent.putExtra("status", list.get(position).getStatus());
					startActivity(intent);

				}
			});

			return view;
		}

		private class Holder {
			public TextView txt_time;
			public TextView txt_status;
			public TextView txt_name;
			public ImageView image_pic;
			public TextView txt_account;
			public TextView txt_house_type;
		}

	}

	/**
	 * Raw village maps from the last successful village reply, read by the commu listener to turn
	 * a spinner position into a village_id.
	 */
	List<Map<String, Object>> villageList = null;
	private Handler villageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Map<String, Object> dataMap = CommonUtils.gsonToMap(msg.obj);
				dataMap = (Map<String, Object>) dataMap.get("data");
				villageList = (List<Map<String, Object>>) dataMap
						.get("village_list");
				// Mode 1 puts the 选择小区 placeholder in front of the villages, which is why the
				// listener subtracts one.
				commuAdapter = new CommuAdapter(activity,
						R.layout.spinner_checked_text, villageList, null, 1);

				vaTypeSp.setAdapter(commuAdapter);
				vaTypeSp.setOnItemSelectedListener(new MyOnItemSelectedListener(
						"commu"));

			} else {
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	/**
	 * The items live in its own id/value list rather than in ArrayAdapter's storage, so getCount
	 * and getItem are overridden to supply them. num picks the source: 1 builds from village maps
	 * with a placeholder first, and 2 or 3 build from the string array.
	 */
	private class CommuAdapter extends ArrayAdapter<String> {
		private List<Map<String, String>> villageList;
		private int num = 0;

		public CommuAdapter(Context context, int viewId,
				List<Map<String, Object>> list, String[] sList, int num) {
			super(context, viewId);
			this.num = num;
			this.villageList = new ArrayList<Map<String, String>>();
			if (1 == num) {
				Map<String, String> md = new HashMap<String, String>();
				md.put("id", "0");
				md.put("value", "选择小区");
				villageList.add(md);
				if (null != list) {
					Map<String, String> m = null;
					for (Map<String, Object> map : list) {
						m = new HashMap<String, String>();
						// String.valueOf turns a missing key into the text "null" instead of
						// throwing.
						m.put("id", String.valueOf(map.get("village_id")));
						m.put("value", String.valueOf(map.get("village_name")));
						villageList.add(m);
					}
				}
			} else if (2 == num || 3 == num) {
				if (null != sList) {
					Map<String, String> m = null;
					for (int i = 0; i < sList.length; i++) {
						m = new HashMap<String, String>();
						m.put("id", String.valueOf(i));
						m.put("value", sList[i]);
						villageList.add(m);
					}
				}
			}

		}

		@Override
		public int getCount() {
			return villageList.size();
		}

		@Override
		public long getItemId(int positon) {
			return positon;
		}

		@Override
		public String getItem(int positon) {
			return villageList.get(positon).get("value");
		}

		/**
		 * Drop-down rows use common_spin_adapter, while the closed spinner falls back to
		 * ArrayAdapter's own view built from the viewId layout and getItem.
		 */
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(BaseActivity.LAYOUT_INFLATER_SERVICE);
			Holder holder = new Holder();
			View view = inflater.inflate(R.layout.common_spin_adapter, null);
			holder.text_address = (TextView) view.findViewById(R.id.text);
			holder.text_address.setText(villageList.get(position).get("value"));
			return view;
		}

		private class Holder {
			public TextView text_address;
		}
	}

}
