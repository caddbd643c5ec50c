/*
 * Drives a home-screen RecyclerView whose first row is a header with an auto-turning image banner
 * plus search and nearby buttons, and whose other rows are teahouse cards. Page data arrives
 * through notifyDataChanged, which merges it into mData, updates two unread badges in the activity
 * and redraws. Binding the header copies mData's banner list into listDataUrl, the list the banner
 * was built on, and keeps it turning. Binding a card reads contentList at position minus one. Each
 * new header holder becomes mBanner, the banner that startTurning and stopTurning act on, so the
 * hosting screen can pause and resume it.
 */
package com.wellano.app.ddclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;
import com.bigkoo.convenientbanner.DDHomeConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.joooonho.SelectableRoundedImageView;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.activity.SystemWebActivity;
import com.wellano.app.ddclient.activity.teahouse.NearbyTeahouseListActivity;
import com.wellano.app.ddclient.activity.teahouse.SearchActivity;
import com.wellano.app.ddclient.activity.teahouse.TeahouseActivity;
import com.wellano.app.ddclient.custom.NetworkImageHolderView;
import com.wellano.app.ddclient.entity.HomeData;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.ImageLoadUtil;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.shizhefei.mvc.IDataAdapter;

import io.techery.properratingbar.ProperRatingBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ShowToast")
public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IDataAdapter<HomeData> {

	/**
	 * These are the view types returned by getItemViewType: position 0 is the header and every
	 * other position is a card.
	 */
	private static final int ITEM_TOP = 0;
	private static final int ITEM_CENTER = 1;

	private Activity mActivity;
	private HomeData mData = new HomeData();
	private LayoutInflater inflater;
	/**
	 * This interval is handed to the banner's startTurning.
	 */
	int CHANGE_TIME = 4000; //自动翻页频率
	private DDHomeConvenientBanner<Map<String, Object>> mBanner;	//轮播容器
	/**
	 * This list is passed to the banner in TopViewHolder and refilled in place on each header
	 * bind, so the banner and its click handler both see the current entries through this one
	 * object.
	 */
	List<Map<String, Object>> listDataUrl =  new ArrayList<Map<String, Object>>(); //轮播图片地址
	int i = 0;
	
	public HomeListAdapter(Activity activity) {
		mActivity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		// Only the two known types come from getItemViewType; any other value would leave this
		// null.
		RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM_TOP:
            	viewHolder = new TopViewHolder(inflater.inflate(R.layout.item_fragment_home_top, parent, false));
                break;
            case ITEM_CENTER:
            	viewHolder = new CenterViewHolder(inflater.inflate(R.layout.item_fragment_home_center, parent, false));
                break;
        }
        return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		switch (getItemViewType(position)) {
            case ITEM_TOP:
            	onBindTopViewHolder(holder, position);
                break;

            case ITEM_CENTER:
            	onBindCenterViewHolder(holder, position);
                break;

        }
	}

	/**
	 * 设置顶部视图信息
	 */
	private void onBindTopViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final TopViewHolder viewHolder = (TopViewHolder)holder;
		// The list is cleared first so a repeated bind does not double the entries; an absent or
		// empty banner list leaves it empty, and the banner is then hidden.
		listDataUrl.clear();
		if(mData.getBannerList()!= null && mData.getBannerList().size() > 0){
			listDataUrl.addAll(mData.getBannerList());
		}
		viewHolder.convenientBanner.notifyDataSetChanged();
		// The check reads this holder's banner, but startTurning acts on mBanner, the banner of
		// the most recently created header holder.
		if(!viewHolder.convenientBanner.isTurning()){
			startTurning();
		}
		if(listDataUrl == null || listDataUrl.size() == 0){
			viewHolder.convenientBanner.setVisibility(View.GONE);
		}else{
			viewHolder.convenientBanner.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置中间视图信息
	 */
	private void onBindCenterViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		CenterViewHolder viewHolder = (CenterViewHolder)holder;
		List<Map<String, Object>> contentList = mData.getContentList();
		// Position 0 is the header, so card position n maps to content index n - 1; position 1
		// reads the first teahouse.
		Map<String, Object> map = contentList.get(position - 1);	//对应teahouseList的索引值为-1
		//设置图像
		ImageLoadUtil.displayImage(CommonUtil.getMapStringValue(map, "logoUrl"), viewHolder.imageView);
		//设置名称
		viewHolder.tv_teahouse_name.setText(CommonUtil.getMapStringValue(map, "companyName"));
		//设置均价
		viewHolder.tv_teahouse_price.setText("均价￥" + CommonUtil.getMapDouble2ValueStr(map, "averagePrice"));
		//设置简介
		viewHolder.tv_teahouse_info.setText(CommonUtil.getMapStringValue(map, "description"));
		//设置评价次数
		viewHolder.tv_teahouse_evaluate.setText(CommonUtil.getMapStringValue(map, "totalComment") + "评价");
		//地址
		viewHolder.tv_teahouse_address.setText(CommonUtil.getMapStringValue(map, "address"));
		//显示星级
		String averageStar = CommonUtil.getMapStringValue(map, "averageStar");
		if (averageStar != null && !"".equals(averageStar)) {
			// An empty star value shows zero stars. Otherwise it is rounded to whole stars.
			viewHolder.rb_teahouse_star.setRating(Math.round(Float.parseFloat(averageStar)));
		}else{
			viewHolder.rb_teahouse_star.setRating(0);
		}
		//设置点击监听
		final String id = CommonUtil.getMapStringValue(map, "id"); 
		((CenterViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, TeahouseActivity.class);
				intent.putExtra("id", id);
				mActivity.startActivity(intent);
			}
		});
		
	}

	@Override
	public int getItemViewType(final int position) {
		return position == 0 ? ITEM_TOP : ITEM_CENTER;
	}

	@Override
	public int getItemCount() {
		return mData.getSize();
	}

	@Override
	public void notifyDataChanged(final HomeData data, final boolean isRefresh) {
		// A refresh empties mData first; a later page only adds to it.
		if (isRefresh) {
			mData.clean();
		}
		// Banners are replaced, never appended, and only when the incoming page has some, so a
		// page with no banners keeps the current ones.
		if (data != null && data.getBannerList().size() > 0) {
			mData.setBannerList(data.getBannerList());
		}
		if (data != null && data.getContentList().size() > 0) {
			mData.getContentList().addAll(data.getContentList());
		}
		//消息
		String msg = null;
		if(data != null){
			msg = data.getMsg();
			// A count above zero turns on both badge views, and zero or below hides them; "2"
			// shows them and "0" hides them. A non-numeric value, or a view that findViewById
			// cannot find, throws inside the try, and the badges are left as they were.
			if(msg != null && !"".equals(msg)){
				try {
					int m = Integer.parseInt(msg);
					View v = mActivity.findViewById(R.id.head_left_point);
					View mv = mActivity.findViewById(R.id.menu_point);
					if(m > 0){
						v.setVisibility(View.VISIBLE);
						mv.setVisibility(View.VISIBLE);
					}else{
						v.setVisibility(View.GONE);
						mv.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public HomeData getData() {
		return mData;
	}

	@Override
	public boolean isEmpty() {
		// The adapter counts as empty when there is no data or mData reports a size of zero or
		// less.
		return mData == null || mData.getSize() <= 0;
	}

	/**
	 * This does nothing until a header holder has been created and has stored its banner in
	 * mBanner.
	 */
	public void stopTurning(){
		if(mBanner != null){
			mBanner.stopTurning();
		}
	}

	public void startTurning(){
		if(mBanner != null){
			mBanner.startTurning(CHANGE_TIME);
		}
	}

	private class CenterViewHolder extends RecyclerView.ViewHolder {
		public View itemView;
		public TextView tv_teahouse_name;	//名称
		public TextView tv_teahouse_price;	//均价
		public TextView tv_teahouse_info;	//简介
		public TextView tv_teahouse_evaluate;	//评价
		public TextView tv_teahouse_address;	//地址
		public SelectableRoundedImageView imageView;	//图像
		public ProperRatingBar rb_teahouse_star;	//五星评分

		public CenterViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			imageView = (SelectableRoundedImageView)itemView.findViewById(R.id.iv_teahouse_image);
			tv_teahouse_name = (TextView)itemView.findViewById(R.id.tv_teahouse_name);
			tv_teahouse_info = (TextView)itemView.findViewById(R.id.tv_teahouse_info);
			tv_teahouse_price = (TextView)itemView.findViewById(R.id.tv_teahouse_price);
			tv_teahouse_evaluate = (TextView)itemView.findViewById(R.id.tv_teahouse_evaluate);
			tv_teahouse_address = (TextView)itemView.findViewById(R.id.tv_teahouse_address);
			rb_teahouse_star = (ProperRatingBar)itemView.findViewById(R.id.rb_teahouse_star);
		}

		public void clean(){

		}
	}

	private class TopViewHolder extends RecyclerView.ViewHolder {

		private DDHomeConvenientBanner<Map<String, Object>> convenientBanner;

		/**
		 * This stops the banner of any earlier header holder before this one replaces it in
		 * mBanner.
		 */
		public TopViewHolder(View itemView) {
			super(itemView);
			if (mBanner != null) {
				mBanner.stopTurning();
			}
			convenientBanner = (DDHomeConvenientBanner) itemView.findViewById(R.id.convenientBanner);
			// The page transformer is loaded by class name through reflection. If loading or
			// creating it fails, the stack trace is printed and the pager keeps whatever
			// transformer it already had.
			try {
				Class<?> cls = Class.forName("com.ToxicBakery.viewpager.transforms.DefaultTransformer");
				ABaseTransformer transforemer = (ABaseTransformer) cls.newInstance();
				convenientBanner.getViewPager().setPageTransformer(true, transforemer);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
						@Override
						public NetworkImageHolderView createHolder() {
							return new NetworkImageHolderView();
						}
					}, listDataUrl).setPageIndicator(new int[]{R.drawable.ic_slider_normal,R.drawable.ic_slider_select})
					.setOnItemClickListener(
							new OnItemClickListener() {
								@Override
								public void onItemClick(int position) {
									// Banner positions index listDataUrl directly. A type of 1
									// opens a web page built from the entry's id; any other type
									// opens the teahouse named by refId, not by id.
									Map<String, Object> map = listDataUrl.get(position);
									int type = CommonUtil.getMapIntValue(map, "type");
									String id = CommonUtil.getMapStringValue(map, "id");
									String refId = CommonUtil.getMapStringValue(map, "refId");
									if (type == 1) {
										Intent it = new Intent(mActivity, SystemWebActivity.class);
										it.putExtra("url", "http://ddservice.example/api/member/slider?id=" + id);
										mActivity.startActivity(it);
									} else {
										Intent intent = new Intent(mActivity, TeahouseActivity.class);
										intent.putExtra("id", refId);
										mActivity.startActivity(intent);
									}
								}
							}
					);
			mBanner = convenientBanner;

			ViewGroup.LayoutParams lp = convenientBanner.getLayoutParams();
			// Only the height field of the banner's current layout params is changed here, so this
			// relies on the view already having params from inflation.
			lp.height = ViewUtil.getAutoViewHeight(mActivity, 320, 150);
			
			//點擊搜索
			itemView.findViewById(R.id.rl_home_hone_search).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.startActivity(new Intent(mActivity, SearchActivity.class));
				}
			});
			
			//點擊附近茶館
			itemView.findViewById(R.id.rl_home_hone_nearby).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.startActivity(new Intent(mActivity, NearbyTeahouseListActivity.class));
				}
			});
			
		}

	}
}
