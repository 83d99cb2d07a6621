/*
 * Opens a company news page in an in-app WebView with its title shown above it; the back button
 * closes the screen.
 */
package com.fentato.xncity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fentato.xncity.R;

/**
 * Shows a company news page: the "title" extra in the title bar and the page at "url".
 */
public class ShareCompanyNewsActivity extends BaseActivity {

    private TextView title;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_company_news);
        title = (TextView) findViewById(R.id.share_news_title);
        webView = (WebView) findViewById(R.id.share_news_web);
        Intent intent = getIntent();
        title.setText(intent.getStringExtra("title"));
        // JavaScript is on, and the plain WebViewClient keeps link taps inside this WebView
        // instead of handing them to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Both the title and the URL come from the starting Intent; getStringExtra returns null
        // when an extra is missing.
        webView.loadUrl(intent.getStringExtra("url"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
