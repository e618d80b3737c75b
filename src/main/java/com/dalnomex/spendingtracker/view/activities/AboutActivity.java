package com.dalnomex.spendingtracker.view.activities;

import android.os.Bundle;
import android.support.v7.app.c_2;
import android.view.View;

import com.dalnomex.spendingtracker.R;

public class AboutActivity extends c_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

    }

    public void ClickBackKey(View view) {
        finish();
    }
}
