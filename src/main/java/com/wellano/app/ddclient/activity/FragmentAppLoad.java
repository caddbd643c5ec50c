/*
 * Shows a full-screen loading image and, when a click listener is supplied, a visible entry button
 * wired to that listener. The constructors store the image resource and whether a listener exists
 * in the fragment arguments, so onCreateView reads both back even after the system recreates the
 * fragment through the empty constructor. A listener object cannot be saved in arguments, so after
 * recreation the host activity is used as the listener instead.
 */
package com.wellano.app.ddclient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellano.app.ddclient.R;

public class FragmentAppLoad extends Fragment {

    View mainView;
    int resId=0;
    View.OnClickListener mListener;
    /** 系统重建页面时使用，图片和有无入口按钮从参数中取回 */
    public FragmentAppLoad() {
    }
    public FragmentAppLoad(int resId) {
        this(resId, null);
    }
    public FragmentAppLoad(int resId,View.OnClickListener listener) {
        this.resId=resId;
        mListener=listener;
        Bundle args = new Bundle();
        args.putInt("resId", resId);
        args.putBoolean("hasListener", listener != null);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Reads the image from the arguments rather than trusting the field, so a recreated
        // fragment gets the same image.
        resId = getArguments().getInt("resId");
        // 重建后监听器无法恢复，入口按钮的点击交给宿主页面
        if (mListener == null && getArguments().getBoolean("hasListener")) {
            // The host activity must implement View.OnClickListener when a listener was originally
            // given, or this cast throws ClassCastException.
            mListener = (View.OnClickListener) getActivity();
        }

        mainView = inflater.inflate(R.layout.fragment_app_loading, container, false);

        mainView.findViewById(R.id.app_load_img).setBackgroundResource(resId);
        // With no listener the entry button keeps its layout visibility, so image-only pages show
        // no button.
        if(mListener!=null){
            mainView.findViewById(R.id.tvInNew).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.tvInNew).setOnClickListener(mListener);
        }
        return mainView;
    }
}
