/*
 * Moves the activity's content view under this layout, takes over touches that start within 20 dp
 * of the left edge, and drags the content with the finger. Released past a third of the width, it
 * finishes the activity; otherwise the content snaps back. attachToActivity needs the decor view
 * to already have its content child.
 */
package com.peltetec.swipeback;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 滑动返回：从屏幕左边缘向右滑过三分之一宽度时关闭Activity
 */
public class SwipeBackLayout extends FrameLayout {
    private final int mEdgeSize;
    private Activity mActivity;
    private View mContent;
    private boolean mEnable = true;
    private boolean mDragging;
    private float mDownX;

    public SwipeBackLayout(Context context) {
        super(context);
        // 20 dp in pixels; at density 3 that is 60 px.
        mEdgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    /** 把Activity的内容放进本布局 */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decor.getChildAt(0);
        decor.removeView(mContent);
        addView(mContent);
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /**
     * Finishes directly with no scroll animation; the content keeps its current offset.
     */
    public void scrollToFinishActivity() {
        mActivity.finish();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a DOWN near the edge starts a drag. Returning true takes the rest of the gesture
        // away from the child views.
        if (mEnable && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() < mEdgeSize) {
            mDragging = true;
            mDownX = ev.getX();
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) return super.onTouchEvent(ev);
        // Clamped at 0, so dragging left of the start point does not move the content left.
        float dx = Math.max(0, ev.getX() - mDownX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mContent.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Example: width 1080 needs dx above 360 to finish. CANCEL always snaps back.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                    scrollToFinishActivity();
                } else {
                    mContent.setTranslationX(0);
                }
                break;
        }
        return true;
    }
}
