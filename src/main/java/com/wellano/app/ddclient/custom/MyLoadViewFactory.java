/*
 * Builds the loading, error and empty screens plus the list footer that a load controller drives
 * through the factory interface. madeLoadView and madeLoadMoreView each return a fresh helper, and
 * every helper reads the outer Context, empty message and loading flag. A helper's init must run
 * before its show methods, because init creates the footer TextView or the VaryViewHelper that
 * those methods use. The load view swaps inflated layouts in over the switch view, and restore
 * puts the original content back and stops the spinner. Error text is chosen from the exception's
 * type.
 */
package com.wellano.app.ddclient.custom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.utils.AlertUtil;
import com.shizhefei.mvc.ILoadViewFactory;
import com.shizhefei.view.vary.VaryViewHelper;

/**
* 加载页面创造工厂
*/
public class MyLoadViewFactory implements ILoadViewFactory {

	/**
	 * Used by tipFail to show the alert and by showEmpty to load the no-data icon.
	 */
	Context mContext  ;
	/**
	 * Text shown under the empty icon; the other two constructors leave it null, so the empty view
	 * then gets no custom message.
	 */
	String emptyMessage;
	/**
	 * When false, LoadViewHelper.showLoading does nothing and the current content stays visible
	 * during a load; defaults to true.
	 */
	boolean isShowLoading = true;
	public MyLoadViewFactory(Context mContext){
		this.mContext = mContext;
	}
	public MyLoadViewFactory(Context mContext,String emptyMessage){
		this.emptyMessage = emptyMessage;
		this.mContext = mContext;
	}
	/**
	 * The boolean comes first so this signature differs from the (Context, String) constructor.
	 */
	public MyLoadViewFactory( boolean isShowLoading,Context mContext){
		this.isShowLoading = isShowLoading;
		this.mContext = mContext;
	}
    
    @Override
    public ILoadMoreView madeLoadMoreView() {
        
        // A new helper on each call, so each list keeps its own footer state.
        return new LoadMoreHelper();
    }

    /**
     * Each footer state sets three things together: the text, the visibility and whether a tap
     * runs the refresh listener.
     */
    private class LoadMoreHelper implements ILoadMoreView {

        protected TextView footView;
        protected View.OnClickListener onClickRefreshListener;
        FootViewAdder footViewHolder;

        @Override
        public void init(FootViewAdder footViewHolder, View.OnClickListener onClickRefreshListener) {
            this.footViewHolder = footViewHolder;
            // Inflates layout_listview_foot as the list footer; btn_checkmore inside it is the
            // only view the states change.
            View footRootView = footViewHolder.addFootView(R.layout.layout_listview_foot);
            footView = (TextView) footRootView.findViewById(R.id.btn_checkmore);
            this.onClickRefreshListener = onClickRefreshListener;
            // Starts in the normal state, so the footer stays hidden until a load begins.
            showNormal();
        }

        @Override
        public void showNormal() {
            // 改变底部样式
            footView.setText("点击加载更多");
            footView.setVisibility(View.INVISIBLE);
            footView.setOnClickListener(onClickRefreshListener);

        }

        @Override
        public void showLoading() {
            footView.setText("正在加载中..");
            footView.setVisibility(View.VISIBLE);
            // Drops the listener so a tap during a running load cannot start a second one.
            footView.setOnClickListener(null);
        }

        @Override
        public void showFail(Exception exception) {
            footView.setText("加载失败，点击重新加载");
            footView.setVisibility(View.VISIBLE);
            // The listener is attached again so a tap retries the failed page.
            footView.setOnClickListener(onClickRefreshListener);
        }
        
        

        @Override
        public void showNomore() {
            // GONE, unlike INVISIBLE in showNormal, also removes the footer's space once no pages
            // remain.
            footView.setVisibility(View.GONE);
            footView.setOnClickListener(null);
        }
    }

    @Override
    public ILoadView madeLoadView() {
        return new LoadViewHelper();
    }

    private class LoadViewHelper implements ILoadView {

