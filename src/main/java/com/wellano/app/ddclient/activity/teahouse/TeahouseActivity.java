/*
 * Shows one teahouse's detail page. MVCNormalHelper loads a single TeahouseHomeData through
 * TeahouseDataSource and passes it to dataAdapter, which fills the header, rating, favorite
 * toggle, share and map links, and builds a three-page pager of booking, evaluation and photo
 * fragments. A "BROADCAST_REFRESH_USER" broadcast reruns that load, which rebinds every view. The
 * favorite state lives in mFavorites: it is set from the loaded data and flipped only after a
 * successful add or delete request. The "id" extra of the launching intent identifies the teahouse
 * for both the map entry and the favorite requests.
 */
package com.wellano.app.ddclient.activity.teahouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.joooonho.SelectableRoundedImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.activity.menu.MapNavigationActivity;
import com.wellano.app.ddclient.activity.user.LoginActivity;
import com.wellano.app.ddclient.adapter.MyViewPagerAdapter;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.custom.MyLoadViewFactory;
import com.wellano.app.ddclient.entity.TeahouseHomeData;
import com.wellano.app.ddclient.models.TeahouseDataSource;
import com.wellano.app.ddclient.utils.AlertUtil;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.DensityUtil;
import com.wellano.app.ddclient.utils.HttpUtil;
import com.wellano.app.ddclient.utils.ImageLoadUtil;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCNormalHelper;

