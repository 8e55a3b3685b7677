/*
 * Lists the owner's villages so one can be picked. initView asks the server for the village list
 * of the saved owner id, and the handler fills the list view with village names. Tapping a row
 * returns that village's id and name to the caller with result code 1 and closes the screen.
 * villageList is set by the handler and read by onItemClick, so a row position picks the same
 * entry that is shown.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.ReqUtils;
import com.calsatix.homer.util.UrlAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择小区：点选后以结果码1返回小区 id 和 name
 */
public class CommuSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private Activity activity;
	private ListView villageListView;
	/**
	 * Server entries in display order. A position in the list view indexes straight into this
	 * list.
	 */
	private List<Map<String, Object>> villageList;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A what of 1 means obj holds the JSON reply. Any other value is treated as an error
			// text in obj and shown as a toast.
			if (msg.what == 1) {
				// The reply is parsed to a map, and data.village_list is read as a list of field
				// maps.
				villageList = (List<Map<String, Object>>) ((Map<String, Object>) CommonUtils.gsonToMap(msg.obj)
						.get("data")).get("village_list");
				List<String> names = new ArrayList<String>();
				for (Map<String, Object> village : villageList) {
					// String.valueOf turns a missing name into the text "null" instead of failing.
					names.add(String.valueOf(village.get("village_name")));
				}
				villageListView.setAdapter(new ArrayAdapter<String>(activity, R.layout.common_adapter, R.id.text, names));
			} else {
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commu_list_activity);
		activity = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		villageListView = (ListView) findViewById(R.id.list_village);
	}

	@Override
	protected void initView() {
		villageListView.setOnItemClickListener(this);
		Map<String, Object> paraMap = new HashMap<String, Object>();
		// An empty id is sent when no owner id has been saved.
		paraMap.put("user_id", PreferenceManager.getDefaultSharedPreferences(activity).getString("ownerId", ""));
		ReqUtils.getInstance().doNetwork(activity, UrlAddress.REQ_VILLAGE_LIST, UrlAddress.GET_TYPE, paraMap, handler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// Values are turned into text with String.valueOf. If the server sends the id as a JSON
		// number, Gson's Object mapping gives a Double, so an id of 12 reaches the caller as
		// "12.0".
		data.putExtra("id", String.valueOf(villageList.get(position).get("village_id")));
		data.putExtra("name", String.valueOf(villageList.get(position).get("village_name")));
		setResult(1, data);
		finish();
	}
}
