/*
 * Shows one address on an AMap map. initView takes the address from the launching intent, shows it
 * as the title and starts an asynchronous geocode search limited to the saved city. The reply
 * arrives in onGeocodeSearched, which moves the map to the first match and drops a marker there.
 * The back view only closes the screen.
 */
package com.calsatix.homer.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.calsatix.homer.R;
import com.calsatix.homer.activity.util.BaseActivity;

/**
 * 房源地址的地图
 */
public class AddressDetailActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener,
		View.OnClickListener {

	private View backView;
	private TextView titleView;
	private MapView mapView;
	/**
	 * Map controller taken from mapView in initView. It is set before the search starts, so
	 * onGeocodeSearched can always use it.
	 */
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_detail_activity);
		findViewById();
		// This call must come after findViewById sets mapView and before initView calls getMap.
		// That way the map view is created with the saved state before it is used.
		mapView.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void findViewById() {
		backView = findViewById(R.id.view_back);
		titleView = (TextView) findViewById(R.id.view_title);
		mapView = (MapView) findViewById(R.id.map);
	}

	@Override
	protected void initView() {
		String address = getIntent().getStringExtra("address");
		titleView.setText(address);
		backView.setOnClickListener(this);
		aMap = mapView.getMap();
		GeocodeSearch geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		// The city narrows the geocode query. When no city has been saved, 深圳市 is used.
		String city = PreferenceManager.getDefaultSharedPreferences(this).getString("city", "深圳市");
		geocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(address, city));
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Only result code 1000 with at least one match moves the map. Any other code, a null
		// result or an empty list leaves the map as it was, with no message to the user.
		if (rCode == 1000 && result != null && result.getGeocodeAddressList() != null
				&& result.getGeocodeAddressList().size() > 0) {
			GeocodeAddress address = result.getGeocodeAddressList().get(0);
			LatLng latLng = new LatLng(address.getLatLonPoint().getLatitude(), address.getLatLonPoint().getLongitude());
			// The first match becomes the centre at zoom level 15, and the marker goes on the same
			// point.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
			aMap.addMarker(new MarkerOptions().position(latLng));
		}
	}

	/**
	 * This screen never asks for reverse geocoding, so this callback has nothing to do.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
