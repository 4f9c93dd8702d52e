/*
 * Feeds a ViewPager one page per layout resource id in the array, inflating a page when the pager
 * needs it and removing it when the pager drops it. The inflated view is itself the key object the
 * pager tracks, which is why isViewFromObject compares by identity.
 */
package com.lorbeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * One page per footer style: page i shows layouts[i] as it is drawn with its sample texts.
 */
public class FooterPagerAdapter extends PagerAdapter {

    private int[] layouts;
    Context context;

    public FooterPagerAdapter(int[] layouts, Context context) {
        this.layouts = layouts;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null array gives no pages.
        return (layouts != null) ? layouts.length : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching so the next line adds it to the container exactly once.
        View page = LayoutInflater.from(context).inflate(layouts[position], container, false);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
