/*
 * Shows a static about screen with the installed app's version name, a back button and a tappable
 * website address. Tapping the address opens it in whichever app handles web links. No network
 * request is made, so the response callbacks inherited from SuperActivity have empty bodies.
 */
package com.zaltadex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltadex.R;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.SuperActivity;

import org.json.JSONObject;

public class AboutUsActivity extends SuperActivity implements View.OnClickListener{

    ImageView back_img;
    /**
     * activity and context both refer to this instance; they are kept as separate fields only as
     * two typed handles.
     */
    Activity activity;
    Context context;
    TextView website_url_tv, version_name_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        activity = this;
        context = this;

        init();
    }

    private void init() {
        back_img = findViewById(R.id.back_img);
        website_url_tv = findViewById(R.id.website_url_tv);
        version_name_tv = findViewById(R.id.version_name_tv);

        back_img.setOnClickListener(this);
        website_url_tv.setOnClickListener(this);

        // The version comes from the package manager for this app's own package. If the lookup
        // throws, the exception is printed and the label keeps its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            version_name_tv.setText("Version "+versionName);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_img:
                Utils.hideKeyboard(this);
                finish();
                break;
            case R.id.website_url_tv:
               Utils.hideKeyboard(this);
                String url = "http://" + website_url_tv.getText().toString().trim();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
        }
    }

    /**
     * The three callbacks below are required overrides and do nothing here, since this screen
     * sends no request.
     */
    @Override
    public void getErrorResponce(String msg, int REQCODE) {
    }

    @Override
    public void getSuccessResponce(JSONObject object, int REQCODE) {
    }

    @Override
    public void getFinalLogger(JSONObject response, int REQCODE) {
    }
}
