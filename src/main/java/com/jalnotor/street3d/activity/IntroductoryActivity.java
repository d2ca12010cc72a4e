/*
 * Runs a five-page swipe-through introduction with a row of indicator dots. It ends in a button
 * that opens SplashScreenActivity and closes this screen. initContentView inflates the pages and
 * dots, attaches the adapter and page listener, then binds the buttons. That order matters because
 * bindButtons and updateIndicator index into pages, which initPagesAndPoints fills. Each of the
 * first four pages has a next button that scrolls one page right, and every page selection
 * repaints the dots.
 */
package com.jalnotor.street3d.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jalnotor.street3d.R;
import com.jalnotor.street3d.adapter.ViewListPagerAdapter;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件介绍页面
 */
public class IntroductoryActivity extends MyBaseActivity {
    /**
     * Every next button uses the id btn_next, so each one is looked up inside its own page view.
     */
    private Button btnOpen,// 立即体验按钮
            btnNextPage1,
            btnNextPage2,
            btnNextPage3,
            btnNextPage4;
    private ViewPager viewPager;// 声明ViewPager

    private List<View> pages;// 存放View的集合

    private LinearLayout pointContainer;

    /**
     * 将布局文件转换为View。
     *
     * @param layoutId 布局ID。
     * @return 转换后的View。
     */
    private View inflatePage(int layoutId) {
        // Inflated with no parent, because none exists yet when the pages are built.
        return LayoutInflater.from(this).inflate(layoutId, null);
    }

    /**
     * 初始化ViewPager及适配器，并绑定切换监听。
     */
    private void setupPager() {
        ViewListPagerAdapter adapter = new ViewListPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        // The listener field is set by its initializer at construction, so it is ready when this
        // runs.
        viewPager.addOnPageChangeListener(pageListener);
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            // Only selection matters here; the scroll callbacks are left empty.
            updateIndicator(page);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 绑定各页内按钮的点击事件。
     */
    private void bindButtons() {
        // Indices follow the add order in initPagesAndPoints: the open button is on the fifth
        // page, and the next buttons are on pages one to four.
        btnOpen = pages.get(4).findViewById(R.id.btn_open);
        btnNextPage1 = pages.get(0).findViewById(R.id.btn_next);
        btnNextPage2 = pages.get(1).findViewById(R.id.btn_next);
        btnNextPage3 = pages.get(2).findViewById(R.id.btn_next);
        btnNextPage4 = pages.get(3).findViewById(R.id.btn_next);
        btnOpen.setOnClickListener(view -> onOpenClick(view));
        btnNextPage1.setOnClickListener(view -> onFirstNextClick(view));
        btnNextPage2.setOnClickListener(view -> onSecondNextClick(view));
        btnNextPage3.setOnClickListener(view -> onThirdNextClick(view));
        btnNextPage4.setOnClickListener(view -> onFourthNextClick(view));
    }

    /**
     * 初始化滑动页面与底部指示点的加载。
     * 将五个引导页布局加载到 pages 列表，并在 LinearLayout 中添加对应数量的指示点。
     */
    private void initPagesAndPoints() {
        viewPager = (ViewPager) findViewById(R.id.introductory_viewPager);
        pointContainer = findViewById(R.id.viewGroup);

        pages = new ArrayList<View>();
        pages.add(inflatePage(R.layout.introductory_1));
        pages.add(inflatePage(R.layout.introductory_2));
        pages.add(inflatePage(R.layout.introductory_3));
        pages.add(inflatePage(R.layout.introductory_4));
        pages.add(inflatePage(R.layout.introductory_5));
        // 生成与页面数量相同的指示点
        for (int i = 0; i < pages.size(); i++) {
            ImageView imageView = new ImageView(this);
            //指示点给一个固定的大小
            imageView.setLayoutParams(new ViewGroup.LayoutParams(7, 7));
            //刚打开第一张图是选中状态，所以第一个指示点是选中的图片
            if (i == 0) {
                imageView.setImageResource(R.mipmap.icon_point_pre);
            } else {
                imageView.setImageResource(R.mipmap.icon_point);
            }
            // Each dot gets 15 px on both sides, so neighbouring dots sit 30 px apart.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 15;
            layoutParams.rightMargin = 15;
            pointContainer.addView(imageView, layoutParams);

        }
    }

    private void onOpenClick(View view) {
        // A rapid second tap is ignored, so only one splash screen starts.
        if (AppUtils.isDoubleClickView(view)) return;
        //点击立即体验按钮，打开主程序
        Intent intent = new Intent(IntroductoryActivity.this, SplashScreenActivity.class);
        startActivity(intent);
        // Finishing removes the introduction, so pressing back does not return to it.
        finish();
    }

    private void onFirstNextClick(View view) {
        // Moves one page right, for example from 0 to 1, which fires onPageSelected and updates
        // the dots.
        viewPager.arrowScroll(View.FOCUS_RIGHT);
    }

    private void onSecondNextClick(View view) {
        viewPager.arrowScroll(View.FOCUS_RIGHT);
    }

    private void onThirdNextClick(View view) {
        viewPager.arrowScroll(View.FOCUS_RIGHT);
    }

    private void onFourthNextClick(View view) {
        viewPager.arrowScroll(View.FOCUS_RIGHT);
    }

    /**
     * 根据选中位置更新底部指示点图标。
     *
     * @param currentPos 当前选中的页码位置。
     */
    private void updateIndicator(int currentPos) {
        for (int i = 0; i < pages.size(); i++) {
            // Relies on one dot per page at the same child index, as initPagesAndPoints adds them;
            // currentPos 2 highlights the third dot and resets the other four.
            ImageView imageView = (ImageView) pointContainer.getChildAt(i);
            // Clears any background so only the image source shows which dot is selected.
            imageView.setBackground(null);
            if (i == currentPos) {
                imageView.setImageResource(R.mipmap.icon_point_pre);
            } else {
                imageView.setImageResource(R.mipmap.icon_point);
            }
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.introductory);
        // The status bar is set up right after the layout and before the pages are built.
        StatusBarUtils.initStatusBar(this);
        initPagesAndPoints();
        setupPager();
        // Buttons are bound last, once all five pages exist.
        bindButtons();
    }
}
