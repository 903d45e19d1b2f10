package com.peltetec.swipeback;

/**
 * 滑动返回（关闭）Activity需要实现的接口
 */
public interface SwipeBackActivityBase {
    /**
     * provide the SwipeBackLayout for required Activity
     *
     * @return the swipeBackLayout for the activity
     */
    public SwipeBackLayout getSwipeBackLayout();

    /**
     * To set swipe back enabled
     * 设置是否支持滑动返回
     * @param enable
     */
    public void setSwipeBackEnable(boolean enable);

    /**
     * To scroll swipe back not only edge
     */
    public void scrollToFinishActivity();
}
