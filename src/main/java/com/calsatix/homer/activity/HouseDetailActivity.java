/*
 * Shows one house's details fetched from the server by house id, places its address on an AMap map
 * and offers actions on the house. onCreate binds the views, then initView reads the id and status
 * extras, chooses which panels show, sends the detail request and sets up the map. The reply
 * reaches handler, which fills houseBean and the text views and then calls getLatlon; the geocode
 * result later moves the camera and the blue marker. houseBean is shared state read by the click
 * and touch listeners, which open the update, contract, finance and address screens or send the
 * rent request, whose reply goes to rentHandler.
 */
package com.calsatix.homer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;
import com.calsatix.homer.bean.HouseBean;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.ReqUtils;
import com.calsatix.homer.util.UrlAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * 房屋详情
 *
 */
public class HouseDetailActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener  ,View.OnTouchListener{
	private String houseId   = "";
	private String status    = "";
	private Activity activity ;
    private View updateBtn;
    private MyOnClickListener myOnClickListener = new MyOnClickListener();
    private TextView communityTxt;  //小区名
    private TextView addressTxt;    //小区地址 
    private TextView orientationTxt; //房屋朝向
    private TextView acreageTxt;  //房屋面积 
    private TextView accountTxt;   //月租金
    private TextView payTypeTxt; //付款方式
    private TextView numTxt;   //门牌号
    private TextView floorTxt; //楼层
    private TextView noTxt;   //房间号
    private View     addBtn;
    private View     houseManView;
    private TextView houseTypeTxt;
    private TextView householdTxt;
    private TextView remarkTxt;//备注
    private TextView houseManTitle;
    
