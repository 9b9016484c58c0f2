package com.zl.ksassist.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zl.ksassist.R;

/**
 * Base of the app's screens: a title bar with a back button, a progress dialog and alert dialogs.
 */
public class SecondaryBaseActivity extends Activity {
    protected TextView tvTitle;
    private ProgressDialog progressDialog;

    /**
     * Sets the title of the title bar that the screen's layout holds; its back button calls
     * doBack(false).
     */
    protected void initTitleBar(String title) {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack(false);
            }
        });
    }

    protected void doBack(boolean fromKeyback) {
        finish();
    }

    protected void showProgress(String msg) {
        dismissProgress();
        progressDialog = ProgressDialog.show(this, null, msg);
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * OK runs okListener, Cancel closes the dialog.
     */
    protected void showAlertDialog(String title, String msg, DialogInterface.OnClickListener okListener) {
        showAlertDialog(title, msg, okListener, null, "确定", "取消");
    }

    protected void showAlertDialog(String title, String msg, DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener, String positiveText, String negativeText) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }
}
