/*
 * Shows one of three server-hosted pages, terms, privacy policy or disclaimer, in a WebView with a
 * matching toolbar title. The "comeFrom" extra chooses both the title and the URL, and any value
 * other than the two handled ones falls back to the disclaimer. A progress dialog is tied to the
 * WebView's page start and finish callbacks. Without a network, an error layout is shown instead.
 * The request callbacks from SuperActivity are left empty because this screen sends no requests.
 */
package com.zaltadex.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltadex.R;
import com.zaltadex.network.NetworkConsumer;
import com.zaltadex.network.SuperActivity;
import com.zaltadex.Utils.Constant;

import org.json.JSONObject;

public class TermsConditionsActivity extends SuperActivity {

    private WebView webview;
    private ProgressDialog progressBar;
    RelativeLayout rlError,layout2;
    ImageView back_img;
    NetworkConsumer _networkcomsumer;
    TextView toolbar_tv;

    /**
     * All three URLs are built from Constant.BASE_URL when the activity is created.
     */
    String privacy_url=Constant.BASE_URL + "privacy_policy";
    String terms_url=Constant.BASE_URL + "terms_and_conditions";
    String disclaimer_url=Constant.BASE_URL + "disclaimer";

    String comeFrom="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);

        // A missing extra becomes the text "null", which matches neither case below, so the screen
        // shows "Disclaimers" and loads disclaimer_url.
        comeFrom=""+getIntent().getStringExtra("comeFrom");
        toolbar_tv=(TextView)findViewById(R.id.toolbar_tv);

        if (comeFrom.equalsIgnoreCase("terms_of_use")) {
            toolbar_tv.setText("Terms and Conditions");
        }else  if (comeFrom.equalsIgnoreCase("privacy_policy")) {
            toolbar_tv.setText("Privacy Policy");
        }else {
            toolbar_tv.setText("Disclaimers");
        }

        layout2=(RelativeLayout)findViewById(R.id.layout2);
        rlError=(RelativeLayout)findViewById(R.id.rlError);
        webview=(WebView)findViewById(R.id.wvTermsOfCondition);
        // Transparent, so the layout background shows behind the page.
        webview.setBackgroundColor(Color.TRANSPARENT);
        back_img=(ImageView)findViewById(R.id.back_img);
        _networkcomsumer=new NetworkConsumer(this);


        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // JavaScript is enabled so pages that need scripts render as the server serves them.
        webview.getSettings().setJavaScriptEnabled(true);




        // ProgressDialog.show creates the dialog and displays it immediately. The same instance is
        // reused by the WebViewClient callbacks below.
        progressBar = ProgressDialog.show(this, "", "Loading...");


        webview.setWebViewClient(new WebViewClient() {
            // Links open inside this WebView instead of an outside app. While offline, a tapped
            // link does nothing.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (_networkcomsumer.isNetworkAvailable()) {
                    view.loadUrl(url);
                }
                // Returning true means the WebView does not load the URL itself, so only the
                // loadUrl call above loads anything.
                return true;

            }
            // The isShowing check keeps a second finish callback from dismissing an already hidden
            // dialog.
            public void onPageFinished(WebView view, String url) {

                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }


            // The dialog is shown again for every page that starts loading, including links
            // followed inside the WebView.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                progressBar.show();

            }
        });

        if(_networkcomsumer.isNetworkAvailable()) {
            layout2.setVisibility(View.VISIBLE);
            progressBar.show();
            if (comeFrom.equalsIgnoreCase("terms_of_use")) {
                webview.loadUrl(terms_url);
            }else  if (comeFrom.equalsIgnoreCase("privacy_policy")) {
                webview.loadUrl(privacy_url);
            }else {
                webview.loadUrl(disclaimer_url);
            }
            // loadUrl returns before the page has loaded, so this dismiss runs at once. The dialog
            // seen during the load is the one shown again by onPageStarted.
            progressBar.dismiss();
        }else {
            // Offline, the page area is hidden and the error layout and a toast are shown; no URL
            // is loaded.
            progressBar.dismiss();
            layout2.setVisibility(View.GONE);
            rlError.setVisibility(View.VISIBLE);
            Toast.makeText(this,"Internet connection is not available.",Toast.LENGTH_SHORT).show();
    }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * This screen sends no requests, so the response callbacks required by SuperActivity do
     * nothing.
     */
    @Override
    public void getSuccessResponce(JSONObject success, int requestCode) {

    }

    @Override
    public void getErrorResponce(String error, int requestCode) {

    }

    @Override
    public void getFinalLogger(JSONObject finalMethodLogr, int requestCode) {

    }
}
