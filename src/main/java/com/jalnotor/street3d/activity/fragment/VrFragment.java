/*
 * Hosts four tabs in a ViewPager2 linked to a TabLayout. initData builds one child fragment per
 * entry in tabTitles and passes the title as the "tabName" argument. initView gives that prebuilt
 * list to TabPagerAdapter and labels each tab from the same list, so titles and fragments share
 * indexes. It also enlarges the pager's swipe threshold.
 */
package com.jalnotor.street3d.activity.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.infrastructure.activity.BaseFragment;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.base.DialogBaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VrFragment extends DialogBaseActivity {

    private static final String TAG = "VrFragment";

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private List<Fragment> tabFragments = new ArrayList<>();
    private List<String> tabTitles = Arrays.asList(
            "国内景区",
            "全球景区",
            "VR景点",
            "景点直播");

    /**
     * The first two titles both map to SpotTabFragment, which reads tabName to choose its map
     * type; the third maps to VrSceneListFragment, and any other title, here the fourth, maps to
     * LiveTabFragment.
     */
    private BaseFragment createTabFragment(String tabName) {
        DialogBaseActivity fragment = null;
        if (tabName.equals(tabTitles.get(0)) || tabName.equals(tabTitles.get(1))) {
            fragment = new SpotTabFragment();
        } else if (tabName.equals(tabTitles.get(2))) {
            fragment = new VrSceneListFragment();
        } else {
            fragment = new LiveTabFragment();
        }
        Bundle args = new Bundle();
        args.putString("tabName", tabName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.street3d;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Runs before initView, so tabFragments is already full when the adapter reads its size.
        for (String tabName : tabTitles) {
            BaseFragment fragment = createTabFragment(tabName);
            tabFragments.add(fragment);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tabLayout = (TabLayout) findView(R.id.tab);
        viewPager = (ViewPager2) findView(R.id.view_pager);
        // 创建 Adapter
        TabPagerAdapter adapter = new TabPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // 关联 TabLayout 和 ViewPager2
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        tab.setText(tabTitles.get(position));
                    }
                });
        // attach must come after setAdapter, since TabLayoutMediator throws IllegalStateException
        // when ViewPager2 has no adapter yet.
        mediator.attach();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) { }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // 通过反射把 ViewPager2 内部 RecyclerView 的触摸阈值放大 4 倍，降低误触滑动
        try {
            // Reads ViewPager2's internal RecyclerView and its private mTouchSlop by field name
            // and multiplies the value by 4; a slop of 8 px becomes 32 px, so a drag must travel
            // four times farther to count as a page swipe. If a field is missing or inaccessible,
            // the exception is dropped and the default slop stays.
            Field field = ViewPager2.class.getDeclaredField("mRecyclerView");
            field.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) field.get(viewPager);
            Field touchSlopField = RecyclerView.class.getDeclaredField( "mTouchSlop");
            touchSlopField.setAccessible(true);
            int touchSlop = (int) touchSlopField.get(recyclerView);
            touchSlopField.set(recyclerView, touchSlop * 4);
        } catch (Exception e) {
        }
    }

    public class TabPagerAdapter extends FragmentStateAdapter {

        public TabPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the instance built in initData rather than a new one, at the same index as
            // its title in tabTitles.
            return tabFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return tabFragments.size();
        }
    }
}
