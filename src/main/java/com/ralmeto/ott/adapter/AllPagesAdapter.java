/*
 * Pages a ViewPager through a fixed list of prebuilt views. A page's view is added to the
 * container when the pager asks for it and removed when the pager drops it.
 */
package com.ralmeto.ott.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows each of the given views as one page of a ViewPager.
 */
public class AllPagesAdapter extends PagerAdapter {
	private ArrayList<View> mPages;

	public AllPagesAdapter(ArrayList<View> pages) {
		mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This matches because instantiateItem returns the page view itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mPages.get(position));
		return mPages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
