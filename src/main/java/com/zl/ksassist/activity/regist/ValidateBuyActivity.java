package com.zl.ksassist.activity.regist;

import android.os.Bundle;

import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

/**
 * The buy screen. Paying is WeChat Pay's, which this build does not hold.
 */
public class ValidateBuyActivity extends SecondaryBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_bar);
        initTitleBar("立即购买");
    }
}
