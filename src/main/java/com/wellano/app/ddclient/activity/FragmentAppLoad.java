package com.wellano.app.ddclient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellano.app.ddclient.R;

/**
 * Shows one full-screen image from resId; the tvInNew entry button appears only when a click
 * listener is given.
 */
public class FragmentAppLoad extends Fragment {

    View mainView;
    int resId=0;
    View.OnClickListener mListener;
    public FragmentAppLoad(int resId) {
        this.resId=resId;
    }
    public FragmentAppLoad(int resId,View.OnClickListener listener) {
        this.resId=resId;
        mListener=listener;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mainView = inflater.inflate(R.layout.fragment_app_loading, container, false);

        // resId is applied as the background drawable; the default 0 clears the background instead
        // of showing an image.
        mainView.findViewById(R.id.app_load_img).setBackgroundResource(resId);
        // Without a listener the tvInNew button keeps its layout visibility.
        if(mListener!=null){
            mainView.findViewById(R.id.tvInNew).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.tvInNew).setOnClickListener(mListener);
        }
        return mainView;
    }
}
