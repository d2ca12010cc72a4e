package com.jalnotor.street3d.ui.cycleviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose paging drag can be switched off with setScrollable.
 */
public class BaseViewPager extends ViewPager {
    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean scrollable = true;

    /**
     * When scrollable is false, the pager never takes a drag away from its children, and
     * onTouchEvent below does not page on a drag that reaches the pager itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable){
            return super.onInterceptTouchEvent(ev);
        }else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
    /**
     * 设置viewpager 具体可不可以滑动 如果false 则禁止滑动
     * @param scrollable 标记
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
