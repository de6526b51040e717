/*
 * Gathers static helpers whose only shared state is one private preferences file used by
 * getGlobalString, setGlobalString and clear. The date helpers parse with SimpleDateFormat in the
 * device locale and turn any failure into "" or null rather than throwing. generateDeepLink builds
 * a nested link and passes it to shareApp. DownloadFile is an AsyncTask: executeNetworkCall checks
 * connectivity before starting it, onPreExecute shows a progress dialog, doInBackground saves the
 * file off the main thread and onPostExecute closes the dialog and reports the saved path or a
 * failure.
 */
package com.zaltadex.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaltadex.R;
import com.zaltadex.activity.AddFeedsActivity;
import com.zaltadex.activity.CreateLiveSessionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtility {

    /**
     * Every stored value lives in this one private file, so clear wipes all keys in it, whichever
     * code wrote them.
     */
    private static final String PREFS = "global_prefs";
    private static final int MAX_IMAGE_SIDE = 1024;

    // ---------- stored values ----------

    /** The stored value, "" when none is stored. */
    public static String getGlobalString(Context context, String key) {
        // A stored "" cannot be told apart from a missing key.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setGlobalString(Context context, String key, String value) {
        // apply writes to disk in the background but updates the in-memory copy at once, so a
        // following getGlobalString already sees the value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Removes every stored value. */
    public static void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** null and the text "null" become "". */
    public static String checkString(String value) {
        // equalsIgnoreCase also turns "NULL" or "Null" into ""; any other text, including " null"
        // with a space, is returned unchanged.
        return value == null || value.equalsIgnoreCase("null") ? "" : value;
    }

    // ---------- dates ----------

    /** Rewrites date from inFormat to outFormat; "" when it can't be parsed. */
    public static String convertDateFormat(String date, String inFormat, String outFormat) {
        try {
            // Both formats use the device locale, so month or day names in a pattern are read and
            // written in its language; a null date throws inside the try and also yields "".
            // Example: "14:05" read as HH:mm and written as hh:mm a gives "02:05 PM" in an English
            // locale.
            return new SimpleDateFormat(outFormat, Locale.getDefault()).format(new SimpleDateFormat(inFormat, Locale.getDefault()).parse(date));
        } catch (Exception e) {
            return "";
        }
    }

    /** Server time (UTC) to the device's time zone; "" when it can't be parsed. */
    public static String convertDateTimeIntoLocal(String date, String inFormat, String outFormat) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(inFormat, Locale.getDefault());
            // Only the parser is set to UTC; the output formatter keeps the device time zone,
            // which is where the shift happens, e.g. "14:05" in HH:mm becomes "16:05" on a device
            // at a fixed UTC+2.
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            return new SimpleDateFormat(outFormat, Locale.getDefault()).format(in.parse(date));
        } catch (Exception e) {
            return "";
        }
    }

    /** "Just now", "5 mins ago", "3 hours ago" within a day, else the date in outFormat. */
    public static String calculateTime(String date, String inFormat, String outFormat) {
        try {
            // Parsed in the device time zone, not UTC as convertDateTimeIntoLocal assumes.
            Date then = new SimpleDateFormat(inFormat, Locale.getDefault()).parse(date);
            // Integer division truncates: 59 seconds is 0 minutes and gives "Just now", 119
            // seconds gives "1 min ago", and a future time gives a negative count and also "Just
            // now".
            long minutes = (System.currentTimeMillis() - then.getTime()) / 60000;
            if (minutes < 1) {
                return "Just now";
            } else if (minutes < 60) {
                return minutes + (minutes == 1 ? " min ago" : " mins ago");
            } else if (minutes < 24 * 60) {
                // Hours truncate too: 150 minutes gives "2 hours ago"; at exactly 1440 minutes the
                // date format takes over.
                long hours = minutes / 60;
                return hours + (hours == 1 ? " hour ago" : " hours ago");
            }
            return new SimpleDateFormat(outFormat, Locale.getDefault()).format(then);
        } catch (Exception e) {
            return "";
        }
    }

    public static Date getDateFromDateStringFormat(String date, String format) {
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    /** Now as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    // ---------- files and permissions ----------

    /** Write storage, read storage and camera are all granted. */
    public static boolean canAccessCamera(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getPath(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }

    /** Writes a copy scaled to at most MAX_IMAGE_SIDE as JPEG and returns its path; "" on failure. */
    public static String compressImage(String filePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = 1;
            // The sample size doubles while the next doubling would still keep the longest side at
            // 1024 or more: a 4000-pixel side stops at 2 (4000/4 = 1000), decoding about 2000
            // pixels, and sides under 2048 stay at 1.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_IMAGE_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap == null) {
                return "";
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            // Each call writes a new file named from the current time in the public Pictures
            // folder; the source file is left as is.
            File out = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            }
            return out.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // ---------- dialogs, sharing, ads ----------

    public static void showDialog(String title, Activity activity, Context context, String message) {
        // A dialog shown for a finishing activity would fail with a bad window token, so the call
        // is dropped instead.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void shareApp(Context context, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, "Share app via"));
    }

    /**
     * Shares a Firebase dynamic link whose deep link carries rid (a feed or user id) and type
     * ("FEED_DETAILS" or "PROFILE"), as HomeActivity reads them back.
     */
    public static void generateDeepLink(Activity activity, String id, String type) {
        String host = activity.getString(R.string.deep_link_host);
        // "" + id turns a null id into the text "null"; appendQueryParameter percent-encodes each
        // value.
        Uri deepLink = Uri.parse("https://" + host).buildUpon()
                .appendQueryParameter("requestID", "200")
                .appendQueryParameter("rid", "" + id)
                .appendQueryParameter("type", type)
                .build();
        // The whole deep link is encoded again so its own ?, & and = stay inside the single link
        // parameter, with apn set to this app's package.
        Uri link = Uri.parse("https://" + host + "/?link=" + Uri.encode(deepLink.toString()) + "&apn=" + activity.getPackageName());
        Log.v("CommonUtility", "deep link : " + link);
        shareApp(activity, "Hey! Please find the " + activity.getString(R.string.app_name) + " here...\n" + link);
    }

    /** Bottom sheet to choose between going live and posting a feed. */
    public static void openSelectAddOptionDialog(final Activity activity, final String from) {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.dialog_select_add_option);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Any click other than the go-live button opens AddFeedsActivity; the caller's
                // from value travels as the comeFrom extra.
                Intent intent = new Intent(activity, view.getId() == R.id.go_live_option_btn ? CreateLiveSessionActivity.class : AddFeedsActivity.class);
                intent.putExtra("comeFrom", from);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        };
        // findViewById on the dialog works only after setContentView above, and a layout missing
        // either id would throw here.
        dialog.findViewById(R.id.go_live_option_btn).setOnClickListener(listener);
        dialog.findViewById(R.id.add_feed_option_btn).setOnClickListener(listener);
        dialog.show();
    }

    public static void showingAdView(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Saves a feed's audio into the public Downloads folder and tells the user where. */
    public static class DownloadFile extends AsyncTask<Void, Void, String> {
        private final Activity activity;
        private final String url, clickAction, feedId;
        private final Context context;
        /**
         * Created in onPreExecute, which AsyncTask runs before onPostExecute, so it is set when
         * dismissed.
         */
        private ProgressDialog progressDialog;

        public DownloadFile(Activity activity, String url, String clickAction, String feedId, Context context) {
            this.activity = activity;
            this.url = url;
            this.clickAction = clickAction;
            this.feedId = feedId;
            this.context = context;
        }

        /**
         * An AsyncTask instance runs at most once, so a second call on the same object throws
         * IllegalStateException; offline, only a toast is shown.
         */
        public void executeNetworkCall() {
            if (Constant.isNetworkAvailable(context)) {
                execute();
            } else {
                Toast.makeText(context, "Internet connection is not available.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Downloading");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Log.v("DownloadFile", clickAction + " " + feedId + " : " + url);
            HttpURLConnection connection = null;
            try {
                // Only spaces are escaped; other characters go into the URL as given.
                connection = (HttpURLConnection) new URL(url.replaceAll(" ", "%20")).openConnection();
                // Any status other than 200 yields null and the failure toast; nothing is written.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                dir.mkdirs();
                // Named feedId_lastSegment, e.g. feedId 12 and a URL ending /a.mp3 gives 12_a.mp3;
                // downloading the same file again overwrites it.
                File file = new File(dir, feedId + "_" + url.substring(url.lastIndexOf('/') + 1));
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    FileUtils.copy(in, out);
                }
                return file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String path) {
            // The dialog is dismissed only while the activity is alive; the toast uses the
            // separate context and shows either way.
            if (progressDialog.isShowing() && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, path != null ? "Saved to " + path : "Download failed.", Toast.LENGTH_SHORT).show();
        }
    }
}
