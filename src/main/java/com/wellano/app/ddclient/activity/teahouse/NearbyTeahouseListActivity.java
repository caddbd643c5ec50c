/*
 * Shows a pull-to-refresh list of nearby teahouses with three dropdown filters above it: a row of
 * tabs, and one RadioGroup of options per tab, paired by child index. Tapping a tab opens its
 * RadioGroup over a backdrop. Checking an option closes the dropdown, writes the option's label
 * into the tab, sets the matching filter on the shared data source and refreshes the list. The
 * right header button passes the loaded rows and the current selections to LocationNearbyActivity.
 * Selections returned from it are checked again here, which runs the same filter path.
 */
package com.wellano.app.ddclient.activity.teahouse;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.adapter.SearchKeyListAdapter;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.models.SearchKeyListDataSource;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NearbyTeahouseListActivity extends BaseActivity {

	/**
	 * Drives pull-to-refresh and loading for the list. load and onActivityResult call refresh on
	 * it after changing filters, and onClick reads the loaded rows from its adapter.
	 */
	private MVCHelper<List<Map<String,Object>>> listViewHelper;
	/**
	 * Holds the distance, price and sort filters that load sets before each refresh; initView
	 * creates it with an empty key.
	 */
	SearchKeyListDataSource mDataSource;
	
	private TextView searchView;
	/**
	 * Tab row. Child i must be a ViewGroup whose first child is a TextView, and it pairs with
	 * RadioGroup i in ll_search_list_items.
	 */
	ViewGroup ll_search_list_head;
	ViewGroup ll_search_list_items;
	/**
	 * Backdrop shown while a dropdown is open; tapping it closes the dropdown without changing any
	 * filter.
	 */
	private TextView tv_background;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_teahouse_nearby_list);
		ViewUtil.setHead(this, "我附近的");
		ViewUtil.setBackBtn(this);
		ViewUtil.setRightBtn(this,R.drawable.ic_earth_icon,this);
		
		ll_search_list_head = (ViewGroup) findViewById(R.id.ll_search_list_head);
		ll_search_list_items = (ViewGroup) findViewById(R.id.ll_search_list_items);
		tv_background = (TextView) findViewById(R.id.tv_background);
		
		
		PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.pcf_refresh_layout);
		// MVCUltraHelper binds the data source and adapter to the pull-to-refresh frame, and the
		// first refresh loads with no filters set.
		listViewHelper = new MVCUltraHelper<>(mPtrFrameLayout);
		mDataSource = new SearchKeyListDataSource(this,"");
		listViewHelper.setDataSource(mDataSource);
		listViewHelper.setAdapter(new SearchKeyListAdapter(this));
		listViewHelper.refresh();
	}
	
	/**
	 * Restyles every tab. With text null it highlights: tab index gets the main colour and an up
	 * arrow, and the others get the plain colour and a down arrow, so index -1 resets them all.
	 * With text set, tab index takes text as its label and every tab is drawn closed. For example,
	 * cleanView(1, null) marks tab 1 open, and cleanView(1, label) then renames it and closes it.
	 */
	private void cleanView(int index ,String text){
		for(int i=0 ;i<ll_search_list_head.getChildCount(); i++){
			TextView tv = (TextView)((ViewGroup)ll_search_list_head.getChildAt(i)).getChildAt(0);
			if(text == null){
				if(index == i){
					tv.setTextColor(this.getResources().getColor(R.color.main_style));
					tv.setCompoundDrawables(null, null, getDrawableById(R.drawable.ic_arrow_up), null);
				}else{
					tv.setTextColor(this.getResources().getColor(R.color.text_main));
					tv.setCompoundDrawables(null, null, getDrawableById(R.drawable.ic_arrow_down), null);
				}
			}else{
				if(index == i){
					tv.setText(text);
				}
				tv.setTextColor(this.getResources().getColor(R.color.text_main));
				tv.setCompoundDrawables(null, null, getDrawableById(R.drawable.ic_arrow_down), null);
			}
		}
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initListener() {
		for(int i=0 ;i<ll_search_list_head.getChildCount(); i++){
			ViewGroup view = (ViewGroup) ll_search_list_head.getChildAt(i);
			final int headIndex = i;
			// A click on tab i highlights it and shows only RadioGroup i; every other group is set
			// GONE, so one option list is visible at a time.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cleanView(headIndex,null);
					ll_search_list_items.setVisibility(View.VISIBLE);
					tv_background.setVisibility(View.VISIBLE);
					
					for(int m=0; m<ll_search_list_items.getChildCount(); m++){
						RadioGroup rg = (RadioGroup)ll_search_list_items.getChildAt(m);
						if(headIndex == m){
							rg.setVisibility(View.VISIBLE);
						}else{
							rg.setVisibility(View.GONE);
						}
					}
				}
			});
		}
		
		for(int m=0 ;m<ll_search_list_items.getChildCount(); m++){
			final int itemIndex = m;
			RadioGroup rg =  (RadioGroup) ll_search_list_items.getChildAt(m);
			// Fires when a button in the group becomes checked, either from a tap or from
			// setChecked in onActivityResult. The checked id is looked up through the activity,
			// and its label both renames the tab and picks the filter in load.
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					ll_search_list_items.setVisibility(View.GONE);
					tv_background.setVisibility(View.GONE);
					
					RadioButton radioButton = (RadioButton)findViewById(group.getCheckedRadioButtonId());
					cleanView(itemIndex , radioButton.getText().toString());
					load(itemIndex, radioButton.getText().toString());
				}
			});
		}
		
		// Closing through the backdrop resets every tab with index -1 and leaves the filters as
		// they were.
		tv_background.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cleanView(-1,null);
				ll_search_list_items.setVisibility(View.GONE);
				tv_background.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * setCompoundDrawables draws nothing for a drawable without bounds, so the drawable's minimum
	 * size is set as its bounds before cleanView uses it.
	 */
	private Drawable getDrawableById(int id){
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_right:
			// Each row becomes one '='-joined string in the order id, companyName, averagePrice,
			// address, lat, lng; a null adapter list sends an empty list.
			List<Map<String,Object>> data = listViewHelper.getAdapter().getData();
			ArrayList<String> list = new ArrayList<String>();
			if(data != null){
				for(Map<String,Object> map : data){
					String id = CommonUtil.getMapStringValue(map, "id");
					String companyName = CommonUtil.getMapStringValue(map, "companyName");
					String averagePrice = CommonUtil.getMapStringValue(map, "averagePrice");
					String address = CommonUtil.getMapStringValue(map, "address");
					String lat = CommonUtil.getMapStringValue(map, "lat");
					String lng = CommonUtil.getMapStringValue(map, "lng");
					
					list.add(id+"="+companyName+"="+averagePrice+"="+address+"="+lat+"="+lng);
				}
			}
			
			Intent intent = new Intent(this,LocationNearbyActivity.class);
			intent.putExtra("key", "");
			intent.putExtra("list", list);
			
			// selectList holds the checked label of each RadioGroup in index order, so every group
			// needs a checked button at this point. The screen is started with request code 0.
			ArrayList<String> selectList = new ArrayList<String>();
			for(int m=0; m<ll_search_list_items.getChildCount(); m++){
				RadioGroup rg = (RadioGroup)ll_search_list_items.getChildAt(m);
				RadioButton radioButton = (RadioButton)findViewById(rg.getCheckedRadioButtonId());
				selectList.add(radioButton.getText().toString());
			}
			intent.putExtra("selectList", selectList);
			startActivityForResult(intent,0);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only resultCode 1 with a selectList is handled. Entry i is matched by label against the
		// buttons of RadioGroup i. Checking a new button also fires that group's listener, so the
		// tab label and the filter are updated through load before the final refresh.
		if(resultCode == 1 && data.getStringArrayListExtra("selectList") != null){
			ArrayList<String> list = data.getStringArrayListExtra("selectList");
			if(list != null && list.size() > 0){
				for(int i=0; i<list.size(); i++){
					String selectedText = list.get(i);
					RadioGroup rg = (RadioGroup) ll_search_list_items.getChildAt(i);
					for(int m=0; m<rg.getChildCount(); m++){
						RadioButton rb = (RadioButton)rg.getChildAt(m);
						if(selectedText.equals(rb.getText().toString())){
							rb.setChecked(true);
						}
					}
				}
				listViewHelper.refresh();
			}
		}
	}
	
	/**
	 * Turns a chosen label into a filter on mDataSource according to the group index, then
	 * refreshes. Index 0 is distance, 1 is price and 2 is sort order; any other index only
	 * refreshes.
	 */
	private void load(int index ,String text){
		if(index == 0){
			// The no-limit label sends distance 0; other labels lose their km suffix, so 5km
			// becomes 5.
			if("距离不限".equals(text)){
				mDataSource.setDistance("0");
			}else{
				mDataSource.setDistance(text.replace("km", ""));
			}
		}else if(index == 1){
			if("价格不限".equals(text)){
				mDataSource.setPriceBegin(null);
			}else{
				// A price label is one leading character followed by low~high. For example, a
				// label whose text after its first character is 20~50 gives begin 20 and end 50.
				String[] price = text.substring(1).split("~");
				mDataSource.setPriceBegin(price[0]);
				mDataSource.setPriceEnd(price[1]);
			}
		}else if(index == 2){
			// Each known sort label maps to code 1, 2 or 3; an unmatched label leaves the previous
			// code in place.
			if("智能排序".equals(text)){
				mDataSource.setSequence("1");
			}else if("距离优先".equals(text)){
				mDataSource.setSequence("2");
			}else if("好评优先".equals(text)){
				mDataSource.setSequence("3");
			}
		}
		
		listViewHelper.refresh();
	}
}
