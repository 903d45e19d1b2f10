package com.peltetec.loading;

import android.content.Context;
import android.view.View;

/**
 * 封装了一些行为的接口
 *
 */
public interface IVaryViewHelper {


    public View getView();
    /**
     * Get varyView's context
     */
    public Context getContext();
    /**
     * Shows the new layout
     */
    public void showLayout(View view);

    public View inflate(int layoutId);
    /**
     * restore to the root view
     */
    public void restoreView();

    public View getCurrentLayout();
}
