/*
 * Lists the payment records of one house. initView sends the finance request with the owner id
 * from preferences and the houseId extra. The reply reaches handler, which stores detail_list in
 * list and only then attaches finAdapter. Each row shows the contract id, time, amount and fee
 * type.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.ReqUtils;
import com.calsatix.homer.util.UrlAddress;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易记录
 */
public class HouseFinanceActivity extends BaseActivity{
	private Activity activity;
	/**
	 * Null until a successful reply arrives; after that it holds one map per record.
	 */
	List<Map<String, Object>> list = null;
	private ListView finDetailList;
//	1为水费，2为电费，3为租金，4为管理费
	String[] typeList = {"","水费","电费","租金","管理费"};
	FinAdapter finAdapter = new FinAdapter();
	
	//交易记录
		private Handler handler = new Handler(){
			 // Any what other than 1 shows msg.obj as a toast and never attaches the adapter, so
			 // the list stays empty.
			 @SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				 super.handleMessage(msg);
				 if(msg.what == 1)
				 {
					 Map<String, Object>  map = CommonUtils.gsonToMap(msg.obj);
					 Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
					 list = (List<Map<String, Object>>) dataMap.get("detail_list");
					
					 // The adapter is attached only after list is assigned, so getCount never runs
					 // on a null list.
					 finDetailList.setAdapter(finAdapter);
				 }else{
					 Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				 }
			 };
		 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_finance_activity);
		activity = this;
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		finDetailList = (ListView)findViewById(R.id.list_detail_fin);
	}

	@Override
	protected void initView() {
		String houseId = getIntent().getStringExtra("houseId");
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("owner_id", PreferenceManager.getDefaultSharedPreferences(activity).getString("ownerId",""));
		paraMap.put("house_id", houseId);
		ReqUtils.getInstance().doNetwork(activity, UrlAddress.REQ_HOUSE_FIN, UrlAddress.GET_TYPE, paraMap, handler);
		}
	/**
	 * 交易记录列表适配器
	 * 
	 */
	private class FinAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();

		}

		/**
		 * 获取item
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * 获取item的id
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获取item的view
		 * @param convertView 填充控件的view
		 */
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a fresh row rather than reusing convertView, so Holder only
			// groups this row's lookups.
			View view = inflater.inflate(R.layout.house_finance_adapter, null);
			Holder holder = new Holder();
			
					holder.txt_contract_id = (TextView) view.findViewById(R.id.txt_contract_id);
					holder.txt_account_date = (TextView) view.findViewById(R.id.txt_account_date);
					holder.txt_account = (TextView) view.findViewById(R.id.txt_account);
					holder.txt_type = (TextView) view.findViewById(R.id.txt_type);
			
			holder.txt_contract_id.setText( "合同编号："+list.get(position).get("con_id").toString());
			holder.txt_account_date.setText(list.get(position).get("create_time").toString());
			holder.txt_account.setText(list.get(position).get("account_fee").toString()+"元");
			// sttl_fee_type must parse as an integer index into typeList; for example, "4" shows
			// 管理费.
			holder.txt_type.setText(typeList[Integer.parseInt(list.get(position).get("sttl_fee_type").toString())]);
			return view;
		}
		
		private class Holder
		{
			public TextView txt_contract_id;
			public TextView txt_account_date;
			public TextView txt_account;
			public TextView txt_type;
		}
		
	}

}
