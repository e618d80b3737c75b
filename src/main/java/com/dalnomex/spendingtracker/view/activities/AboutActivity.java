/*
 * Shows the static about screen from its layout and closes it when the back control's click
 * handler calls finish.
 */
package com.dalnomex.spendingtracker.view.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalnomex.spendingtracker.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

    }

    /**
     * Takes a View so a layout click attribute can call it; it only finishes the activity,
     * returning to whichever screen started it.
     */
    public void ClickBackKey(View view) {
        finish();
    }
}
