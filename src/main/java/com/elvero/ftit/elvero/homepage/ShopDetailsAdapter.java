/*
 * Fills a list view with comment rows, each showing an avatar, a nickname, the comment text and up
 * to four picture thumbnails, and opens a pager of larger pictures when a thumbnail is tapped.
 * getView binds a recycled or newly inflated row through its ViewHolder, then picks one branch by
 * the length of the row's "commentpics" JSON array. Each thumbnail listener reads that array again
 * from the backing list, using the row position stored in the thumbnail's tag. It then fills the
 * shared URL fields, builds page views into the shared views list, and installs a new PagerAdapter
 * on the activity's pager before showing the overlay that holds it. Many fields are instance state
 * shared by every row and every tap, including table, commentpics, the URL strings, view, views
 * and viewPager, so each tap overwrites what the previous one left.
 */
package com.elvero.ftit.elvero.homepage;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.service.DisplayUtil;
import com.elvero.ftit.elvero.service.HSConstants;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are Hashtables read by the keys avatarURL, nickName, comment and commentpics. The first
 * three are used on every bind. commentpics drives the thumbnail slots and the pager, and is read
 * again at tap time from the same row object.
 */
public class ShopDetailsAdapter extends BaseAdapter{

	/**
	 * The host activity is the Picasso context and the source of the inflater. It is also where
	 * the overlay and the pager are looked up by id, so those views must exist in the activity's
	 * own layout, not in the row layout.
	 */
	private Activity activity;
	/**
	 * Backing rows, held by reference. getCount and getItem read it directly, getView reads it by
	 * position, and every click handler reads it by the index it saved in the thumbnail tag.
	 */
	List<Hashtable<String,Object>> list = null;
	
	/**
	 * Row bound by the latest getView call. The one-picture handler also reassigns it to the row
	 * it captured, so after such a tap it can point at a different row than the one last bound.
	 */
	Hashtable<String,Object> table = new Hashtable<String,Object>();
	/**
	 * Row fetched by a thumbnail handler from the tapped tag. Only the handlers write it, and each
	 * one reads its picture array right after setting it.
	 */
	Hashtable<String,Object> table2 = new Hashtable<String,Object>();
	/**
	 * Holder of the row currently being bound, reassigned on every getView call. The click
	 * handlers never read it, so they do not depend on which row was bound last.
	 */
	ViewHolder holder = null;
	
	/**
	 * URL of the picture loaded into the page being built. The handler loops set it once per page.
	 * In the one-picture handler it also carries the only URL, read straight from the tapped row.
	 */
	String currentPictureURL;
	/**
	 * Picture URLs of the tapped comment in array order, filled by the handlers before their loops
	 * run. The three-picture branch of getView also stores its row's first three URLs here while
	 * binding, before any tap.
	 */
	String firstPictureURL,secondPictureURL,thirdPictureURL,fourthPictureURL;
	
	JSONObject commentPicJson;
	/**
	 * Picture array of the row being bound. Handlers overwrite it with the tapped row's array.
	 * getView reads it again from table at the start of the picture step and uses it
	 * synchronously, so a tap between binds does not change the array a bind works on.
	 */
	JSONArray commentpics;

	/**
	 * Built once from the activity and reused, both for list rows and for the pager pages the
	 * handlers inflate.
	 */
	private LayoutInflater inflater;
	
	
	/**
	 * Keeps the given list object itself, not a copy, so later additions or removals in it change
	 * what getCount and getView report. The inflater is created here so that every later getView
	 * call and handler can reuse it.
	 */
	public ShopDetailsAdapter(Activity a, List<Hashtable<String, Object>> shopDetailsList) {
		
		activity = a;
		list = shopDetailsList;
		
		inflater = LayoutInflater.from(activity);
	}
	/**
	 * The row count equals the backing list size. An empty list gives zero rows, so getView is
	 * never asked for a position.
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the row Hashtable at the position, the same object getView binds and the handlers
	 * read on tap.
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The row position doubles as its id, so a row's id shifts when rows are inserted or removed
	 * ahead of it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Returns the backing list itself rather than a copy. A caller that edits it changes the rows
	 * this adapter binds and the rows that later taps look up by index.
	 */
	public List<Hashtable<String,Object>> getDataList(){
		return list;
	}

