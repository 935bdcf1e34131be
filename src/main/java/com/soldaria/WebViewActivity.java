/*
 * Shows a web page named by the intent's link extra in a WebView with JavaScript enabled. The
 * title comes from another extra, and a back icon closes the screen. A spinner follows the page's
 * load progress. Downloads started by the page are handed to another app through an ACTION_VIEW
 * intent. Page script can call paymentResult through the bridge named App, which closes the screen
 * when it reports status "1".
 */
package com.soldaria;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebViewActivity extends Activity {

    WebView wv;
    String link;
    private static String type;
    ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view);
        if (getActionBar()!=null) {
            getActionBar().hide();
        }

        loading = (ProgressBar) findViewById(R.id.loading);

        Intent intent = getIntent();
        ImageView back = (ImageView) findViewById(R.id.backIconBO);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        wv = (WebView) findViewById(R.id.webView1);
        wv.setWebChromeClient(new MyWebChromeClient());
        // Links and redirects stay in this view, with its script bridge.
        wv.setWebViewClient(new WebViewClient());
        // Passing true also clears disk-cached files, so resources are fetched again each time the
        // screen opens.
        wv.clearCache(true);
        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The download URL goes to whichever app handles ACTION_VIEW for it, so the file
                // is not saved by this activity.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        TextView lbl_page_name = (TextView) findViewById(R.id.lbl_page_name);
        lbl_page_name.setTypeface(MainActivity.font_app3(getApplicationContext()));
        lbl_page_name.setText(intent.getStringExtra("title"));

        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);

        link = intent.getStringExtra("link");
        wv.loadUrl(link);
        wv.addJavascriptInterface(this, "App");
    }

    @JavascriptInterface
    public void paymentResult(String book_id, String status) {
        if (status.equals("1")) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item is consumed without doing anything; other items get default handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private class MyWebChromeClient extends WebChromeClient {

        public MyWebChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // 100 means the page has finished loading, so the spinner hides. Any lower value,
            // including a new page starting, shows it again.
            if (newProgress == 100) {
                loading.setVisibility(View.GONE);

            } else {
                loading.setVisibility(View.VISIBLE);
            }

        }

    }
}
