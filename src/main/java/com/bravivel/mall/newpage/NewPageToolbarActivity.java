/*
 * Opens the intent's URL in its own WebView with JavaScript and DOM storage on and the JHJSB
 * bridge, bound to a MainHandler for the main activity. Integer extras equal to 1 switch features:
 * IS_NAV shows the toolbar, TITLE_COLOR makes title and back icon white, and RIGHT_ITEM adds a
 * close item. BG_COLOR is a colour string. The back icon and the close item both only finish the
 * activity, and the toolbar title follows the page title.
 */
package com.bravivel.mall.newpage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravivel.mall.JHApplication;
import com.bravivel.mall.JsBridge;
import com.bravivel.mall.MainHandler;
import com.bravivel.mall.R;

/**
 * A page in its own WebView under a toolbar, with the same bridge as the main page.
 */
public class NewPageToolbarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newpage);
        Intent intent = getIntent();
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting any WebViewClient makes links load inside this WebView instead of going to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                toolbar.setTitle(title);
            }
        });
        // The main activity comes from the application and is null when none has been set.
        webView.addJavascriptInterface(new JsBridge(this,
                new MainHandler(((JHApplication) getApplication()).mainActivity), webView), "JHJSB");
        webView.loadUrl(intent.getStringExtra("URL"));

        // Absent extras read as 0, so the toolbar is hidden unless IS_NAV is exactly 1; it is
        // still styled below.
        if (intent.getIntExtra("IS_NAV", 0) != 1) {
            toolbar.setVisibility(View.GONE);
        }
        try {
            // Accepts forms like #RRGGBB; a missing extra or a bad string throws and is ignored.
            toolbar.setBackgroundColor(Color.parseColor(intent.getStringExtra("BG_COLOR")));
        } catch (Exception e) {
            // 颜色无效时保留默认背景
        }
        int color = intent.getIntExtra("TITLE_COLOR", 0) == 1 ? Color.WHITE : Color.BLACK;
        toolbar.setTitleTextColor(color);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.getNavigationIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (intent.getIntExtra("RIGHT_ITEM", 0) == 1) {
            toolbar.getMenu().add("关闭").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    finish();
                    return true;
                }
            });
        }
    }
}
