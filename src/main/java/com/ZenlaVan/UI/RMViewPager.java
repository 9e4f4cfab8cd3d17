package com.ZenlaVan.UI;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/*******************************************************************************
 * <p/>
 * The type R m view pager.
 * <p/>
 ******************************************************************************/

public class RMViewPager extends ViewPager {

    /**
     * Instantiates a new R m view pager.
     *
     * @param context the context
     */
    public RMViewPager(Context context) {
        super(context);
    }//RMViewPager()

    /**
     * Instantiates a new R m view pager.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public RMViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }//RMViewPager()

    /*
     * 當 ViewPager 被 disabled，則不處理觸控事件（無法滑動換頁）。
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.isEnabled() ? super.onTouchEvent(ev) : false;
    }//onTouchEvent()

    /*
     * 當 ViewPager 被 disabled，則不攔截觸控事件。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.isEnabled() ? super.onInterceptTouchEvent(ev) : false;
    }//onInterceptTouchEvent()

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

}
