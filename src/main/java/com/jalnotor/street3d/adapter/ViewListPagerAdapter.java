/*
 * Pages through a fixed list of prebuilt views. instantiateItem adds the view for a position to
 * the container and returns that same view as the page key, isViewFromObject matches by identity,
 * and destroyItem removes the view again. Because of this, each view may have no other parent when
 * it is added.
 */
package com.jalnotor.street3d.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    private List<View> pages;

    public ViewListPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
