/*
 * Base for fragments that build their view in initView, wire listeners in setListener and load
 * data in initData, always in that order, once the view exists. It keeps the attached Context for
 * building intents and the dialog. Its helpers start activities from the fragment itself, so
 * results come back to this fragment. It also owns one loading dialog, built on first use and
 * dismissed when the view is destroyed.
 */
package com.peltetec.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltetec.R;

/**
 * Fragment基类：initView → setListener → initData，页面跳转的结果回到本Fragment
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach, so it is null before the fragment is attached; every helper below that
     * builds an Intent or the dialog relies on it.
     */
    protected Context mContext;
    private ProgressDialog mProgressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView receives only the inflater and not the container, so it must supply its own
        // layout params if it needs them.
        return initView(inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so setListener can use views found in initView,
        // and initData runs last so listeners are in place before data arrives.
        setListener(view, savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Runs before the view is torn down, so the dialog is not left showing after the
        // fragment's view is gone.
        dismissProgressDialog();
        super.onDestroyView();
    }

    protected void readyGo(Class<?> clazz) {
        startActivity(new Intent(mContext, clazz));
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        startActivity(new Intent(mContext, clazz).putExtras(bundle));
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode) {
        // Called on the fragment rather than its activity, so the result is delivered to this
        // fragment's onActivityResult.
        startActivityForResult(new Intent(mContext, clazz), requestCode);
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        startActivityForResult(new Intent(mContext, clazz).putExtras(bundle), requestCode);
    }

    protected void showProgressDialog() {
        // The dialog is built once and reused, and later calls only show it again if it is hidden.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(getString(R.string.loading));
        }
        if (!mProgressDialog.isShowing()) mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    public abstract View initView(LayoutInflater inflater);

    public abstract void setListener(View view, Bundle savedInstanceState);

    public abstract void initData(Bundle savedInstanceState);
}
