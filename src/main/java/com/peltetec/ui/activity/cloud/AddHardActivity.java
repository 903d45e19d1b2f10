/*
 * Shows a form for adding a hard disk. The CloudDisk passed in the extras under TAG fills the logo
 * and name. Two text fields gate the confirm button through one shared watcher, and a confirm tap
 * calls authorizedHard.
 */
package com.peltetec.ui.activity.cloud;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.peltetec.R;
import com.peltetec.bean.CloudDisk;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.base.BaseSwipeBackActivity;

public class AddHardActivity extends BaseSwipeBackActivity {

    @Bind(R.id.disk_logo)
    SimpleDraweeView diskLogo;
    @Bind(R.id.tv_disk_name)
    TextView tvDiskName;
    @Bind(R.id.et_hard_no)
    EditText etHardNo;
    @Bind(R.id.et_hard_pwd)
    EditText etHardPwd;
    @Bind(R.id.btn_confirm)
    Button btnConfirm;

    private CloudDisk cloudDisk;
    /**
     * Also the extras key, which AddCloudDiskActivity uses when it puts the disk into the bundle
     * that starts this screen.
     */
    public static final String TAG = AddHardActivity.class.getSimpleName();
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Expects extras holding a CloudDisk under TAG. Without them, bundle or cloudDisk is null
        // and the lines below throw.
        Bundle bundle = getIntent().getExtras();
        cloudDisk = bundle.getParcelable(TAG);
        setContentView(R.layout.activity_add_hard);
        ButterKnife.bind(this);
        initTitleBar();
        setTitleBarTitle(getString(R.string.add_authorized_hard));

        // The logo is loaded only when an icon URL is present; otherwise the view keeps what its
        // layout sets.
        if(!TextUtils.isEmpty(cloudDisk.getCloudIcon()))
            this.diskLogo.setImageURI(Uri.parse(cloudDisk.getCloudIcon()));
        tvDiskName.setText(cloudDisk.getCloudName());

    }

    @Override
    protected void setListener() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authorizedHard();
            }
        });
        // Both fields share the watcher, so editing either one re-evaluates the button.
        etHardNo.addTextChangedListener(mTextWatcher);
        etHardPwd.addTextChangedListener(mTextWatcher);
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

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The number counts as empty after trimming spaces, but the password does not. A
            // number of "  " keeps the button disabled, while a password of only spaces still
            // enables it.
            if(TextUtils.isEmpty(etHardNo.getText().toString().trim())
                || TextUtils.isEmpty(etHardPwd.getText())){
                btnConfirm.setEnabled(false);
            }else{
                btnConfirm.setEnabled(true);
            }
        }
    };

    /**
     * Checks connectivity and shows the network-unavailable toast when offline.
     */
    private void authorizedHard(){
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the base onCreate and then binds the views through ButterKnife; initViews also calls
     * ButterKnife.bind.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
