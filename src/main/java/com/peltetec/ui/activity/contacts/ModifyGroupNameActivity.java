/*
 * Edits a group name passed in as the "data" intent extra and returns the new name to the caller.
 * The field is prefilled from the extra. A text watcher keeps the clear button visible and the
 * title bar's right-hand complete text enabled only while the field is non-empty. Tapping complete
 * trims the text and returns it with RESULT_OK under the same "data" key, but only when it is
 * non-empty and differs from the starting value.
 */
package com.peltetec.ui.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltetec.R;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.base.BaseSwipeBackActivity;

public class ModifyGroupNameActivity extends BaseSwipeBackActivity {
    @Bind(R.id.et_group_name)
    EditText etGroupName;
    @Bind(R.id.ib_clear)
    ImageButton ibClear;
    private String data;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_group_name);
        ButterKnife.bind(this);
        initTitleBar();
        setTitleBarTitle(getString(R.string.modify_group_name));
        setRightTextVisibility(getString(R.string.complete));
        tvRight.setTextColor(getResources().getColor(R.color.title_text_color_green));
        data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            etGroupName.setText(data);
            // Puts the cursor after the last character so typing continues the existing name.
            etGroupName.setSelection(data.length());
        } else {
            // A missing or empty extra becomes "", so the equals check in the complete handler
            // never sees null.
            data = "";
        }
    }

    @Override
    protected void setListener() {
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = etGroupName.getText().toString().trim();
                if (!TextUtils.isEmpty(str)) {
                    // If the trimmed text equals the starting name, nothing happens and the screen
                    // stays open.
                    if (!data.equals(str)) {
                        setResult(RESULT_OK, new Intent().putExtra("data", str));
                        finish();
                    }
                } else {
                    Toast.makeText(mContext, "请输入群名称", Toast.LENGTH_SHORT).show();
                }
            }
        });
        etGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the untrimmed length, so "   " enables complete, though tapping it then
                // shows the prompt because the trimmed text is empty.
                if (s.length() > 0) {
                    ibClear.setVisibility(View.VISIBLE);
                    tvRight.setEnabled(true);
                } else {
                    ibClear.setVisibility(View.INVISIBLE);
                    tvRight.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        ibClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires onTextChanged, which hides the clear button and
                // disables complete.
                etGroupName.getText().clear();
                tvRight.setEnabled(false);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }
}
