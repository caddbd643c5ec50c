/*
 * Serves a fixed list of fragments, supplied by the caller, to a ViewPager: the page count is the
 * list size, and each position returns the fragment stored at that index.
 */
package com.wellano.app.ddclient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyViewPagerAdapter extends FragmentPagerAdapter{

	ArrayList<Fragment> arr = new ArrayList<Fragment>();

	public MyViewPagerAdapter(FragmentManager fm,ArrayList<Fragment> arr) {
		super(fm);
		this.arr = arr;
	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Fragment getItem(int position){
		return arr.get(position);
	}

}
