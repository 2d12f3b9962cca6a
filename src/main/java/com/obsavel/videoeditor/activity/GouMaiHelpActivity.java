/*
 * Shows the purchase help text in a single TextView built in code instead of a layout file.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.kuaijianji.quickedit.R;

/**
 * 购买帮助界面
 */
public class GouMaiHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView helpText = new TextView(this);
        helpText.setText(R.string.purchase_help_text);
        setContentView(helpText);
    }
}
