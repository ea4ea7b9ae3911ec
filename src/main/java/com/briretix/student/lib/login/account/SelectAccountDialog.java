/*
 * The account choice when one phone has several accounts: the login answer's mutiOrg list, one
 * row per account (name, organisation, login name). Tapping a row closes the dialog and hands the
 * account to the listener, which logs in again with it.
 */
package com.briretix.student.lib.login.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.briretix.yxt.http.api.response.LoginResp;

import com.briretix.student.lib.R;

public class SelectAccountDialog extends Dialog {
    /**
     * The whole login answer is kept, but only its mutiOrg list is read.
     */
    private final LoginResp mMutiOrg;
    private final OnSelectListener mListener;

    public interface OnSelectListener {
        void onSelect(LoginResp.MutiOrgAccount account);
    }

    public SelectAccountDialog(@NonNull Context context, LoginResp mutiOrg, OnSelectListener listener) {
        super(context);
        mMutiOrg = mutiOrg;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android refuses window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_account);
        LinearLayout list = findViewById(R.id.ll_select_account_list);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With no answer or no list the dialog shows without rows.
        if (mMutiOrg == null || mMutiOrg.getMutiOrg() == null) {
            return;
        }
        for (LoginResp.MutiOrgAccount account : mMutiOrg.getMutiOrg()) {
            // Inflated with attachToRoot false so the row takes the list's layout params but is
            // added only by the addView below.
            View row = inflater.inflate(R.layout.item_select_account, list, false);
            ((TextView) row.findViewById(R.id.tv_select_account_name)).setText(account.getName());
            ((TextView) row.findViewById(R.id.tv_select_account_org)).setText(account.getOrgName());
            ((TextView) row.findViewById(R.id.tv_select_account_login_name)).setText(account.getLoginName());
            row.setOnClickListener(v -> {
                // Dismissed first, so the dialog is gone before the listener starts the new login
                // with the chosen account.
                dismiss();
                if (mListener != null) {
                    mListener.onSelect(account);
                }
            });
            list.addView(row);
        }
    }
}