        private VaryViewHelper helper;
        private View.OnClickListener onClickRefreshListener;
        /**
         * Kept so restore can stop the spinner; it is only set while a loading layout is shown.
         */
        AnimationDrawable anim;
        @Override
        public void init(View switchView, View.OnClickListener onClickRefreshListener) {
            this.onClickRefreshListener = onClickRefreshListener;
            // VaryViewHelper wraps switchView: inflate and showLayout put another layout in its
            // place, and restoreView brings it back.
            helper = new VaryViewHelper(switchView);
        }

        @Override
        public void restore() {
            helper.restoreView();
            // anim is null if showLoading never ran or isShowLoading was false, and also after an
            // earlier restore.
            if(anim!=null){
            	anim.stop();
            	anim=null;
            }
        }

        @Override
        public void showLoading() {
        	if(isShowLoading){
        		View layout = helper.inflate(R.layout.activity_loading);  
	            ImageView loadView=(ImageView) layout.findViewById(R.id.loadingView);
	            // The cast requires the loadingView background in activity_loading to be an
	            // AnimationDrawable frame animation.
	            anim = (AnimationDrawable) loadView.getBackground();
	            anim.start();
	            helper.showLayout(layout);
        	}
        }
        
        /**
         * Reports the failure as an alert and leaves the current content in place, unlike
         * showFail, which replaces it.
         */
        @Override
        public void tipFail(Exception exception){
        	// The checks run in order: NullPointerException, then ServerException (its code is
        	// shown), then a cause whose text contains ConnectTimeoutException, then a generic
        	// message. An IOException caused by a ConnectTimeoutException gets the timeout text,
        	// and a null exception falls through to the generic one.
        	StringBuffer sb = new StringBuffer();
        	if(exception instanceof NullPointerException){
        		sb.append("请求数据异常");
        	}else if(exception instanceof ServerException){
        		sb.append(((ServerException) exception).getCode());
        	}else if(exception!=null&&exception.getCause()!=null&&exception.getCause().toString().indexOf("ConnectTimeoutException")!=-1){
        		sb.append("网络连接超时");
        	}else{
        		sb.append("网络加载失败");
        	}
        	AlertUtil.showErrorMessage(mContext, sb.toString());
        }

        @Override
        public void showFail(Exception exception) {
        	StringBuffer sb = new StringBuffer();
        	if(exception instanceof NullPointerException){
        		sb.append("请求数据异常");
        	}else if(exception instanceof ServerException){
        		sb.append(((ServerException) exception).getCode());
        	}else if(exception!=null&&exception.getCause()!=null&&exception.getCause().toString().indexOf("ConnectTimeoutException")!=-1){
        		sb.append("网络连接超时");
        	}else{
        		sb.append("网络加载失败");
        	}
            // In load_error, textView1 shows the message and button1 runs the refresh listener to
            // retry.
            View layout = helper.inflate(R.layout.load_error);   
            TextView textView = (TextView) layout.findViewById(R.id.textView1);
            textView.setText(sb.toString());
            Button button = (Button) layout.findViewById(R.id.button1);
            button.setOnClickListener(onClickRefreshListener);
            helper.showLayout(layout);
        }

        @Override
        public void showEmpty() {
            View layout = helper.inflate(R.layout.load_empty);
            TextView textView = (TextView) layout.findViewById(R.id.textView1);
            Drawable topDrawable = mContext.getResources().getDrawable(R.drawable.icon_no_data);   
            // drawable默认为(0,0,0,0)，必须setBound，否侧getCompoundDrawables取到的将全部是null(如下)   
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());  
            textView.setCompoundDrawables(null,topDrawable,null,null);//只放上边 
            textView.setText(emptyMessage);
            // The padding is given in pixels, the unit setCompoundDrawablePadding uses.
            textView.setCompoundDrawablePadding(15);
            
            Button button = (Button) layout.findViewById(R.id.button1);
            // The empty screen offers no retry, so the layout's button is hidden.
            button.setVisibility(View.GONE);
            helper.showLayout(layout);
        }
    }
}
