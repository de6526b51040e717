package com.zaltadex.ApiCalling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zaltadex.Interface.JsonResponce;
import com.zaltadex.Utils.Constant;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the parameters as a form to Constant.BASE_URL + "App/" + endpoint as soon as it is
 * constructed. The answer goes to getSuccessResponce(json, requestCode) on the main thread, a
 * failure or an answer that is not JSON to getErrorResponce(message, requestCode). A "Loading"
 * dialog shows while the request runs, unless hideProgress is true (background refreshes,
 * next pages).
 */
public class VollyApiActivity {

    private static RequestQueue requestQueue;

    public VollyApiActivity(Context context, JsonResponce jsonResponce, HashMap<String, String> params, String endpoint, int requestCode) {
        this(context, jsonResponce, params, endpoint, requestCode, false);
    }

    public VollyApiActivity(Context context, final JsonResponce jsonResponce, final HashMap<String, String> params, String endpoint, final int requestCode, boolean hideProgress) {
        final String url = Constant.BASE_URL + "App/" + endpoint;
        Log.v("VollyApi", "request " + requestCode + " : " + url + " " + params);
        final ProgressDialog progressDialog;
        if (!hideProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            progressDialog = null;
        }

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismiss(progressDialog);
                Log.v("VollyApi", "response " + requestCode + " : " + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    jsonResponce.getErrorResponce("" + e.getMessage(), requestCode);
                    return;
                }
                jsonResponce.getSuccessResponce(jsonObject, requestCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss(progressDialog);
                Log.v("VollyApi", "error " + requestCode + " : " + error);
                jsonResponce.getErrorResponce(error.getMessage() != null ? error.getMessage() : "" + error, requestCode);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // No retries: a repeated POST would apply a toggle such as a like twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(request);
    }

    private static void dismiss(ProgressDialog progressDialog) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // The activity that showed it has gone.
            e.printStackTrace();
        }
    }
}
