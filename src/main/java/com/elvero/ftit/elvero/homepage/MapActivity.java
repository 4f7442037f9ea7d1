/*
 * Shows a Baidu map centred at zoom level 18 on a shop position passed as lat and lon string
 * extras, with a pin marker placed there. The my-location layer is fed the last known location
 * held in HSGlobal, and tapping rel1_1 closes the screen.
 */
package com.elvero.ftit.elvero.homepage;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.service.HSGlobal;

public class MapActivity extends BaseActivity {

    private String address_lat="0.0";
    private String address_lon="0.0";
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    private Marker marker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK must be initialised with the application context before setContentView
        // inflates the MapView in the layout.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_map);
        // Both extras must be decimal strings. They replace the 0.0 defaults and are parsed below
        // with Double.valueOf, which throws on null or non-numeric text.
        address_lat=getIntent().getStringExtra("lat");
        address_lon=getIntent().getStringExtra("lon");

        // The controller taken from this view drives the location layer, the camera move and the
        // marker below.
        mMapView = (MapView)findViewById(R.id.bmapView);
        //获取地图控制器
        mBaiduMap = mMapView.getMap();

        //设置定位图层
        mBaiduMap.setMyLocationEnabled(true);

        //初始化定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(0)
                .direction(100)
                .latitude(HSGlobal.getInstance().getLast_loc_lat())
                .longitude(HSGlobal.getInstance().getLast_loc_lon())
                .build();
        // The location data is built with accuracy 0 and direction 100 from the latitude and
        // longitude HSGlobal last stored. setMyLocationEnabled above turns on the layer that draws
        // it. The camera then animates to the shop coordinates, and a pin marker is added at that
        // same point.
        mBaiduMap.setMyLocationData(locData);

        //定位到商家位置
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(address_lat),Double.valueOf(address_lon)), 18);
        //地图移动到以上坐标位置
        mBaiduMap.animateMapStatus(u);

        //设置标记
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.pin);
        //构建MarkerOption配置覆盖物位置、图片
        OverlayOptions option = new MarkerOptions().position(new LatLng(Double.valueOf(address_lat),Double.valueOf(address_lon))).icon(bitmap);
        //add方法 添加覆盖物 （addOverlay）
        marker = (Marker)mBaiduMap.addOverlay(option);

        findViewById(R.id.rel1_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }


}