import io.techery.properratingbar.ProperRatingBar;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class TeahouseActivity extends BaseActivity {

	/**
	 * Drives loading for psv_main; each refresh ends in dataAdapter.notifyDataChanged.
	 */
	private MVCHelper<TeahouseHomeData> listViewHelper;
	private ViewPager  mViewPager;
	private ViewGroup  tabLayout;
	
	public  int maxScrollY;
	/**
	 * 0 means not favorited and any other value means favorited; changeFavoritesView and
	 * updateFavorites both branch on it.
	 */
	int    mFavorites;
	/**
	 * Root view in which every detail widget is looked up, in initView and on each data change.
	 */
	View   psv_main; 
	
	RefreshReceiver receiver;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_teahouse);
		ViewUtil.setHead(this,"");
		ViewUtil.setBackBtn(this);
		psv_main = findViewById(R.id.psv_main);
		
		// Installs the app's own load, empty and error views before the helper below is built.
		MVCNormalHelper.setLoadViewFractory(new MyLoadViewFactory(this));
	    
	    listViewHelper = new MVCNormalHelper<TeahouseHomeData>(psv_main);  
	    
	    // 设置数据源
	    listViewHelper.setDataSource(new TeahouseDataSource(this));  
	    // The adapter must be set before refresh so that loaded data has somewhere to go.
	    listViewHelper.setAdapter(dataAdapter);
	    
	    // 开始加载数据
	    listViewHelper.refresh(); 
	}

	@Override
	protected void initListener() {
		 
		// The null check keeps a repeated initListener call from registering a second receiver;
		// onDestroy unregisters it and clears the field so both stay paired.
		if (receiver == null) {
			receiver = new RefreshReceiver();
			IntentFilter filter = new IntentFilter();  
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			filter.addAction("BROADCAST_REFRESH_USER");  
			registerReceiver(receiver, filter);  
		} 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}


	@Override
	protected void initData() {
		 
	}
	
	
	//适配器
	private IDataAdapter<TeahouseHomeData> dataAdapter = new IDataAdapter<TeahouseHomeData>(){
		
		 private TeahouseHomeData data;
		 
		 
		 @Override
		 public void notifyDataChanged(TeahouseHomeData data, boolean isRefresh) {
			// Runs on every refresh, so views are looked up again and all listeners, fragments and
			// the pager adapter are rebuilt from the new data rather than updated in place.
			this.data = data;
			
			mViewPager = (ViewPager) psv_main.findViewById(R.id.vp_viewPager);
			tabLayout  = (ViewGroup) psv_main.findViewById(R.id.ll_teahouse_tab);
			
			final SelectableRoundedImageView imageView = (SelectableRoundedImageView)psv_main.findViewById(R.id.iv_teahouse_image);
			
			final TextView tv_teahouse_name      = (TextView) psv_main.findViewById(R.id.tv_teahouse_name);
			final TextView tv_teahouse_info      = (TextView) psv_main.findViewById(R.id.tv_teahouse_info);
			final TextView tv_teahouse_price     = (TextView) psv_main.findViewById(R.id.tv_teahouse_price);
			final TextView tv_teahouse_evaluate  = (TextView) psv_main.findViewById(R.id.tv_teahouse_evaluate);
			final TextView tv_teahouse_address   = (TextView) psv_main.findViewById(R.id.tv_teahouse_address);
			
			//收藏按钮
			final TextView tv_teahouse_collection  = (TextView) psv_main.findViewById(R.id.tv_teahouse_collection);
			
			//评分
			final ProperRatingBar rb_teahouse_star = (ProperRatingBar) psv_main.findViewById(R.id.rb_teahouse_star);
			
			//顶部显示
	    	ViewUtil.setHead(TeahouseActivity.this,data.getCompanyName());
	    	
			//公司LOGO
	    	ImageLoadUtil.displayImage(data.getLogoUrl(), imageView);
	    	
			//公司名称
	    	tv_teahouse_name.setText(data.getCompanyName());
	    	
			//公司均价
	    	tv_teahouse_price.setText("均价￥"+CommonUtil.getDouble2ValueStr(data.getAveragePrice()));
	    	
			//简介
	    	tv_teahouse_info.setText(data.getDescription());
	    	
			//评价个数
	    	tv_teahouse_evaluate.setText(data.getTotalComment()+"评价");
	    
			//地址
	    	tv_teahouse_address.setText(data.getAddress());
	    	final ArrayList<String> list = new ArrayList<String>();
	    	final String  companyName = data.getCompanyName();
	    	final String  averagePrice = data.getAveragePrice();
	    	final String  address = data.getAddress();
	    	final String  lat = data.getLat();
	    	final String  lng = data.getLng();
			// Packs the map entry into one "="-joined string in the order id, name, price,
			// address, lat, lng, for example "7=Name=35=Road 1=30.1=120.2"; MapNavigationActivity
			// receives it as a one-element list.
			list.add(getIntent().getStringExtra("id")+"="+companyName+"="+averagePrice+"="+address+"="+lat+"="+lng);
	    	tv_teahouse_address.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TeahouseActivity.this,MapNavigationActivity.class);
					intent.putExtra("key", "");
					intent.putExtra("name",companyName);
					intent.putExtra("list",list);
					startActivity(intent);
				}
			});
	    	 
	    	//获取评分
			String averageStar = data.getAverageStar();
			// Both null and the empty string are checked, because Float.parseFloat would throw on
			// either.
			if (averageStar!=null && !"".equals(averageStar)) {
				// The average may have a decimal part; it is rounded to whole stars ("4.3" sets
				// four). A null or empty value shows zero stars.
				rb_teahouse_star.setRating(Math.round(Float.parseFloat(averageStar)));
			} else {
				rb_teahouse_star.setRating(0); 
			}
			
			//是否收藏
			mFavorites = Integer.parseInt(data.getFavorites());
			changeFavoritesView(tv_teahouse_collection);
	    	tv_teahouse_collection.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateFavorites(tv_teahouse_collection);
				}
			});
	    	
			//右边分享按钮
			View v = ViewUtil.setRightBtn(TeahouseActivity.this,R.drawable.ic_share_icon,TeahouseActivity.this);
			// The click handler reads data when it is tapped, so the share text uses the company
			// name and logo from the load that bound this listener.
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//标题、内容、链接
					String title = "我在【"+data.getCompanyName()+"】这里，你还没来过？";
					String content = "三缺一，就等你！";
					String url = "http://service.example/share";
					String imageUrl = data.getLogoUrl();
					
					CommonUtil.showShare(TeahouseActivity.this,title,content,url,imageUrl);
				}
			});
	    	 
			ArrayList<Fragment> arr = new ArrayList<Fragment>();
			BookingFragment  bookingFragment  = new BookingFragment(data.getRoomList());
			EvaluateFragment evaluateFragment = new EvaluateFragment(data.getCommentList());
			PhotoFragment    photoFragment    = new PhotoFragment(data.getPhotoList());
			arr.add(bookingFragment);
			arr.add(evaluateFragment);
			arr.add(photoFragment);
		    	
			// There are only three pages, so a limit of 3 keeps every fragment alive and switching
			// tabs never recreates one.
			mViewPager.setOffscreenPageLimit(3);
		    mViewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), arr));

	        // Swiping and tab taps both end here, so the tab highlight follows the pager either
	        // way.
	        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	        	
	        	//监听选中
	        	@Override
	        	public void onPageSelected(int position) {
	        		//设置选中颜色
	        		onSelectItem(position);
	        	}
	        	
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					 
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					 
				}	
	        });
	        
	        //设置最大高度
	        setLayoutHeight();
	        
	        //绑定导航点击事件
	        for (int i = 0;i < tabLayout.getChildCount();i++){
        		// Copies the loop index into a final local so that each tab's listener keeps its
        		// own page number; this requires every child of tabLayout to be a TextView in page
        		// order.
        		final int j = i;
        		TextView tv = (TextView) tabLayout.getChildAt(i);
        		tv.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					mViewPager.setCurrentItem(j);
    				}
    			});
	        }
	        
		}
		
		@Override
		public boolean isEmpty() {
			// Tells the helper whether to show its empty view; data stays null until the first
			// successful load.
			return data == null;
		}

		@Override
		public TeahouseHomeData getData() {
			return data;
		}
	};
	
	private class RefreshReceiver extends BroadcastReceiver{  
        @Override  
        public void onReceive(Context context, Intent intent) {   
        	// Reruns the whole load, for example after login changes the user, so that the
        	// favorite state and the other fields reflect the current account.
        	listViewHelper.refresh();
        }  
	}
	
	
	//设置选中状态
    private void onSelectItem(int position){
        // Exactly one tab, the one at position, gets the highlight color and bottom border; all
        // others are reset, so stale highlights never remain.
        for (int i = 0;i < tabLayout.getChildCount();i++){
    		TextView tv = (TextView) tabLayout.getChildAt(i);
        	if (i == position) {  
                tv.setTextColor(getResources().getColor(R.color.main_style));
                tv.setBackgroundResource(R.drawable.border_bottom_color);
            }else{
                tv.setTextColor(getResources().getColor(R.color.text_main));
                tv.setBackgroundResource(R.drawable.border_bottom);
            }
        }
    }
    
    private void setLayoutHeight(){ 	  
    	
    	 WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
         DisplayMetrics outMetrics = new DisplayMetrics();
         wm.getDefaultDisplay().getMetrics(outMetrics);
               
    	 // A result of 0 means the reflection lookup failed, and 25 dp stands in for the status
    	 // bar.
    	 int sbarHeight = getSbarHight();
	     if (sbarHeight <=0) sbarHeight = DensityUtil.dip2px(this,25);
    	
    	 //Android系统大于等于4.4版本的
    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		 mViewPager.getLayoutParams().height = outMetrics.heightPixels - DensityUtil.dip2px(this,110);
    		 maxScrollY = DensityUtil.dip2px(this,130);
    	 } else {
    		 mViewPager.getLayoutParams().height = outMetrics.heightPixels - sbarHeight -  DensityUtil.dip2px(this,90);
    		 maxScrollY = DensityUtil.dip2px(this,130);
    	 }
    }
    
    //获取状态栏高度
    public int getSbarHight(){  
        int sbar = 0;  
        try {  
            // Reads the platform's internal status_bar_height dimension id by reflection and
            // converts it to pixels; any exception leaves the result at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");  
            Object obj = c.newInstance();  
            Field field = c.getField("status_bar_height");  
            int x = Integer.parseInt(field.get(obj).toString());  
            sbar = getResources().getDimensionPixelSize(x);  
        } catch (Exception e1) {  
            e1.printStackTrace();  
        }  
        return sbar;  
    }
    
    private Drawable getDrawableById(int id){
    	Drawable drawable = getResources().getDrawable(id);
    	/// 这一步必须要做,否则不会显示.
    	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
    	return drawable;
    }
    
    /**
     * Label and star icon are chosen only from mFavorites, so this must run after every change to
     * that field.
     */
    private void changeFavoritesView(TextView tv_teahouse_collection){
    	
		if (mFavorites==0) {
			tv_teahouse_collection.setText("收藏");
			tv_teahouse_collection.setCompoundDrawables(getDrawableById(R.drawable.ic_empty_star), null, null, null);
		} else {
			tv_teahouse_collection.setText("取消收藏");
			tv_teahouse_collection.setCompoundDrawables(getDrawableById(R.drawable.ic_solid_star), null, null, null);
		}
		
    }
    
    
    //更新收藏状态
    private void updateFavorites(final TextView tv_teahouse_collection){
    	// A user who is not logged in is sent to LoginActivity and no request is made; mFavorites
    	// is left unchanged.
    	if (CommonUtil.getUserInfo()==null) {
    		startActivity(new Intent(this,LoginActivity.class));
    	} else {
    		RequestParams params = new RequestParams();
    		params.put("id", getIntent().getStringExtra("id"));
    		String url;
    		// Holds the action label chosen below so that both the success toast and the failure
    		// message can append the result to it.
    		final StringBuffer info = new StringBuffer();
    		
    		// The endpoint follows the current state: not favorited adds the favorite, favorited
    		// deletes it. Both requests send only the teahouse id.
    		if (mFavorites==0) {
    			url = "https://service.example/api/member/addFavorites";
    			info.append("收藏");
    		} else {
    			url = "https://service.example/api/member/deleteFavorites";
    			info.append("取消收藏");
    		}
    		AlertUtil.showLoadingMessage(this);
    		HttpUtil.asyncPost(url, params, new JsonHttpResponseHandler(){
    			@Override
    			public void onFinish(){
    				super.onFinish();
    				// onFinish is called after either outcome, so the loading dialog shown above
    				// is always dismissed.
    				AlertUtil.dismiss(ctx);
    			}
				@Override
	            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// A response that arrives but fails the status check shows the server's "msg"
					// and keeps the current state.
					if (!CommonUtil.checkStatus(response)) {
						Toast.makeText(ctx, response.optString("msg"), Toast.LENGTH_SHORT).show();
					} else {
	            		Toast.makeText(TeahouseActivity.this, info.toString()+"成功", Toast.LENGTH_SHORT).show();
	            		
	            		// Flips between 0 and 1 only after the server confirms the change; the
	            		// next tap then calls the opposite endpoint.
	            		if (mFavorites==0) mFavorites = 1; else mFavorites = 0;
	        			changeFavoritesView(tv_teahouse_collection);
					}
	            }
				@Override
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// A transport or parse failure leaves mFavorites and the button unchanged.
					AlertUtil.showErrorMessage(TeahouseActivity.this, info.toString()+"失败");
	            }
    		});
    	}
    }
}
