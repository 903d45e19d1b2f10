/*
 * Text view that starts collapsed to two lines with an ellipsis at the end, and switches between
 * full height and collapsed height on each click.
 */
package com.peltetec.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 可展开的文本：默认只显示几行，点击后展开显示全部，再点击收起
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    private static final int COLLAPSED_MAX_LINES = 2; //收起时显示的行数
    private boolean isExpanded = false;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMaxLines(COLLAPSED_MAX_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        // The view listens to its own clicks, so setting another click listener on it replaces the
        // toggle.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        isExpanded = !isExpanded;
        // Integer.MAX_VALUE removes the line limit; the ellipsis setting stays but only matters
        // when lines are cut.
        setMaxLines(isExpanded ? Integer.MAX_VALUE : COLLAPSED_MAX_LINES);
    }
}
