/*
 * Binds a list of order records, each a Hashtable of string keys to values, to Android list rows.
 * Each row shows the order number, a state label, two dates, the car brand and model, and up to
 * two invoice pictures. getView inflates or reuses a row, fills it from the record at that
 * position, then sets button labels and visibility by the order state "1" to "4". Button clicks
 * start one of three activities with startActivityForResult and request code 1, so results return
 * to the hosting activity. The holder and the current record live in fields that each getView call
 * overwrites.
 */
package com.elvero.ftit.elvero.my;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.service.HSConstants;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Backing list supplied by the caller and returned as is by getDataList, so edits through
	 * either reference change what the adapter shows.
	 */
	List<Hashtable<String,Object>> myOrderModel;
	/**
	 * Overwritten with the record for the row being bound on each getView call; the click handlers
	 * therefore read the list by position instead of this field.
	 */
	Hashtable<String,Object> table = new Hashtable<String,Object>();
	private LayoutInflater inflater;
	/**
	 * Likewise replaced on each getView call, either newly built or taken from a reused row's tag.
	 */
	myOrderHolder holder=null;

	public MyOrderAdapter(Activity c,
						   List<Hashtable<String,Object>> myOrderModel) {
		activity = c;
		this.myOrderModel = myOrderModel;
		inflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		return myOrderModel.size();
	}

	public Object getItem(int position) {
		return myOrderModel.get(position);
	}

	/**
	 * The position doubles as the id, so an id stays tied to a record only while the list order is
	 * unchanged.
	 */
	public long getItemId(int position) {
		return position;
	}

	public List<Hashtable<String, Object>> getDataList() {
		return myOrderModel;
	}

	public View getView(final int position, View view, ViewGroup vg) {
		final View convertView;
		// A null view means no row is available to reuse, so one is inflated, and its child views
		// are looked up once and cached in a holder set as the row's tag.
		if (view == null) {
			convertView=inflater.inflate(R.layout.my_orderlistview_item, vg, false);
			holder = new myOrderHolder();
			holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
			holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
			holder.txt_odate = (TextView)convertView.findViewById(R.id.txt_odate);
			holder.txt_ydate = (TextView)convertView.findViewById(R.id.txt_ydate);
			holder.txt_carbrand = (TextView)convertView.findViewById(R.id.txt_carbrand);
			holder.txt_cartype = (TextView)convertView.findViewById(R.id.txt_cartype);
			holder.im1 = (ImageView)convertView.findViewById(R.id.im1);
			holder.im2 = (ImageView)convertView.findViewById(R.id.im2);
			holder.btn1 = (Button)convertView.findViewById(R.id.btn1);
			holder.btn2 = (Button)convertView.findViewById(R.id.btn2);
			convertView.setTag(holder);
		} else {
			convertView=view;
			holder = (myOrderHolder) convertView.getTag();
		}
		// Every key read below must be present: Hashtable.get returns null for a missing key, and
		// calling toString on that null throws NullPointerException.
		table = myOrderModel.get(position);
		holder.tv_1.setText("订单编号："+table.get("orderNo").toString());
		holder.tv_2.setText(GetState(table.get("orderState").toString()));
		holder.txt_odate.setText("订单日期:"+getDateFormat(table.get("orderDate").toString()));
		holder.txt_ydate.setText("预约日期:"+getDateFormat(table.get("preorderDate").toString()));
		holder.txt_carbrand.setText("车辆品牌:"+table.get("carBrand").toString());
		holder.txt_cartype.setText("车辆型号:"+table.get("carModel").toString());
		try {
			String data=table.get("invoicePic").toString();
			// invoicePic holds a JSON array of objects with an invoicePictureURL field. Malformed
			// text throws JSONException here, which skips the whole state switch below, so this
			// row's buttons and images keep whatever state the view already had.
			JSONArray dataModel = new JSONArray(data);
			Hashtable<String,Object> imght = new Hashtable<String,Object>();
			if(dataModel!=null){
				// Missing pictures are stored as empty strings, so both keys exist after this
				// block. For example, a one-element array sets img1 to its URL and img2 to empty,
				// which hides im2 below.
				if(dataModel.length()>0){
					JSONObject st = (JSONObject) dataModel.get(0);
					imght.put("img1",st.getString("invoicePictureURL"));
				}else{
					imght.put("img1","");
				}
				if(dataModel.length()>1){
					JSONObject st1 = (JSONObject) dataModel.get(1);
					imght.put("img2", st1.getString("invoicePictureURL"));
				}else{
					imght.put("img2","");
				}
			}
			// States 1 and 2 hide both images, while states 3 and 4 show an image only when its
			// URL is non-empty. Any other state changes neither buttons nor images.
			switch (table.get("orderState").toString()){
				case "1":
					holder.btn1.setText("扫码签到");
					holder.btn1.setVisibility(View.VISIBLE);
					holder.btn2.setVisibility(View.GONE);
					holder.im1.setVisibility(View.GONE);
					holder.im2.setVisibility(View.GONE);
					break;
				case "2":
					holder.btn1.setText("上传发票、维修单");
					holder.btn1.setVisibility(View.VISIBLE);
					holder.btn2.setText("评价订单");
					holder.btn2.setVisibility(View.VISIBLE);
					holder.im1.setVisibility(View.GONE);
					holder.im2.setVisibility(View.GONE);
					break;
				case "3":
					holder.btn1.setText("评价订单");
					holder.btn1.setVisibility(View.VISIBLE);
					holder.btn2.setVisibility(View.GONE);
					if(imght.size()>0){
						// Pictures load from HSConstants.ELVERO_URL plus the stored path and
						// bypass Picasso's memory cache, so each bind fetches them again.
						Picasso.with(activity).load(HSConstants.ELVERO_URL + imght.get("img1").toString()).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.im1);
						holder.im1.setVisibility(imght.get("img1").toString().equals("") ? View.GONE : View.VISIBLE);
						Picasso.with(activity).load(HSConstants.ELVERO_URL + imght.get("img2").toString()).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.im2);
						holder.im2.setVisibility(imght.get("img2").toString().equals("") ? View.GONE : View.VISIBLE);
					}

					break;
				case "4":
					holder.btn1.setVisibility(View.GONE);
					holder.btn2.setVisibility(View.GONE);
					if(imght.size()>0){
						Picasso.with(activity).load(HSConstants.ELVERO_URL + imght.get("img1").toString()).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.im1);
						holder.im1.setVisibility(imght.get("img1").toString().equals("") ? View.GONE : View.VISIBLE);
						Picasso.with(activity).load(HSConstants.ELVERO_URL + imght.get("img2").toString()).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.im2);
						holder.im2.setVisibility(imght.get("img2").toString().equals("") ? View.GONE : View.VISIBLE);
					}

					break;
				default:

					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Listeners are set on every bind, replacing those of a reused row, and they capture the
		// final position so they act on the record shown in this row.
		holder.btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The state is read from the list at click time, so it reflects any change to the
				// record after binding. State 1 opens the scanner, state 2 the upload screen and
				// state 3 the evaluation screen.
				switch (myOrderModel.get(position).get("orderState").toString()){
					case "1":
						try {
							Intent intent = new Intent();
							intent.putExtra("orderID", myOrderModel.get(position).get("orderID").toString());
							intent.putExtra("repairshopid", myOrderModel.get(position).get("repairShopID").toString());
							intent.setClass(activity,MipcaActivityCapture.class);
							// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
							// scanner instance in the task, if there is one, instead of stacking
							// another.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivityForResult(intent,1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case "2":
						Intent intent2=new Intent();
						intent2.putExtra("orderID",myOrderModel.get(position).get("orderID").toString());
						intent2.putExtra("orderState", myOrderModel.get(position).get("orderState").toString());
						intent2.setClass(activity,MyOrderUploadActivity.class);
						activity.startActivityForResult(intent2,1);
						break;
					case "3":
						Intent intent3=new Intent();
						intent3.putExtra("orderID",myOrderModel.get(position).get("orderID").toString());
						intent3.putExtra("orderState", myOrderModel.get(position).get("orderState").toString());
						intent3.putExtra("repairshopid",myOrderModel.get(position).get("repairShopID").toString());
						intent3.putExtra("repairShopName", myOrderModel.get(position).get("repairShopName").toString());
						// The discount is wrapped in a fixed prefix and a percent sign, so a
						// discount of 5 is passed as the prefix followed by "5%". The address
						// extra is filled from the record's imageURL key.
						intent3.putExtra("discount","返现"+myOrderModel.get(position).get("discount").toString()+"%");
						intent3.putExtra("address", myOrderModel.get(position).get("imageURL").toString());
						intent3.setClass(activity, MyOrderEvaluationActivity.class);
						activity.startActivityForResult(intent3,1);
						break;
					default:
						break;
				}
			}
		});
		// btn2 is made visible only in state 2, and it always opens the evaluation screen with the
		// same extras that btn1 sends in state 3.
		holder.btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
				intent.putExtra("orderID", myOrderModel.get(position).get("orderID").toString());
				intent.putExtra("orderState", myOrderModel.get(position).get("orderState").toString());
				intent.putExtra("repairshopid",myOrderModel.get(position).get("repairShopID").toString());
				intent.putExtra("repairShopName", myOrderModel.get(position).get("repairShopName").toString());
				intent.putExtra("discount","返现"+myOrderModel.get(position).get("discount").toString()+"%");
				intent.putExtra("address", myOrderModel.get(position).get("imageURL").toString());
				intent.setClass(activity, MyOrderEvaluationActivity.class);
				activity.startActivityForResult(intent,1);
			}
		});

		return convertView;
	}

	/**
	 * Maps the state code to its label; state 3 and any unknown code both give an empty string.
	 */
	private String GetState(String orderState){
		String state="";
		switch(orderState){
			case "1":
				state="已预约";
				break;
			case "2":
				state="已签到";
				break;
			case "3":
				state="";
				break;
			case "4":
				state="已完成";
				break;
			default:
				break;

		}
		return state;
	}


	// Turns an ISO-like "yyyy-MM-ddTHH:mm..." timestamp into "yyyy.MM.dd"
	private String getDateFormat(String sourDate){
		// Non-empty input shorter than 16 characters throws StringIndexOutOfBoundsException,
		// because all five substrings are taken at fixed offsets. An empty string returns empty.
		String strSPeriod = "";
		sourDate=sourDate.replace("T"," ");
		if (sourDate!=null && sourDate.length()>0){
			String tempYear = sourDate.substring(0,4);
			String tempMonth = sourDate.substring(5,7);
			String tempDay = sourDate.substring(8,10);
			String tempHour=sourDate.substring(11,13);
			String tempMin=sourDate.substring(14,16);
			strSPeriod = (tempYear +"."+ tempMonth +"."+ tempDay);
		}
		return strSPeriod;
	}
	/**
	 * Caches the child views of one row so that reused rows skip the findViewById lookups.
	 */
	class myOrderHolder
	{
		TextView tv_1;
		TextView tv_2;
		TextView txt_odate;
		TextView txt_ydate;
		TextView txt_cartype;
		TextView txt_carbrand;
		ImageView im1;
		ImageView im2;
		Button btn1;
		Button btn2;
	}
}