    private ImageView imageView;
    private View rentSendBtn;
    private View accountListBtn;
    private View statusDoView;
    private View bottonView;
    private HouseBean houseBean;
    private MapView mapView;
    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    private Marker regeoMarker;
    private Marker geoMarker;
    private View addressView;
    private String[] orientationStrList = {"朝向","东","西","南","北","东南","东北","西南","西北"};
	private String address;
//	付款类型(第一位为押金),1为押一付一，其余为几押几付几
	private String[] payTypeList = {"付款类型","押一付一","押一付二","押二付一"};
	private String[] roomTypeList = {"出租房间","主卧","次卧","隔断","床位"};
	/**
	 * Indexed by the household code from the server, with index 0 as the placeholder; for example,
	 * code 3 gives 两房一厅.
	 */
	private String[] householdList = {"户型","单间","一房一厅","两房一厅","两房两厅","三房一厅","三房两厅"};
		
//		 租单发送
		private  Handler rentHandler = new Handler(){
	 		 public void handleMessage(Message msg) {
	 			 super.handleMessage(msg);
	 			 CommonUtils.closeProgressDialog(activity);
	 			 if(msg.what == 1)
	 			 {
	 				Toast.makeText(activity, "催缴信息已发送", Toast.LENGTH_SHORT).show();
	 			 }else
	 			 {
	 				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
	 			 }
	 		 };
	 	 };
    //房屋信息
	private Handler handler = new Handler(){
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 if(msg.what == 1)
			 {
				 Map<String, Object> map = CommonUtils.gsonToMap(msg.obj);
				 Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
				 Map<String, Object> houseMap = (Map<String, Object>) dataMap.get("house_detail");
				 houseBean = new HouseBean(houseMap,2);
				 communityTxt.setText(houseBean.getVillageName()); 
		    	 addressTxt.setText(houseBean.getAddress());
				 orientationTxt.setText("朝"+houseBean.getOrientation()); 
		    	 acreageTxt.setText("面积："+houseBean.getAcreage()+"平方"); 
		    	 accountTxt.setText(houseBean.getHireFee()+"元/月"); 
		    	
		    	 // A one-character pay style is used as an index into payTypeList, so "2" shows
		    	 // 押一付二; a longer value is shown as it is.
		    	 if(houseBean.getPayStyle().length()==1){
		    		 payTypeTxt.setText(payTypeList[Integer.parseInt(houseBean.getPayStyle())]); }
		    	 else{
		    		 payTypeTxt.setText(houseBean.getPayStyle());
		    	 }
		    	 
		    	 // An empty remark is shown as 暂无 instead of a blank field.
		    	 if("".equals(houseBean.getRemark())){
		    		 remarkTxt.setText("暂无");
		    	 }else{
		    	 remarkTxt.setText(houseBean.getRemark());}
		    	 floorTxt.setText("楼层："+houseBean.getFloor()+"楼");
		    	 numTxt.setText(houseBean.getHouseNum()+"栋");
		    	 noTxt.setText(houseBean.getHouseNo()+"号");
		    	 // The household code must parse as an integer within householdList's range, or
		    	 // parseInt or the array index throws here.
		    	 householdTxt.setText("房型："+householdList[Integer.parseInt(houseBean.getHousehold())]);
		    	 // An empty house type is shown as a whole-flat rental (整租); any other value is
		    	 // shown as shared (合租).
		    	 if("".equals(houseBean.getHouseType())){
		    		 houseTypeTxt.setText("整租");
		    	 }else{
		    		 houseTypeTxt.setText("合租");
		    	 										} 
		    	 // Geocoding can start only here, because the address comes from houseBean; its
		    	 // result arrives later in onGeocodeSearched.
		    	 getLatlon(houseBean.getAddress());
		    	 
		    	 // The picture is loaded only when a path exists, by joining it to
		    	 // UrlAddress.IMG_IP; otherwise imageView is left untouched.
		    	 if(!"".equals(houseBean.getPrint()))
		    	 {
		    	 CommonUtils.getImage(UrlAddress.IMG_IP+houseBean.getPrint(), imageView, R.drawable.house_add, true);
		    	 }
			 
			 }else
			 {
				 Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			 }
		 };
	 };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_detail_activity);
		activity = this;
		mapView = (MapView)findViewById(R.id.map);
		// The MapView must get the saved state in its own onCreate before initView uses the map.
		mapView.onCreate(savedInstanceState);
		// findViewById must run before initView, which sets listeners on the views bound here.
		findViewById();
		initView();
	}

	// The MapView gets the activity's resume, pause and destroy forwarded as well.
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void findViewById() {
		communityTxt = (TextView)findViewById(R.id.txt_community); //小区名
		addressTxt = (TextView)activity.findViewById(R.id.txt_address); //小区地址
		orientationTxt = (TextView)findViewById(R.id.txt_orientation); //房屋朝向
		acreageTxt = (TextView)findViewById(R.id.txt_acreage); //房屋面积 
		accountTxt = (TextView)findViewById(R.id.txt_account); //月租金
		payTypeTxt = (TextView)findViewById(R.id.txt_pay_type); //付款方式
		numTxt = (TextView)findViewById(R.id.txt_num); //门牌号
		floorTxt = (TextView)findViewById(R.id.txt_floor);  //楼层
		noTxt = (TextView)findViewById(R.id.txt_no); //房间号
		addBtn = findViewById(R.id.btn_contact_add); 
		houseManView = findViewById(R.id.view_man_house);
		houseTypeTxt = (TextView)findViewById(R.id.txt_house_type);
		householdTxt = (TextView)findViewById(R.id.txt_household);
		remarkTxt = (TextView)findViewById(R.id.txt_remark);//备注
		statusDoView = findViewById(R.id.view_status_do);
		bottonView = findViewById(R.id.view_botton);
		imageView = (ImageView)findViewById(R.id.view_image);
		rentSendBtn = findViewById(R.id.btn_rent_send);
		houseManTitle = ( TextView)findViewById(R.id.title_man_house);
		addressView = findViewById(R.id.view_address);
		updateBtn = findViewById(R.id.btn_update);
		
		accountListBtn = findViewById(R.id.btn_list_account);
		
		
	}

	@Override
	protected void initView() {
		addBtn.setOnClickListener(myOnClickListener);
			rentSendBtn.setOnClickListener(myOnClickListener);
			updateBtn.setOnClickListener(myOnClickListener);
			accountListBtn.setOnClickListener(myOnClickListener);
			
			
			houseId = getIntent().getStringExtra("id");
			status = getIntent().getStringExtra("status");
			// Status "2" hides the status panel and shows the wait title and the update button.
			// Any other status, including a missing extra, hides the bottom bar and the update
			// button and shows the already title.
			if("2".equals(status))
			{
				statusDoView.setVisibility(View.GONE);
				houseManTitle.setText(getResources().getString(R.string.title_wait));
				updateBtn.setVisibility(View.VISIBLE);
			}else
			{
				bottonView.setVisibility(View.GONE);
				houseManTitle.setText(getResources().getString(R.string.title_already));
				updateBtn.setVisibility(View.GONE);
			}
			
			Map<String, Object> paraMap = new HashMap<String, Object>();
			// The owner id saved in default preferences is sent as user_id; an empty string is
			// sent when none was saved.
			paraMap.put("user_id", PreferenceManager.getDefaultSharedPreferences(activity).getString("ownerId", ""));
			paraMap.put("house_id", houseId);
			// The request is asynchronous. houseBean stays null until handler gets a successful
			// reply, and the click and touch handlers that read it do nothing until then.
			ReqUtils.getInstance().doNetwork(activity, UrlAddress.REQ_HOUSE_DETAIL, UrlAddress.GET_TYPE, paraMap, handler);

			WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		    int height = windowManager.getDefaultDisplay().getHeight();

			// The house manager panel is sized to a third of the screen height, so 1920 pixels
			// gives 640. The width of 0 is ignored because which is "height".
			setView(houseManView, 0, height/3,"height");
			
			geocoderSearch = new GeocodeSearch(this);
			geocoderSearch.setOnGeocodeSearchListener(this);
			// The map and its two markers are created only once. The blue geoMarker is the one
			// that geocode results move.
			if (aMap == null) {
				aMap = mapView.getMap();
				geoMarker = aMap.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
				regeoMarker = aMap.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory
								.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
			}
			UiSettings uiSettings = aMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(false); //去掉地图自带的放大缩小键
			uiSettings.setZoomGesturesEnabled(false); //去掉地图放大缩小功能

			geocoderSearch = new GeocodeSearch(this);
			geocoderSearch.setOnGeocodeSearchListener(this);
			// Touches on both mapView and addressView go to onTouch, which acts only for
			// view_address.
			mapView.setOnTouchListener(this);
			addressView.setOnTouchListener(this);
						
	}
	
	/**
	 * 设置控件的宽度和/或高度
	 */
	private void setView(View view,int width,int height,String which){
		// The view's layout params must be LinearLayout.LayoutParams, or this cast throws. The
		// which argument picks the field: "width" sets only the width, "height" only the height,
		// and any other value sets both.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		if("width".equals(which)){
		linearParams.width = width; // 控件的强制宽度
		}else if("height".equals(which)){
		linearParams.height = height;
		}else{
			linearParams.width = width;
			linearParams.height = height;
		}
		view.setLayoutParams(linearParams);
	}
	
	/**
	 * No reverse geocode query is sent in this class, so this callback has nothing to do.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Any code other than CODE_AMAP_SUCCESS, or an empty result list, leaves the camera and
		// marker where they were. Only the first match is used, shown at zoom level 15.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(address.getLatLonPoint().getLatitude(),address.getLatLonPoint().getLongitude()), 15));
				geoMarker.setPosition(new LatLng(address.getLatLonPoint().getLatitude(),address.getLatLonPoint().getLongitude()));
			}
		}
	
	}
	
	/**
	 * Builds a geocode query for the address within the city saved in preferences, falling back to
	 * 深圳市 when none is saved. The answer comes back asynchronously through onGeocodeSearched, on
	 * the listener set in initView.
	 */
	public void getLatlon(String name){
		String city = PreferenceManager.getDefaultSharedPreferences(this).getString("city","深圳市");
		GeocodeQuery query = new GeocodeQuery(name, city);
		geocoderSearch.getFromLocationNameAsyn(query);// 异步地理编码请求
	}
	
	/**
	 * One instance serves the add, rent-send, update and finance buttons registered in initView,
	 * and dispatches on the view id.
	 */
	private class MyOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// Only the update and contract-add cases read houseBean, so only they are blocked
			// before the details arrive; rent-send and finance need only houseId.
			if (houseBean == null && (v.getId() == R.id.btn_update || v.getId() == R.id.btn_contact_add)) {
				return; // 房屋信息还未取到
			}
			switch (v.getId()) {
			case R.id.map:
				Intent intent2 = new Intent(activity,AddressDetailActivity.class);
				intent2.putExtra("address",houseBean.getAddress());
				activity.startActivity(intent2);
				break;
			case R.id.btn_update:
				// Passes each house field the update screen needs as its own extra, plus the
				// houseId taken from the starting intent.
				Intent intent = new Intent(activity,HouseUpdateActivity.class);
				intent.putExtra("houseNum", houseBean.getHouseNum());
				intent.putExtra("Floor", houseBean.getFloor());
				intent.putExtra("houseInfo", houseBean.getHouseNo());
				intent.putExtra("community", houseBean.getVillageName());
				intent.putExtra("address", houseBean.getAddress());
				intent.putExtra("acreage", houseBean.getAcreage());
				intent.putExtra("account", houseBean.getHireFee());
				intent.putExtra("remark", houseBean.getRemark());
				intent.putExtra("roomname", houseBean.getRoomName());
				intent.putExtra("houseType", houseBean.getHouseType());
				intent.putExtra("orientation", houseBean.getOrientation());
				intent.putExtra("payType", houseBean.getPayStyle());
				intent.putExtra("household", houseBean.getHousehold());
				intent.putExtra("houseId", houseId);
				intent.putExtra("image",houseBean.getPrint() );
				activity.startActivity(intent);
				break;
			case R.id.btn_list_account:
				Intent intent4 = new Intent(activity,HouseFinanceActivity.class);
				intent4.putExtra("houseId",houseId);
				activity.startActivity(intent4);
				break;
			// 租单发送
			case R.id.btn_rent_send:
				// The progress dialog opens right after the request starts, and rentHandler closes
				// it whatever the outcome.
				Map<String, Object> paraMap = new HashMap<String, Object>();
				paraMap.put("owner_id",PreferenceManager.getDefaultSharedPreferences(activity).getString("ownerId",""));
				paraMap.put("house_id", houseId);
				ReqUtils.getInstance().doNetwork(activity, UrlAddress.REQ_RENT_SEND, UrlAddress.GET_TYPE, paraMap, rentHandler);
				CommonUtils.openProgressDialog(activity);
				break;
			case R.id.btn_contact_add:
				// Started for a result with request code 1, with the management and deposit fees
				// passed as "0"; onActivityResult then switches the panels by the result code.
				Intent intent3 = new Intent(activity,ContactAddActivity.class);
				intent3.putExtra("id", houseId);
				intent3.putExtra("accountFee", houseBean.getHireFee());
				intent3.putExtra("houseType", houseBean.getHouseType());
				intent3.putExtra("manageFee", "0");//管理费
				intent3.putExtra("depositFee", "0");//押金
				activity.startActivityForResult(intent3,1);
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * requestCode is not checked. Result code 1 shows the status panel and the already title and
	 * hides the bottom bar and update button; any other code, including a cancel, shows the wait
	 * layout.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==1){
			statusDoView.setVisibility(View.VISIBLE);
			bottonView.setVisibility(View.GONE);
			houseManTitle.setText(getResources().getString(R.string.title_already));
			updateBtn.setVisibility(View.GONE);
		}else{
			statusDoView.setVisibility(View.GONE);
			bottonView.setVisibility(View.VISIBLE);
			houseManTitle.setText(getResources().getString(R.string.title_wait));
			updateBtn.setVisibility(View.VISIBLE);
		}
		
	}

	//地址
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only on ACTION_DOWN, opening the address screen for view_address once houseBean
		// exists. It returns false on every path, so the touched view keeps its own touch
		// handling, such as map gestures.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			switch (v.getId()) {
			case R.id.view_address:
				if (houseBean == null) {
					break; // 房屋信息还未取到
				}
				Intent intent2 = new Intent(activity,AddressDetailActivity.class);
				intent2.putExtra("address",houseBean.getAddress());
				activity.startActivity(intent2);
				break;

			default:
				break;
			}
		}else 
		return false;
		return false;
	}
	
	
}