	/**
	 * Reuses convertView when the list hands one back; otherwise it inflates
	 * shopdetails_listview_item and caches its child views in a ViewHolder kept as the view's tag.
	 * It then sets the avatar, name and comment. Last, by picture count, it sets thumbnail
	 * visibility, loads thumbnails and attaches tap handlers. A JSONException from a picture entry
	 * is caught at the end, so the row is still returned with whatever was bound before the
	 * failure. Example: a row whose array has 2 entries shows slots 1 and 2, hides slots 3 and 4,
	 * and gives both shown slots handlers.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			
			// With a null root, the inflater does not apply the layout parameters declared on the
			// item's root element.
			convertView = inflater.inflate(R.layout.shopdetails_listview_item, null);
			holder = new ViewHolder();
			
			holder.img_headAvatar = (ImageView) convertView.findViewById(R.id.img_headAvatar);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.txt_commentContents = (TextView) convertView.findViewById(R.id.txt_commentContents);
			holder.img_commentPhoto1 = (ImageView) convertView.findViewById(R.id.img_commentPhoto1);
			holder.img_commentPhoto2 = (ImageView) convertView.findViewById(R.id.img_commentPhoto2);
			holder.img_commentPhoto3 = (ImageView) convertView.findViewById(R.id.img_commentPhoto3);
			holder.img_commentPhoto4 = (ImageView) convertView.findViewById(R.id.img_commentPhoto4);
			
			// Storing the holder as the tag is what lets the else branch recover the same child
			// views on reuse without searching the hierarchy again.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The row Hashtable is read once per bind into the shared table field, and the avatar,
		// name, comment and picture steps below all read from it.
		table = list.get(position);
		
		// Avatar
		Picasso.with(activity).setIndicatorsEnabled(false);
		// Picasso.with returns one shared instance, so these two settings apply to every load made
		// through it and are simply reapplied on each bind.
		Picasso.with(activity).setLoggingEnabled(false);
		// The avatar path is appended as is to HSConstants.ELVERO_URL. With MemoryPolicy.NO_CACHE
		// the result is neither looked up in nor stored in Picasso's memory cache, so later binds
		// of the row do not get it from memory. The two equal dip2px calls give a square target.
		Picasso.with(activity).load(HSConstants.ELVERO_URL + table.get("avatarURL")).memoryPolicy(MemoryPolicy.NO_CACHE).resize(DisplayUtil.dip2px(activity, 50), DisplayUtil.dip2px(activity, 50)).into(holder.img_headAvatar);

		// Name
		holder.txt_name.setText(table.get("nickName").toString());
		// Both nickName and comment are read through toString, so a row lacking either key throws
		// a NullPointerException here. That happens before the picture step and outside the
		// JSONException catch below.
		holder.txt_commentContents.setText(table.get("comment").toString());
		
		// CommentPics

		commentpics = (JSONArray) table.get("commentpics");
		// The cast just above expects a JSONArray or null under commentpics; any other stored type
		// throws a ClassCastException before this try. Because a length is never negative, the
		// length test in the condition passes for every non-null array.
		try {
			// A row without commentpics skips all photo handling. Each count branch below shows
			// exactly that many slots, hides the rest, and sets click handlers only on the shown
			// slots. Arrays longer than four take the four-picture branch and show their first four.
			if(commentpics != null && commentpics.length() >= 0){
				if(commentpics.length()==0){//no pics
					holder.img_commentPhoto1.setVisibility(View.GONE);
					holder.img_commentPhoto2.setVisibility(View.GONE);
					holder.img_commentPhoto3.setVisibility(View.GONE);
					holder.img_commentPhoto4.setVisibility(View.GONE);
					// Returning here gives the same result as the final return; it only skips the
					// remaining count tests, none of which could match an empty array.
					return convertView;
				}
				// The single thumbnail loads the stored pictureURL unchanged, while the viewer
				// built on tap loads the same value with "_thumb" removed.
				if(commentpics.length()==1){//one pic
					JSONObject jso1 = (JSONObject) commentpics.get(0);
					holder.img_commentPhoto1.setVisibility(View.VISIBLE);
					String img_eva1 = jso1.getString("pictureURL");
				
					// Unlike the avatar, thumbnails keep Picasso's default memory policy, so a URL
					// seen before can be served from memory.
					Picasso.with(activity).load(HSConstants.ELVERO_URL+ img_eva1).resize(DisplayUtil.dip2px(activity, 50), DisplayUtil.dip2px(activity, 50)).into(holder.img_commentPhoto1);
					holder.img_commentPhoto2.setVisibility(View.GONE);
					holder.img_commentPhoto3.setVisibility(View.GONE);
					holder.img_commentPhoto4.setVisibility(View.GONE);
					// The row position goes into the tag so the handler can find the row again
					// when tapped. The branch sets it on every bind, so a recycled slot carries
					// its new row's position.
					holder.img_commentPhoto1.setTag(position);
					holder.img_commentPhoto1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The tag holds the Integer boxed from position at bind time, so this
							// unboxing cast matches the value this adapter stored.
							int index = (Integer) v.getTag();
							
							try {
								// The URL is taken from the tapped row at tap time, not from the
								// locals used during binding, so it reflects the list's current
								// content. If a JSONException is thrown, currentPictureURL keeps
								// its earlier value and the page is still built from it.
								table2 = list.get(index);
								commentpics = (JSONArray) table2.get("commentpics");
								JSONObject jso1 = (JSONObject) commentpics.get(0);
								currentPictureURL = jso1.getString("pictureURL");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// rel_10 is looked up in the activity, so the overlay sits outside the
							// list row and is shared by every tap. It is captured as a final local
							// so the close listeners below can hide it.
							final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.rel_10);

							
							// These two lines point the shared table and commentpics fields at the
							// row captured as position. The loop below uses only
							// currentPictureURL, which was already read.
							table = list.get(position);
							commentpics = (JSONArray) table.get("commentpics");
							
							// A fresh list is built for each tap. The adapter created below reads
							// the views field each time it is asked for a page, so it serves this
							// list until another tap replaces the field.
							views = new ArrayList<View>();
							// The loop runs once, so the pager gets a single page. If anything in
							// the body throws, the catch prints it and breaks, leaving views
							// empty.
							for(int i=0 ; i<1 ; i++){
								try{
									view = inflater.inflate(R.layout.pic_viewpager, null);
									ImageView img = (ImageView) view.findViewById(R.id.img_ads); 
									// Removing "_thumb" from the stored path gives the path loaded
									// here; for example, "a/b_thumb.jpg" becomes "a/b.jpg".
									// String.replace removes every occurrence, and a path without
									// the marker loads unchanged. The picture is sized by dip2px
									// with 370 and 350 and center-cropped to fill that box.
									Picasso.with(activity).load(HSConstants.ELVERO_URL+ currentPictureURL.replace("_thumb", "")).resize(DisplayUtil.dip2px(activity, 370f), DisplayUtil.dip2px(activity, 350f)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(img);
									
									views.add(view);
									
								}catch(Exception e){
									e.printStackTrace();
									break;
								}
							}
							// Each page view serves as its own key. instantiateItem adds the view
							// to the pager and returns it, isViewFromObject compares by identity,
							// and destroyItem removes whatever view it is handed.
							PagerAdapter pagerAdapter = new PagerAdapter() {
								
								@Override
								public boolean isViewFromObject(View arg0, Object arg1) {
									// Identity comparison works because instantiateItem returns
									// the very view it added.
									return arg0 == arg1;
								}
								
								@Override
								public void destroyItem(ViewGroup container, int position, Object object) {
									
									// Removes the page it is handed, which may come from an
									// earlier tap's list.
									container.removeView((View) object);
								}
								
								@Override
								public Object instantiateItem(ViewGroup container, int position) {
									// views.get throws IndexOutOfBoundsException for a position
									// past the list, so the pager must only ask for positions
									// below getCount, which reports views.size().
									container.addView(views.get(position));
									return views.get(position);
								}
								
								@Override
								public int getCount() {
									
									// The size is read at call time, so the pager sees the page
									// count of whatever list the views field holds at that moment.
									return views.size();
								}
							};
							// Setting a new adapter makes the pager destroy the pages of the
							// previous adapter and start again from page 0. Page 0 is where each
							// handler puts the tapped picture.
							viewPager = (ViewPager) activity.findViewById(R.id.pic_ViewPager);
							viewPager.setAdapter(pagerAdapter);
							// Every callback body is empty, so page changes trigger no work. Each
							// tap replaces the listener that the previous tap set.
							viewPager.setOnPageChangeListener(new OnPageChangeListener() {
								
								@Override
								public void onPageSelected(int arg0) {
									
								}
								
								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
									
								}
								
								@Override
								public void onPageScrollStateChanged(int arg0) {
									
								}
							});
							
							// The overlay is shown only after the pager has its adapter, so it
							// appears with the new pages already set.
							rel.setVisibility(View.VISIBLE);
							
							// view is the last page the loop inflated, here the only one. Tapping
							// its linearLayout hides the overlay but leaves the pager and its
							// adapter attached until the next tap replaces them.
							LinearLayout lin = (LinearLayout) view.findViewById(R.id.linearLayout);
							lin.setOnClickListener(new OnClickListener() {
				
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
						}
					});
				}
				// Both shown thumbnails get the same row position in their tags. The two handlers
				// differ only in which picture they place first.
				if(commentpics.length()==2){//two pics
					JSONObject jso1 = (JSONObject) commentpics.get(0);
					holder.img_commentPhoto1.setVisibility(View.VISIBLE);
					JSONObject jso2 = (JSONObject) commentpics.get(1);
					holder.img_commentPhoto2.setVisibility(View.VISIBLE);
					
					String img_eva1 = jso1.getString("pictureURL");
					String img_eva2 = jso2.getString("pictureURL");
					
					Picasso.with(activity).load(HSConstants.ELVERO_URL+ img_eva1).resize(DisplayUtil.dip2px(activity, 50), DisplayUtil.dip2px(activity, 50)).into(holder.img_commentPhoto1);
					Picasso.with(activity).load(HSConstants.ELVERO_URL+ img_eva2).resize(DisplayUtil.dip2px(activity, 50), DisplayUtil.dip2px(activity, 50)).into(holder.img_commentPhoto2);
					holder.img_commentPhoto3.setVisibility(View.GONE);
					holder.img_commentPhoto4.setVisibility(View.GONE);
					
					holder.img_commentPhoto1.setTag(position);
					// Tap on the first thumbnail: pages follow array order, so for entries A and B
					// the pager shows A, then B.
					holder.img_commentPhoto1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							
							try {
								// Both entries are read again from the tapped row. If either
								// lookup throws, the URL fields keep whatever an earlier tap or
								// bind left there, and the loop still builds pages from them.
								table2 = list.get(index);
								commentpics = (JSONArray) table2.get("commentpics");
								JSONObject jso1 = (JSONObject) commentpics.get(0);
								JSONObject jso2 = (JSONObject) commentpics.get(1);
								firstPictureURL = jso1.getString("pictureURL");
								secondPictureURL = jso2.getString("pictureURL");
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.rel_10);

							views = new ArrayList<View>();
							// The switch maps the loop index to a URL field. A null field makes
							// replace throw inside the try, which ends the loop with fewer pages
							// than entries.
							for(int i=0 ; i<2 ; i++){
								try{
									switch(i){
										case 0:currentPictureURL = firstPictureURL;break;
										case 1:currentPictureURL = secondPictureURL;break;
									}
									view = inflater.inflate(R.layout.pic_viewpager, null);
									ImageView img = (ImageView) view.findViewById(R.id.img_ads); 
									Picasso.with(activity).load(HSConstants.ELVERO_URL+ currentPictureURL.replace("_thumb", "")).resize(DisplayUtil.dip2px(activity, 370f), DisplayUtil.dip2px(activity, 350f)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(img);
									
									views.add(view);
									
								}catch(Exception e){
									e.printStackTrace();
									break;
								}
							}
							PagerAdapter pagerAdapter = new PagerAdapter() {
								
								@Override
								public boolean isViewFromObject(View arg0, Object arg1) {
									return arg0 == arg1;
								}
								
								@Override
								public void destroyItem(ViewGroup container, int position, Object object) {
									
									container.removeView((View) object);
								}
								
								@Override
								public Object instantiateItem(ViewGroup container, int position) {
									container.addView(views.get(position));
									return views.get(position);
								}
								
								@Override
								public int getCount() {
									
									return views.size();
								}
								// Keeping the default result tells the pager that existing pages
								// keep their places when the adapter reports a data change.
								public int getItemPosition(Object object) {  
									return super.getItemPosition(object);
								}
							};
							viewPager = (ViewPager) activity.findViewById(R.id.pic_ViewPager);
							viewPager.setAdapter(pagerAdapter);
							viewPager.setOnPageChangeListener(new OnPageChangeListener() {
								
								@Override
								public void onPageSelected(int arg0) {
									
								}
								
								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
									
								}
								
								@Override
								public void onPageScrollStateChanged(int arg0) {
									
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							// Each page's linearLayout gets its own close listener, and every one
							// of them only hides the overlay. The repeated VISIBLE calls between
							// the hookups leave the already shown overlay as it is.
							LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
							lin.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
							lin1.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
						}
					});
					holder.img_commentPhoto2.setTag(position);
					// Tap on the second thumbnail: the order is reversed, so entries A and B show
					// as B, then A, and the tapped picture opens as page 0.
					holder.img_commentPhoto2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							
							try {
								table2 = list.get(index);
								commentpics = (JSONArray) table2.get("commentpics");
								JSONObject jso1 = (JSONObject) commentpics.get(0);
								JSONObject jso2 = (JSONObject) commentpics.get(1);
								firstPictureURL = jso1.getString("pictureURL");
								secondPictureURL = jso2.getString("pictureURL");
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.rel_10);

							views = new ArrayList<View>();
							for(int i=0 ; i<2 ; i++){
								try{
									switch (i) {
										case 0: currentPictureURL = secondPictureURL;break;
										case 1: currentPictureURL = firstPictureURL;break;
									}
									view = inflater.inflate(R.layout.pic_viewpager, null);
									ImageView imag = (ImageView) view.findViewById(R.id.img_ads); 
									Picasso.with(activity).load(HSConstants.ELVERO_URL+ currentPictureURL.replace("_thumb", "")).resize(DisplayUtil.dip2px(activity, 370f), DisplayUtil.dip2px(activity, 350f)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imag);
									
									views.add(view);
									
								}catch(Exception e){
									e.printStackTrace();
									break;
								}
							}
							PagerAdapter pagerAdapter = new PagerAdapter() {
								
								@Override
								public boolean isViewFromObject(View arg0, Object arg1) {
									return arg0 == arg1;
								}
								
								@Override
								public void destroyItem(ViewGroup container, int position, Object object) {
									
									container.removeView((View) object);
								}
								
								@Override
								public Object instantiateItem(ViewGroup container, int position) {
									container.addView(views.get(position));
									return views.get(position);
								}
								
								@Override
								public int getCount() {
									
									return views.size();
								}
								public int getItemPosition(Object object) {  
									return super.getItemPosition(object);
								}
							};
							viewPager = (ViewPager) activity.findViewById(R.id.pic_ViewPager);
							viewPager.setAdapter(pagerAdapter);
							viewPager.setOnPageChangeListener(new OnPageChangeListener() {
								
								@Override
								public void onPageSelected(int arg0) {
									
								}
								
								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
									
								}
								
								@Override
								public void onPageScrollStateChanged(int arg0) {
									
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							// Page 1 here holds the first picture. Since every page gets the same
							// close action, the order of these hookups makes no difference.
							LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
							lin1.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
							lin.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
						}
					});
				}
				// Besides loading thumbnails, this branch copies the three URLs into the shared
				// fields during binding. Each handler reads them again from its own row before
				// use, so a later bind of another row does not change what a tap shows.
				if(commentpics.length()==3){//three pics
					JSONObject jso1 = (JSONObject) commentpics.get(0);
					holder.img_commentPhoto1.setVisibility(View.VISIBLE);
					JSONObject jso2 = (JSONObject) commentpics.get(1);
					holder.img_commentPhoto2.setVisibility(View.VISIBLE);
					JSONObject jso3 = (JSONObject) commentpics.get(2);
					holder.img_commentPhoto3.setVisibility(View.VISIBLE);
					
					String img_eva1 = jso1.getString("pictureURL");
					String img_eva2 = jso2.getString("pictureURL");
					String img_eva3 = jso3.getString("pictureURL");
					
					Picasso.with(activity).load(HSConstants.ELVERO_URL+ img_eva1).resize(DisplayUtil.dip2px(activity, 50), DisplayUtil.dip2px(activity, 50)).into(holder.img_commentPhoto1);
					Picasso.with(activity).load(HSConstants.ELVERO_URL+ img_eva2).resize(DisplayUtil.dip2px(activity, 50), DisplayUtil.dip2px(activity, 50)).into(holder.img_commentPhoto2);
					Picasso.with(activity).load(HSConstants.ELVERO_URL+ img_eva3).resize(DisplayUtil.dip2px(activity, 50), DisplayUtil.dip2px(activity, 50)).into(holder.img_commentPhoto3);
					holder.img_commentPhoto4.setVisibility(View.GONE);
					firstPictureURL = img_eva1;
					secondPictureURL = img_eva2;
					thirdPictureURL = img_eva3;
					
					holder.img_commentPhoto1.setTag(position);
					// Tap on the first thumbnail: pages A, B, C in array order.
					holder.img_commentPhoto1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							
							try {
								table2 = list.get(index);
								commentpics = (JSONArray) table2.get("commentpics");
								JSONObject jso1 = (JSONObject) commentpics.get(0);
								JSONObject jso2 = (JSONObject) commentpics.get(1);
								JSONObject jso3 = (JSONObject) commentpics.get(2);
								firstPictureURL = jso1.getString("pictureURL");
								secondPictureURL = jso2.getString("pictureURL");
								thirdPictureURL = jso3.getString("pictureURL");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.rel_10);

							views = new ArrayList<View>();
							for(int i=0 ; i<3 ; i++){
								try{
									switch(i){
										case 0:currentPictureURL = firstPictureURL;break;
										case 1:currentPictureURL = secondPictureURL;break;
										case 2:currentPictureURL = thirdPictureURL;break;
									}
									view = inflater.inflate(R.layout.pic_viewpager, null);
									ImageView imageView = (ImageView) view.findViewById(R.id.img_ads); 
									Picasso.with(activity).load(HSConstants.ELVERO_URL+ currentPictureURL.replace("_thumb", "")).resize(DisplayUtil.dip2px(activity, 370f), DisplayUtil.dip2px(activity, 350f)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView);
									
									views.add(view);
									
								}catch(Exception e){
									e.printStackTrace();
									break;
								}
							}
							PagerAdapter pagerAdapter = new PagerAdapter() {
								
								@Override
								public boolean isViewFromObject(View arg0, Object arg1) {
									return arg0 == arg1;
								}
								
								@Override
								public void destroyItem(ViewGroup container, int position, Object object) {
									
									container.removeView((View) object);
								}
								
								@Override
								public Object instantiateItem(ViewGroup container, int position) {
									container.addView(views.get(position));
									return views.get(position);
								}
								
								@Override
								public int getCount() {
									
									return views.size();
								}
								public int getItemPosition(Object object) {  
									return super.getItemPosition(object);
								}
							};
							// The pager is looked up in the activity on every tap and given this
							// tap's adapter, replacing the one from any earlier tap.
							viewPager = (ViewPager) activity.findViewById(R.id.pic_ViewPager);
							viewPager.setAdapter(pagerAdapter);
							viewPager.setOnPageChangeListener(new OnPageChangeListener() {
								
								@Override
								public void onPageSelected(int arg0) {
									
								}
								
								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
									
								}
								
								@Override
								public void onPageScrollStateChanged(int arg0) {
									
								}
							});
							
							
							rel.setVisibility(View.VISIBLE);
							// Close listeners go on pages 1, 0 and 2, which together cover every
							// page of this pager whichever one is showing.
							LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
							lin1.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
							lin.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin2 = (LinearLayout) views.get(2).findViewById(R.id.linearLayout);
							lin2.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
						}
					});
					holder.img_commentPhoto2.setTag(position);
					// Tap on the second thumbnail: the order rotates to B, C, A, so the tapped
					// picture leads and the rest follow in array order, wrapping to the start.
					holder.img_commentPhoto2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							
							try {
								table2 = list.get(index);
								commentpics = (JSONArray) table2.get("commentpics");
								JSONObject jso1 = (JSONObject) commentpics.get(0);
								JSONObject jso2 = (JSONObject) commentpics.get(1);
								JSONObject jso3 = (JSONObject) commentpics.get(2);
								firstPictureURL = jso1.getString("pictureURL");
								secondPictureURL = jso2.getString("pictureURL");
								thirdPictureURL = jso3.getString("pictureURL");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.rel_10);

							views = new ArrayList<View>();
							for(int i=0 ; i<3 ; i++){
								try{
									switch (i) {
										case 0: currentPictureURL = secondPictureURL;break;
										case 1: currentPictureURL = thirdPictureURL;break;
										case 2: currentPictureURL = firstPictureURL;break;
									}
									view = inflater.inflate(R.layout.pic_viewpager, null);
									ImageView imageView2 = (ImageView) view.findViewById(R.id.img_ads); 
									Picasso.with(activity).load(HSConstants.ELVERO_URL+ currentPictureURL.replace("_thumb", "")).resize(DisplayUtil.dip2px(activity, 370f), DisplayUtil.dip2px(activity, 350f)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView2);
									
									views.add(view);
									
								}catch(Exception e){
									e.printStackTrace();
									break;
								}
							}
							PagerAdapter pagerAdapter = new PagerAdapter() {
								
								@Override
								public boolean isViewFromObject(View arg0, Object arg1) {
									return arg0 == arg1;
								}
								
								@Override
								public void destroyItem(ViewGroup container, int position, Object object) {
									
									container.removeView((View) object);
								}
								
								@Override
								public Object instantiateItem(ViewGroup container, int position) {
									container.addView(views.get(position));
									return views.get(position);
								}
								
								@Override
								public int getCount() {
									
									return views.size();
								}
								public int getItemPosition(Object object) {  
									return super.getItemPosition(object);
								}
							};
							viewPager = (ViewPager) activity.findViewById(R.id.pic_ViewPager);
							viewPager.setAdapter(pagerAdapter);
							viewPager.setOnPageChangeListener(new OnPageChangeListener() {
								
								@Override
								public void onPageSelected(int arg0) {
									
								}
								
								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
									
								}
								
								@Override
								public void onPageScrollStateChanged(int arg0) {
									
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
							lin1.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
							lin.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin2 = (LinearLayout) views.get(2).findViewById(R.id.linearLayout);
							lin2.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
						}
					});
					holder.img_commentPhoto3.setTag(position);
					// Tap on the third thumbnail: the order rotates to C, A, B.
					holder.img_commentPhoto3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							
							try {
								table2 = list.get(index);
								commentpics = (JSONArray) table2.get("commentpics");
								JSONObject jso1 = (JSONObject) commentpics.get(0);
								JSONObject jso2 = (JSONObject) commentpics.get(1);
								JSONObject jso3 = (JSONObject) commentpics.get(2);
								firstPictureURL = jso1.getString("pictureURL");
								secondPictureURL = jso2.getString("pictureURL");
								thirdPictureURL = jso3.getString("pictureURL");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.rel_10);

							views = new ArrayList<View>();
							for(int i=0 ; i<3 ; i++){
								try{
									switch (i) {
										case 0: currentPictureURL = thirdPictureURL;break;
										case 1: currentPictureURL = firstPictureURL;break;
										case 2: currentPictureURL = secondPictureURL;break;
									}
									view = inflater.inflate(R.layout.pic_viewpager, null);
									ImageView imageView3 = (ImageView) view.findViewById(R.id.img_ads); 
									Picasso.with(activity).load(HSConstants.ELVERO_URL+ currentPictureURL.replace("_thumb", "")).resize(DisplayUtil.dip2px(activity, 370f), DisplayUtil.dip2px(activity, 350f)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView3);
									
									views.add(view);
									
									
								}catch(Exception e){
									e.printStackTrace();
									break;
								}
							}
							PagerAdapter pagerAdapter = new PagerAdapter() {
								
								@Override
								public boolean isViewFromObject(View arg0, Object arg1) {
									return arg0 == arg1;
								}
								
								@Override
								public void destroyItem(ViewGroup container, int position, Object object) {
									
									container.removeView((View) object);
								}
								
								@Override
								public Object instantiateItem(ViewGroup container, int position) {
									container.addView(views.get(position));
								return views.get(position);
								}
								
								@Override
								public int getCount() {
									
									return views.size();
								}
								public int getItemPosition(Object object) {  
									return super.getItemPosition(object);
								}
							};
							viewPager = (ViewPager) activity.findViewById(R.id.pic_ViewPager);
							viewPager.setAdapter(pagerAdapter);
							viewPager.setOnPageChangeListener(new OnPageChangeListener() {
								
								@Override
								public void onPageSelected(int arg0) {
									
								}
								
								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
									
								}
								
								@Override
								public void onPageScrollStateChanged(int arg0) {
									
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
							lin1.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
							lin.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin2 = (LinearLayout) views.get(2).findViewById(R.id.linearLayout);
							lin2.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
						}
					});
		
				}
				// Each entry is fetched just before its slot is made visible. If a fetch throws,
				// the slots made visible so far stay visible and the outer catch ends the picture
				// step.
				if(commentpics.length()>=4){//four pics
					JSONObject jso1 = (JSONObject) commentpics.get(0);
					holder.img_commentPhoto1.setVisibility(View.VISIBLE);
					JSONObject jso2 = (JSONObject) commentpics.get(1);
					holder.img_commentPhoto2.setVisibility(View.VISIBLE);
					JSONObject jso3 = (JSONObject) commentpics.get(2);
					holder.img_commentPhoto3.setVisibility(View.VISIBLE);
					JSONObject jso4 = (JSONObject) commentpics.get(3);
					holder.img_commentPhoto4.setVisibility(View.VISIBLE);
					
					// getString throws JSONException when an entry lacks pictureURL. At this point
					// all four slots are already visible, but no image has been loaded yet.
					String img_eva1 = jso1.getString("pictureURL");
					String img_eva2 = jso2.getString("pictureURL");
					String img_eva3 = jso3.getString("pictureURL");
					String img_eva4 = jso4.getString("pictureURL");
					
					Picasso.with(activity).load(HSConstants.ELVERO_URL+ img_eva1).resize(DisplayUtil.dip2px(activity, 50), DisplayUtil.dip2px(activity, 50)).into(holder.img_commentPhoto1);
					Picasso.with(activity).load(HSConstants.ELVERO_URL+ img_eva2).resize(DisplayUtil.dip2px(activity, 50), DisplayUtil.dip2px(activity, 50)).into(holder.img_commentPhoto2);
					Picasso.with(activity).load(HSConstants.ELVERO_URL+ img_eva3).resize(DisplayUtil.dip2px(activity, 50), DisplayUtil.dip2px(activity, 50)).into(holder.img_commentPhoto3);
					Picasso.with(activity).load(HSConstants.ELVERO_URL+ img_eva4).resize(DisplayUtil.dip2px(activity, 50), DisplayUtil.dip2px(activity, 50)).into(holder.img_commentPhoto4);
					
					holder.img_commentPhoto1.setTag(position);
					// Tap on the first thumbnail: pages A, B, C, D in array order.
					holder.img_commentPhoto1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							
							try {
								table2 = list.get(index);
								commentpics = (JSONArray) table2.get("commentpics");
								JSONObject jso1 = (JSONObject) commentpics.get(0);
								JSONObject jso2 = (JSONObject) commentpics.get(1);
								JSONObject jso3 = (JSONObject) commentpics.get(2);
								JSONObject jso4 = (JSONObject) commentpics.get(3);
								firstPictureURL = jso1.getString("pictureURL");
								secondPictureURL = jso2.getString("pictureURL");
								thirdPictureURL = jso3.getString("pictureURL");
								fourthPictureURL = jso4.getString("pictureURL");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.rel_10);

							views = new ArrayList<View>();
							// Four pages are built; with at least four entries in the row, each
							// switch case finds a URL read from that row on this tap.
							for(int i=0 ; i<4 ; i++){
								try{
									switch (i) {
										case 0: currentPictureURL = firstPictureURL;break;
										case 1: currentPictureURL = secondPictureURL;break;
										case 2: currentPictureURL = thirdPictureURL;break;
										case 3: currentPictureURL = fourthPictureURL;break;
									}
									view = inflater.inflate(R.layout.pic_viewpager, null);
									ImageView imageView = (ImageView) view.findViewById(R.id.img_ads); 
									Picasso.with(activity).load(HSConstants.ELVERO_URL+ currentPictureURL.replace("_thumb", "")).resize(DisplayUtil.dip2px(activity, 370f), DisplayUtil.dip2px(activity, 350f)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView);
									
									views.add(view);
									
									
								}catch(Exception e){
									e.printStackTrace();
									break;
								}
							}
							PagerAdapter pagerAdapter = new PagerAdapter() {
								
								@Override
								public boolean isViewFromObject(View arg0, Object arg1) {
									return arg0 == arg1;
								}
								
								@Override
								public void destroyItem(ViewGroup container, int position, Object object) {
									
									container.removeView((View) object);
								}
								
								@Override
								public Object instantiateItem(ViewGroup container, int position) {
									container.addView(views.get(position));
									return views.get(position);
								}
								
								@Override
								public int getCount() {
									
									return views.size();
								}
								public int getItemPosition(Object object) {  
									return super.getItemPosition(object);
								}
							};
							viewPager = (ViewPager) activity.findViewById(R.id.pic_ViewPager);
							viewPager.setAdapter(pagerAdapter);
							viewPager.setOnPageChangeListener(new OnPageChangeListener() {
								
								@Override
								public void onPageSelected(int arg0) {
									
								}
								
								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
									
								}
								
								@Override
								public void onPageScrollStateChanged(int arg0) {
									
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
							lin1.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
							lin.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin2 = (LinearLayout) views.get(2).findViewById(R.id.linearLayout);
							lin2.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							// This hookup has no VISIBLE call before it, which changes nothing
							// because the overlay is already shown.
							LinearLayout lin3 = (LinearLayout) views.get(3).findViewById(R.id.linearLayout);
							lin3.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
						}
					});
					holder.img_commentPhoto2.setTag(position);
					// Tap on the second thumbnail: B, C, D, A, a rotation that keeps array order
					// after the tapped picture.
					holder.img_commentPhoto2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							
							try {
								table2 = list.get(index);
								commentpics = (JSONArray) table2.get("commentpics");
								JSONObject jso1 = (JSONObject) commentpics.get(0);
								JSONObject jso2 = (JSONObject) commentpics.get(1);
								JSONObject jso3 = (JSONObject) commentpics.get(2);
								JSONObject jso4 = (JSONObject) commentpics.get(3);
								firstPictureURL = jso1.getString("pictureURL");
								secondPictureURL = jso2.getString("pictureURL");
								thirdPictureURL = jso3.getString("pictureURL");
								fourthPictureURL = jso4.getString("pictureURL");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.rel_10);

							views = new ArrayList<View>();
							for(int i=0 ; i<4 ; i++){
								try{
									switch (i) {
										case 0: currentPictureURL = secondPictureURL;break;
										case 1: currentPictureURL = thirdPictureURL;break;
										case 2: currentPictureURL = fourthPictureURL;break;
										case 3: currentPictureURL = firstPictureURL;break;
									}
									view = inflater.inflate(R.layout.pic_viewpager, null);
									ImageView imageView2 = (ImageView) view.findViewById(R.id.img_ads); 
									Picasso.with(activity).load(HSConstants.ELVERO_URL+ currentPictureURL.replace("_thumb", "")).resize(DisplayUtil.dip2px(activity, 370f), DisplayUtil.dip2px(activity, 350f)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView2);
									
									views.add(view);
									
									
								}catch(Exception e){
									e.printStackTrace();
									break;
								}
							}
							PagerAdapter pagerAdapter = new PagerAdapter() {
								
								@Override
								public boolean isViewFromObject(View arg0, Object arg1) {
									return arg0 == arg1;
								}
								
								@Override
								public void destroyItem(ViewGroup container, int position, Object object) {
									
									container.removeView((View) object);
								}
								
								@Override
								public Object instantiateItem(ViewGroup container, int position) {
									container.addView(views.get(position));
									return views.get(position);
								}
								
								@Override
								public int getCount() {
									
									return views.size();
								}
								public int getItemPosition(Object object) {  
									return super.getItemPosition(object);
								}
							};
							viewPager = (ViewPager) activity.findViewById(R.id.pic_ViewPager);
							viewPager.setAdapter(pagerAdapter);
							viewPager.setOnPageChangeListener(new OnPageChangeListener() {
								
								@Override
								public void onPageSelected(int arg0) {
									
								}
								
								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
									
								}
								
								@Override
								public void onPageScrollStateChanged(int arg0) {
									
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
							lin1.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
							lin.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin2 = (LinearLayout) views.get(2).findViewById(R.id.linearLayout);
							lin2.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							LinearLayout lin3 = (LinearLayout) views.get(3).findViewById(R.id.linearLayout);
							lin3.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
						}
					});
					holder.img_commentPhoto3.setTag(position);
					// Tap on the third thumbnail: C, D, B, A, so after C and D the earlier
					// pictures come in reverse order instead of wrapping around in array order.
					holder.img_commentPhoto3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							
							try {
								table2 = list.get(index);
								commentpics = (JSONArray) table2.get("commentpics");
								JSONObject jso1 = (JSONObject) commentpics.get(0);
								JSONObject jso2 = (JSONObject) commentpics.get(1);
								JSONObject jso3 = (JSONObject) commentpics.get(2);
								JSONObject jso4 = (JSONObject) commentpics.get(3);
								firstPictureURL = jso1.getString("pictureURL");
								secondPictureURL = jso2.getString("pictureURL");
								thirdPictureURL = jso3.getString("pictureURL");
								fourthPictureURL = jso4.getString("pictureURL");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.rel_10);

							views = new ArrayList<View>();
							for(int i=0 ; i<4 ; i++){
								try{
									switch (i) {
										case 0: currentPictureURL = thirdPictureURL;break;
										case 1: currentPictureURL = fourthPictureURL;break;
										case 2: currentPictureURL = secondPictureURL;break;
										case 3: currentPictureURL = firstPictureURL;break;
									}
									view = inflater.inflate(R.layout.pic_viewpager, null);
									ImageView imageView3 = (ImageView) view.findViewById(R.id.img_ads); 
									Picasso.with(activity).load(HSConstants.ELVERO_URL+ currentPictureURL.replace("_thumb", "")).resize(DisplayUtil.dip2px(activity, 370f), DisplayUtil.dip2px(activity, 350f)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView3);
									
									views.add(view);
									
								}catch(Exception e){
									e.printStackTrace();
									break;
								}
							}
							PagerAdapter pagerAdapter = new PagerAdapter() {
								
								@Override
								public boolean isViewFromObject(View arg0, Object arg1) {
									return arg0 == arg1;
								}
								
								@Override
								public void destroyItem(ViewGroup container, int position, Object object) {
									
									container.removeView((View) object);
								}
								
								@Override
								public Object instantiateItem(ViewGroup container, int position) {
									container.addView(views.get(position));
								return views.get(position);
								}
								
								@Override
								public int getCount() {
									
									return views.size();
								}
								public int getItemPosition(Object object) {  
									return super.getItemPosition(object);
								}
							};
							viewPager = (ViewPager) activity.findViewById(R.id.pic_ViewPager);
							viewPager.setAdapter(pagerAdapter);
							viewPager.setOnPageChangeListener(new OnPageChangeListener() {
								
								@Override
								public void onPageSelected(int arg0) {
									
								}
								
								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
									
								}
								
								@Override
								public void onPageScrollStateChanged(int arg0) {
									
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
							lin1.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
							lin.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin2 = (LinearLayout) views.get(2).findViewById(R.id.linearLayout);
							lin2.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							LinearLayout lin3 = (LinearLayout) views.get(3).findViewById(R.id.linearLayout);
							lin3.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
						}
					});
					holder.img_commentPhoto4.setTag(position);
					// Tap on the fourth thumbnail: D, C, B, A, the whole set in reverse with the
					// tapped picture first.
					holder.img_commentPhoto4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							
							try {
								table2 = list.get(index);
								commentpics = (JSONArray) table2.get("commentpics");
								JSONObject jso1 = (JSONObject) commentpics.get(0);
								JSONObject jso2 = (JSONObject) commentpics.get(1);
								JSONObject jso3 = (JSONObject) commentpics.get(2);
								JSONObject jso4 = (JSONObject) commentpics.get(3);
								firstPictureURL = jso1.getString("pictureURL");
								secondPictureURL = jso2.getString("pictureURL");
								thirdPictureURL = jso3.getString("pictureURL");
								fourthPictureURL = jso4.getString("pictureURL");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.rel_10);
							
							views = new ArrayList<View>();
							for(int i=0 ; i<4 ; i++){
								try{
									switch (i) {
										case 0: currentPictureURL = fourthPictureURL;break;
										case 1: currentPictureURL = thirdPictureURL;break;
										case 2: currentPictureURL = secondPictureURL;break;
										case 3: currentPictureURL = firstPictureURL;break;
									}
									view = inflater.inflate(R.layout.pic_viewpager, null);
									ImageView imageView4 = (ImageView) view.findViewById(R.id.img_ads); 
									// Picasso loads asynchronously, so the page can join the pager
									// before its picture arrives. With NO_CACHE, a picture opened
									// again is not served from memory.
									Picasso.with(activity).load(HSConstants.ELVERO_URL+ currentPictureURL.replace("_thumb", "")).resize(DisplayUtil.dip2px(activity, 370f), DisplayUtil.dip2px(activity, 350f)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView4);
									
									views.add(view);
									
								}catch(Exception e){
									e.printStackTrace();
									break;
								}
							}
							PagerAdapter pagerAdapter = new PagerAdapter() {
								
								@Override
								public boolean isViewFromObject(View arg0, Object arg1) {
									return arg0 == arg1;
								}
								
								@Override
								public void destroyItem(ViewGroup container, int position, Object object) {
									
									container.removeView((View) object);
								}
								
								@Override
								public Object instantiateItem(ViewGroup container, int position) {
									container.addView(views.get(position));
								return views.get(position);
								}
								
								@Override
								public int getCount() {
									
									return views.size();
								}
								public int getItemPosition(Object object) {  
									return super.getItemPosition(object);
								}
							};
							viewPager = (ViewPager) activity.findViewById(R.id.pic_ViewPager);
							viewPager.setAdapter(pagerAdapter);
							viewPager.setOnPageChangeListener(new OnPageChangeListener() {
								
								@Override
								public void onPageSelected(int arg0) {
									
								}
								
								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
									
								}
								
								@Override
								public void onPageScrollStateChanged(int arg0) {
									
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
							lin1.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
							lin.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							rel.setVisibility(View.VISIBLE);
							LinearLayout lin2 = (LinearLayout) views.get(2).findViewById(R.id.linearLayout);
							lin2.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
							// The last page gets the same close action as the others, so tapping
							// any of the four pages hides the overlay.
							LinearLayout lin3 = (LinearLayout) views.get(3).findViewById(R.id.linearLayout);
							lin3.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rel.setVisibility(View.GONE);
								}
							});
							
						}
					});
					
				}
			} 
		} catch (JSONException e) {
			// The stack trace is the only report of a malformed picture entry. The method still
			// returns the row, so one bad comment does not stop the other rows from being bound.
			e.printStackTrace();
		}
		
		// The same view is returned whether binding finished or a picture entry failed. The list
		// keeps it and may hand it back later as convertView.
		return convertView;
	}
	
	private ViewGroup group;
	private ImageView imageView;
	/**
	 * Last page inflated by a handler's loop. Only the one-picture handler reads it afterwards, to
	 * find the close target on its single page.
	 */
	private View view;
	/**
	 * The activity's pager, looked up again on every tap and given a new adapter each time.
	 */
	private ViewPager viewPager;
	// Full-size picture pages shown in the viewer pager
	private ArrayList<View> views;
	
	/**
	 * Caches the child views of one inflated row so a reused row skips the lookups. Exactly one
	 * holder travels with each row view as its tag, created only when the row is first inflated.
	 */
	class ViewHolder{
		ImageView img_headAvatar;
		TextView txt_name;
		ImageView img1;
		TextView txt_commentContents;
		ImageView img_commentPhoto1;
		ImageView img_commentPhoto2;
		ImageView img_commentPhoto3;
		ImageView img_commentPhoto4;
	}
	
	
}
