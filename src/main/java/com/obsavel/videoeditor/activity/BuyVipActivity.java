/*
 * Screen whose buy button logs an analytics event and opens the app store through
 * VideoEditorApplication.openAppStore with a fixed referrer string; no purchase state is kept
 * here. onCreate sets the layout, then initViews finds the toolbar and button, then setupBuyClick
 * attaches the listener. That order is required, because the listener is set on the buyButton that
 * initViews found.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.kuaijianji.quickedit.R;
import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * buy vip
 */
public class BuyVipActivity extends BaseActivity {
    /** 购买按钮 */
    private TextView buyButton;
    /** 工具条 */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_vip);

        initViews();
        // 设置购买点击事件
        setupBuyClick();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The home arrow is handled here and returns true, so super never sees it; other items
        // fall through to super.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Set up Action Bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is set before setSupportActionBar so the action bar starts out with it.
        toolbar.setTitle(getResources().getText(R.string.vip_buy_title_name));
        toolbar.setBackgroundColor(getResources().getColor(R.color.theme_color));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        buyButton = (TextView) findViewById(R.id.tv_vip_buy);

    }

    /**
     * 设置购买点击事件
     */
    private void setupBuyClick() {
        // 设置点击事件
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(BuyVipActivity.this, "MAINACTIVITY_CLICK_PRO_BUY");

                // The referrer is passed already percent-encoded ('%3D' is '='), so openAppStore
                // receives it unchanged.
                VideoEditorApplication.openAppStore(BuyVipActivity.this, "utm_source%3Dvidcompact_appwall");
            }
        });
    }
}
