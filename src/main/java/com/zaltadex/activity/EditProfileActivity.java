/*
 * Lets a signed-in user edit their profile fields and picture. onCreate fills the form from values
 * stored through CommonUtility. Tapping the picture checks permissions and then offers a
 * camera-or-gallery chooser, whose result arrives in onActivityResult and sets picturePath. The
 * update button validates the fields and starts SendDataAsyncTask, which posts the fields, plus
 * the picture file when picturePath is non-empty, as one multipart request. On success the
 * returned details are written back to the stored values and the screen closes; a status of "4",
 * through the task or getSuccessResponce, wipes the stored session and restarts at LoginActivity.
 */
package com.zaltadex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.FileUtils;
import com.zaltadex.Utils.MultipartUtility;
import com.zaltadex.Utils.Permission;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.SuperActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class EditProfileActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Both fields are set to this in onCreate, so the anonymous listeners and the inner task can
     * reach the activity through them.
     */
    Activity activity;
    Context context;

    ImageView back_img;

    CircleImageView iv_profile_pic;

    EditText first_name_et;
    EditText last_name_et;
    EditText user_name_et;
    EditText dob_et;
    EditText email_et;
    EditText mobile_et;
    EditText tag_line_et;
    EditText description_et;

    Button update_btn;

    /**
     * These are requested together. onRequestPermissionsResult reads the grant results by index in
     * this order: write storage, read storage, camera.
     */
    private final String[] STORAGE_PERMS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
            .READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private final int INITIAL_REQUEST = 250;
    /**
     * Three permissions plus 250 gives 253. onRequestPermissionsResult never compares requestCode
     * against it, so the value only tags the request.
     */
    private final int STORAGE_REQUEST = STORAGE_PERMS.length + INITIAL_REQUEST;
    /**
     * Request codes for onActivityResult: 0 for a camera capture and 1 for a gallery pick. Any
     * other code, such as 1000 from the settings screen, is ignored there.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * Path of the chosen picture, shared between the image result handlers that set it and
     * doInBackground, which reads it. An empty value means no image part is added to the upload.
     */
    public String picturePath = "";

    HashMap<String, String> urlParameter;
    VollyApiActivity vollyApiActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        activity = this;
        context = this;

        // Order matters: setData writes into the views that init looks up, so init has to run
        // first.
        init();
        setData();
    }

    private void init() {
        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setOnClickListener(this);

        iv_profile_pic = (CircleImageView) findViewById(R.id.iv_profile_pic);
        first_name_et = (EditText) findViewById(R.id.first_name_et);
        last_name_et = (EditText) findViewById(R.id.last_name_et);
        user_name_et = (EditText) findViewById(R.id.user_name_et);
        dob_et = (EditText) findViewById(R.id.dob_et);
        email_et = (EditText) findViewById(R.id.email_et);
        mobile_et = (EditText) findViewById(R.id.mobile_et);
        tag_line_et = (EditText) findViewById(R.id.tag_line_et);
        description_et = (EditText) findViewById(R.id.description_et);

        update_btn = (Button) findViewById(R.id.update_btn);
        update_btn.setOnClickListener(this);
        iv_profile_pic.setOnClickListener(this);
    }

    /**
     * Copies each stored profile value into its field and loads the stored picture, so the form
     * opens showing the current profile.
     */
    private void setData() {
        first_name_et.setText(CommonUtility.getGlobalString(activity, "first_name"));
        last_name_et.setText(CommonUtility.getGlobalString(activity, "last_name"));
        user_name_et.setText(CommonUtility.getGlobalString(activity, "username"));

        // An empty stored dob leaves the field blank rather than passing "" to the converter.
        // Otherwise the stored yyyy-MM-dd text is shown in the MMM dd,yyyy pattern.
        if (!CommonUtility.getGlobalString(activity, "dob").equalsIgnoreCase("")) {
            dob_et.setText(CommonUtility.convertDateFormat(CommonUtility.getGlobalString(activity, "dob"), "yyyy-MM-dd", "MMM dd,yyyy"));
        }

        email_et.setText(CommonUtility.getGlobalString(activity, "email"));
        tag_line_et.setText(CommonUtility.getGlobalString(activity, "tagline"));
        description_et.setText(CommonUtility.getGlobalString(activity, "description"));
        mobile_et.setText(CommonUtility.getGlobalString(activity, "mobile"));

        // The stored value is a path relative to Constant.BASE_URL with spaces turned into %20, so
        // "pics/a b.jpg" loads from BASE_URL + "pics/a%20b.jpg". The default drawable shows while
        // the image loads and if it fails, and the image is resized to 800x800 and center-cropped.
        if (!CommonUtility.getGlobalString(activity, "profile_pic").equalsIgnoreCase("")) {
            Picasso.with(context)
                    .load(Constant.BASE_URL + CommonUtility.getGlobalString(activity,
                            "profile_pic").replaceAll(" ", "%20"))
                    .error(R.mipmap.pco_profile)
                    .placeholder(R.mipmap.pco_profile)
                    .resize(800, 800)
                    .centerCrop()
                    .into(iv_profile_pic);
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing that field's
     * toast and returning false. Username, date of birth and email are not checked. Each value is
     * trimmed first, so a field holding only spaces counts as empty.
     */
    private boolean validateFields() {
        String first_NAME = first_name_et.getText().toString().trim();
        String last_NAME = last_name_et.getText().toString().trim();
        String Mobile_num = mobile_et.getText().toString().trim();
        String Tagline = tag_line_et.getText().toString().trim();
        String Description = description_et.getText().toString().trim();


        if (first_NAME.length() != 0 && first_NAME != null && !first_NAME.equalsIgnoreCase("")) {
        } else {
            Toast.makeText(this, "Please enter first name.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (last_NAME.length() != 0 && last_NAME != null && !last_NAME.equalsIgnoreCase("")) {
        } else {
            Toast.makeText(this, "Please enter last name.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (Mobile_num.length() != 0 && Mobile_num != null && !Mobile_num.equalsIgnoreCase("")) {

        } else {
            Toast.makeText(this, "Please enter mobile number.", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Only a lower bound on length is enforced. "123456789" (9 characters) fails, while any
        // value of 10 or more characters passes; the characters are not checked to be digits.
        if (Mobile_num.length() >= 10) {
        } else {
            Toast.makeText(activity, "Mobile number must be 10 to 15 digits.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (Tagline.length() != 0 && Tagline != null && !Tagline.equalsIgnoreCase("")) {

        } else {
            Toast.makeText(this, "Please enter tag line.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (Description.length() != 0 && Description != null && !Description.equalsIgnoreCase("")) {

        } else {
            Toast.makeText(this, "Please enter description.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                Utils.hideKeyboard(this);
                finish();
                break;
            // Tapping the picture opens the chooser, possibly after a permission request. Its
            // result returns later through onActivityResult, not here.
            case R.id.iv_profile_pic:
                Utils.hideKeyboard(activity);

                // Before API 23 permissions are granted at install, so the chooser opens directly.
                // From 23 on it opens here only when all three permissions are held; otherwise it
                // opens from onRequestPermissionsResult once they are granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!canAccessCamera()) {
                        requestPermissions(STORAGE_PERMS, STORAGE_REQUEST);
                    } else {
                        selectImage();
                    }
                } else {
                    selectImage();
                }
                break;
            case R.id.update_btn:
                Utils.hideKeyboard(this);
                if (validateFields()) {
                    // A new task is built on each tap because an AsyncTask instance can execute
                    // only once. The task reads the form fields itself when it runs.
                    new SendDataAsyncTask(context).executeNetworkCall();
                }
                break;
        }
    }


    /**
     * Offers camera, gallery or cancel. Permission.checkPermission is called on every tap, and
     * when it returns false the camera and gallery choices do nothing.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result = Permission.checkPermission(activity);

                // Items are matched by their label text, so changing a label in the items array
                // also requires changing its comparison here.
                if (items[item].equals("Take Photo")) {
                    if (result) cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    if (result) galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser's result comes back with SELECT_FILE, which onActivityResult sends to
        // onSelectFromGalleryResult.
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    private void cameraIntent() {
        // No output URI is supplied, so the camera returns only a small bitmap in the "data"
        // extra. That bitmap is what onCaptureImageResult saves.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves picturePath and the preview as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }
    }

    /**
     * Compresses the returned bitmap to JPEG at quality 90 and writes it to the external storage
     * root as <current millis>.jpg. Then it resolves the file's path and shows the file as the
     * preview.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        picturePath = "" + destination;

        try {
            destination.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(destination)) {
                fo.write(bytes.toByteArray());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Clearing the path makes the check below show the toast and return, so no path to a
            // failed write is kept for upload.
            picturePath = "";
        } catch (IOException e) {
            e.printStackTrace();
            picturePath = "";
        }
        if (picturePath.equals("")) {
            Toast.makeText(activity, "The photo could not be saved.", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri selectedImageUri = Uri.fromFile(destination);
        // The path is resolved again from the file URI through CommonUtility.getPath, and that
        // result is the path both decoded here and later uploaded.
        picturePath = CommonUtility.getPath(activity, selectedImageUri);

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bm = BitmapFactory.decodeFile(picturePath, options);
        iv_profile_pic.setImageBitmap(bm);
    }

    /**
     * Resolves the picked content URI to a file path and swaps in the path from
     * CommonUtility.compressImage when it is non-empty and not the text "null". That file is
     * decoded for the preview. An exception is printed and leaves bm null, which clears the
     * preview, while picturePath keeps whatever was assigned before the failure. A null intent
     * also clears the preview and leaves picturePath unchanged.
     */
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        if (data != null) {
            try {
                picturePath = FileUtils.getPath(activity, data.getData());

                String value = CommonUtility.compressImage(picturePath);
                if (value != null && !value.equalsIgnoreCase("") && !value.equalsIgnoreCase("null")) {
                    picturePath = value;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                bm = BitmapFactory.decodeFile(picturePath, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        iv_profile_pic.setImageBitmap(bm);
    }

    /**
     * True only when all three entries of STORAGE_PERMS are granted.
     */
    private boolean canAccessCamera() {
        return (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission
                .CAMERA));
    }

    private boolean hasPermission(String perm) {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, perm));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Opens the chooser only when at least three results came back and the first three, in
        // STORAGE_PERMS order, are granted. requestCode is not checked, so any request reaching
        // here is treated this way.
        if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager
                .PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            selectImage();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When none of the three permissions wants a rationale, for example after the user
            // chose not to be asked again, the system dialog will not reappear. The snackbar then
            // offers the app's settings page and stays until the user acts on it.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(Manifest.permission
                    .READ_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "Enable all permissions in settings to allow application" +
                        " " +
                        "access.", Snackbar.LENGTH_INDEFINITE).setAction("SETTINGS", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        // Code 1000 matches neither image request, so its result is ignored in
                        // onActivityResult.
                        startActivityForResult(intent, 1000);
                    }
                });
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(3);
                snackbar.show();
            }
        }

    }

    /**
     * Handles replies from requests made through SuperActivity. Only request code 7 is acted on:
     * status "1" does nothing, "4" clears the session and goes to login, and any other status
     * shows msg. A reply without a "data" object makes data_jobj null, and the resulting exception
     * is caught and printed.
     */
    @Override
    public void getSuccessResponce(JSONObject jsonObject, int requestcode) {
        try {
            showLog("JSONObject : " + jsonObject);
            JSONObject data_jobj = jsonObject.optJSONObject("data");
            String msg = data_jobj.optString("msg");

            if (requestcode == 7) {

                if (data_jobj.optString("status").equalsIgnoreCase("1")) {

                } else if (data_jobj.optString("status").equalsIgnoreCase("4")) {
                    showToast(msg);
                    CommonUtility.setGlobalString(context, "user_id", "");
                    CommonUtility.clear(context);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot
                    // return to this screen after the session is cleared.
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    showToast("" + msg);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getErrorResponce(String error, int requestcode) {

    }

    @Override
    public void getFinalLogger(JSONObject jsonObject, int requestcode) {

    }

    /**
     * Uploads the form off the main thread. The outcome is handled in onPostExecute, on the main
     * thread, while a non-cancelable progress dialog covers the screen.
     */
    class SendDataAsyncTask extends AsyncTask<Void, Void, Void> {
        private String reply = "";
        private ProgressDialog progressDialog;

        /**
         * The argument is not stored; the task uses the activity's own context field.
         */
        public SendDataAsyncTask(Context context) {

        }

        /**
         * Starts the task only when Constant.isNetworkAvailable reports a connection. Otherwise a
         * toast is shown and neither the dialog nor the request is made.
         */
        public void executeNetworkCall() {

            if (Constant.isNetworkAvailable(context)) {
                this.execute();
            } else {
                Toast.makeText(context, "Internet connection is not available.", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Loading");
            // The dialog cannot be cancelled, so it blocks input until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String charset = "UTF-8";
                MultipartUtility multipartUtility = new MultipartUtility(Constant.BASE_URL + "App/profile_update", charset, context);

                multipartUtility.addFormField("user_id", CommonUtility.getGlobalString(context, "user_id"));
                multipartUtility.addFormField("mobile_auth_token", CommonUtility.getGlobalString(context, "mobile_auth_token"));
                multipartUtility.addFormField("first_name", "" + first_name_et.getText().toString().trim());
                multipartUtility.addFormField("last_name", "" + last_name_et.getText().toString().trim());
                multipartUtility.addFormField("username", "" + user_name_et.getText().toString().trim());
                // The date is sent as the field shows it. After setData that is the MMM dd,yyyy
                // display pattern, not the stored yyyy-MM-dd form.
                multipartUtility.addFormField("date_of_birth", "" + dob_et.getText().toString().trim());
                multipartUtility.addFormField("email", "" + email_et.getText().toString().trim());
                // The same trimmed number is sent under three field names: mobile, mobile_number
                // and phone_number.
                multipartUtility.addFormField("mobile", "" + mobile_et.getText().toString().trim());
                multipartUtility.addFormField("mobile_number", "" + mobile_et.getText().toString().trim());
                multipartUtility.addFormField("phone_number", "" + mobile_et.getText().toString().trim());
                multipartUtility.addFormField("tagline", "" + tag_line_et.getText().toString().trim());
                multipartUtility.addFormField("description", "" + description_et.getText().toString().trim());
                if (picturePath != null && !picturePath.equalsIgnoreCase("")) {
                    multipartUtility.addFilePart("image", picturePath);
                }
                // finish returns the response body. If any step throws, reply stays "", which
                // onPostExecute cannot parse and so reports with the failure toast.
                reply = multipartUtility.finish();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog is dismissed before parsing, so it closes whatever the outcome.
            progressDialog.dismiss();

            if (reply != null) {
                showLog("reply : " + reply);
                try {

                    JSONObject main_jobj = new JSONObject(reply);
                    JSONObject data_jobj = main_jobj.optJSONObject("data");
                    String msg = "" + data_jobj.optString("msg");

                    // On status "1" the returned details replace the stored values that setData
                    // reads, and the screen closes. Status "4" logs out as in getSuccessResponce.
                    // Any other status shows msg and keeps the form open.
                    if (data_jobj.optString("status").equalsIgnoreCase("1")) {
                        // getJSONObject throws when "details" is absent, so a status "1" reply
                        // without it ends in the catch with the failure toast, and nothing is
                        // stored.
                        JSONObject details_object = data_jobj.getJSONObject("details");

                        showToast(msg);

                        CommonUtility.setGlobalString(activity, "mobile", details_object.optString("mobile"));
                        CommonUtility.setGlobalString(activity, "first_name", details_object.optString("first_name"));
                        CommonUtility.setGlobalString(activity, "last_name", details_object.optString("last_name"));
                        CommonUtility.setGlobalString(activity, "dob", details_object.optString("dob"));
                        CommonUtility.setGlobalString(activity, "badge_count", details_object.optString("badge_count"));
                        CommonUtility.setGlobalString(activity, "unread_notification", details_object.optString("unread_notification"));
                        CommonUtility.setGlobalString(activity, "fullname", details_object.optString("fullname"));
                        CommonUtility.setGlobalString(activity, "tagline", details_object.optString("tagline"));
                        CommonUtility.setGlobalString(activity, "profile_pic", "" + details_object.optString("profile_pic"));
                        CommonUtility.setGlobalString(activity, "description", details_object.optString("description"));
                        CommonUtility.setGlobalString(activity, "total_subscribed", details_object.optString("total_subscribed"));
                        CommonUtility.setGlobalString(activity, "total_likes", details_object.optString("total_likes"));
                        CommonUtility.setGlobalString(activity, "unread_notification", details_object.optString("unread_notification"));

                        finish();
                    } else if (data_jobj.optString("status").equalsIgnoreCase("4")) {
                        showToast(msg);
                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Your profile could not be updated.");
                }

            }
        }
    }

}
