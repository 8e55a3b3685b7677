/*
 * Shows the owner's contracts in a list, with two radio buttons switching between two statuses,
 * and opens other screens from a row or from the add button. onCreate binds the views, then
 * initView wires the listeners and sends the first list request. Each request sends owner_id from
 * default shared preferences together with a status, and opens a progress dialog. One handler
 * receives every reply, builds a new adapter from the "contract_list" inside "data" and closes the
 * dialog, so whichever reply arrives last decides what the list shows.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.bean.ContactBean;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.ReqUtils;
import com.calsatix.homer.util.UrlAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactManagerActivity extends BaseActivity{
	private Activity activity;
	private ListView contactList;
	private View addBtn;
	private MyOnClickListener myOnClickListener = new MyOnClickListener();
	private RadioGroup content;
	private RadioButton effectRadio,uneffectRadio;
	private ContactAdapter contactAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_man_activity);
		activity = this;
		// Views must be looked up before initView, because initView sets listeners on them and
		// sends the first request.
		findViewById();
		initView();
	}
	
	@Override
	protected void findViewById() {
		contactList = (ListView) findViewById(R.id.list_contact);
		addBtn = findViewById(R.id.btn_add);
		content = (RadioGroup)findViewById(R.id.content);
		effectRadio = (RadioButton)findViewById(R.id.radio_effect);
		uneffectRadio = (RadioButton)findViewById(R.id.radio_uneffect);
	}

	@Override
	protected void initView() {
		addBtn.setOnClickListener(myOnClickListener);
		content.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both cases send the same request and differ only in status: the effect radio
				// asks for "2" and the uneffect radio for "1". Each case also recolors the two
				// labels so the checked one is white.
				switch (checkedId) {
				case R.id.radio_effect:
					effectRadio.setTextColor(getResources().getColor(R.color.white));
					uneffectRadio.setTextColor(getResources().getColor(R.color.blue));
					Map<String, Object> paraMap = new HashMap<String, Object>();
					 paraMap.put("owner_id",PreferenceManager.getDefaultSharedPreferences(activity).getString("ownerId", ""));
					 paraMap.put("status","2");
					 ReqUtils.getInstance().doNetwork(activity,
					 UrlAddress.REQ_CONTACT_LIST, UrlAddress.GET_TYPE,
					 paraMap, handler);
					 CommonUtils.openProgressDialog(activity);
					break;
				case R.id.radio_uneffect:
					effectRadio.setTextColor(getResources().getColor(R.color.blue));
					uneffectRadio.setTextColor(getResources().getColor(R.color.white));
					Map<String, Object> paraMap1 = new HashMap<String, Object>();
					 paraMap1.put("owner_id",PreferenceManager.getDefaultSharedPreferences(activity).getString("ownerId", ""));
					 paraMap1.put("status","1");
					 ReqUtils.getInstance().doNetwork(activity,
					 UrlAddress.REQ_CONTACT_LIST, UrlAddress.GET_TYPE,
					 paraMap1, handler);
					 CommonUtils.openProgressDialog(activity);
					break;
				}
			}
		});
        // The first load uses status "2", the same request the effect radio sends. The change
        // listener does not fire for this load.
        requestList();
	}

    private void requestList(){
	    Map<String, Object> paraMap = new HashMap<String, Object>();
	    paraMap.put("owner_id",PreferenceManager.getDefaultSharedPreferences(activity).getString("ownerId", ""));
	    paraMap.put("status","2");
	    ReqUtils.getInstance().doNetwork(activity,UrlAddress.REQ_CONTACT_LIST, UrlAddress.GET_TYPE,paraMap, handler);
		CommonUtils.openProgressDialog(activity);
	}
    
    /**
     * Runs on the thread that created it. A what of 1 is a success reply, whose obj
     * CommonUtils.gsonToMap turns into a map. Any other value is treated as an error, and its obj
     * text is shown in a toast.
     */
    private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				// The casts assume data is a map holding contract_list as a list of maps. A null
				// list still yields an empty adapter, because the constructor skips it.
				List<Map<String,Object>> list = (List<Map<String, Object>>) ((Map<String,Object>)CommonUtils.gsonToMap(msg.obj).get("data")).get("contract_list");
				contactAdapter = new ContactAdapter(list);
				contactList.setAdapter(contactAdapter);
	            CommonUtils.closeProgressDialog(activity);
			}else{
				CommonUtils.closeProgressDialog(activity);
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show(); 
			}
		};
	};
    
	/**
	 * Inside this class, contactList is the adapter's own list of ContactBean and hides the
	 * activity's ListView field of the same name.
	 */
	private class ContactAdapter extends BaseAdapter{
        List<ContactBean> contactList = null;
		
		public ContactAdapter(List<Map<String, Object>> list){
			contactList = new ArrayList<ContactBean>();
			if(list != null){
				for (Map<String, Object> map : list) {
					// Each raw map becomes one bean built with the flag 1, and the reply's order
					// is kept.
					contactList.add(new ContactBean(map,1));
				}
			}
		}
		
		@Override
		public int getCount() {
			return contactList.size();
		}

		@Override
		public Object getItem(int position) {
			return contactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a row and fills its four text views from the bean at position:
			// the time range, the name with the mobile number, the contract code and the house
			// name.
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			Holder holder = new Holder();
			View view = inflater.inflate(R.layout.contact_man_adapter,
					null);
			holder.txt_code = (TextView) view.findViewById(R.id.txt_code);
			holder.txt_time = (TextView) view.findViewById(R.id.txt_time);
			holder.txt_name = (TextView) view
					.findViewById(R.id.txt_name);
			holder.txt_addr = (TextView) view.findViewById(R.id.txt_addr);

			holder.txt_time.setText(contactList.get(position)
					.getConBeginTime() + " 至 "+contactList.get(position).getConEndTime());
			holder.txt_name.setText(contactList.get(position).getCusName()+" "+contactList.get(position).getCusMobile());
			holder.txt_code.setText(contactList.get(position).getConCode());
			holder.txt_addr.setText(contactList.get(position).getHouseName());
			
			// Position is captured as final, so a click reads the bean at that position in this
			// adapter's list and passes its id as "id" to ContactDetailActivity.
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,ContactDetailActivity.class);
					intent.putExtra("id", contactList.get(position).getConId());
					startActivity(intent);
				}
			});
			return view;
		}

		private class Holder {
			public TextView txt_addr;
			public TextView txt_name;
			public TextView txt_time;
			public TextView txt_code;
		}

	}  
    
	private class MyOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Only the add button is handled, and it opens HouseListActivity. Any other view id is
			// ignored.
			switch (v.getId()) {
			case R.id.btn_add:
				startActivity(new Intent(activity,HouseListActivity.class));
				break;

			default:
				break;
			}
		}
		
	}
}
