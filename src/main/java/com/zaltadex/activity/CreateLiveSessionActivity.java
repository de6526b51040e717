/*
 * Lets the user set up a live session: a broadcast title, a category picked from a bottom sheet, a
 * subtitle and an optional picture, sent as one multipart form. On create the screen asks the
 * server for the category list through VollyApiActivity; getSuccessResponce appends it to
 * categoryListModels, which openReasonPopup shows and itemClick reads back by position to set
 * category_id. The camera or gallery handlers store the picture's file path in picturePath, which
 * the upload task reads later. The upload only starts after validateFields passes, and on success
 * it copies the returned session details into static Constant fields before opening
 * LiveSpeakerActivity. Both response handlers treat status "4" by clearing stored user data and
 * restarting at the login screen in a fresh task.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.zaltadex.Adapter.CategoryListAdapter;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.Bean.CategoryListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.FileUtils;
import com.zaltadex.Utils.MultipartUtility;
import com.zaltadex.Utils.Permission;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.SuperActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every clickable view on the screen is routed through the single onClick below, and category rows
 * report picks back through RecyclerInterface.itemClick.
 */
public class CreateLiveSessionActivity extends SuperActivity implements View.OnClickListener, RecyclerInterface {

    Activity activity;
    ImageView back_img,notication_img, golive_img, profile_img;
    CardView image_card;
    TextView home_tv, go_live_tv, profile_tv;
    EditText b_title_et, category_et, sub_title_et;
    Button go_live_btn;
    Context context;

    /**
     * Stays empty until a category row is picked in itemClick; validateFields blocks submission
     * while it is empty, and its value is sent as the category_id form field.
     */
    String category_id = "";

    /**
     * All three are requested in one call, and onRequestPermissionsResult reads the grant results
     * by position 0, 1 and 2, so this order must match that check.
     */
    private final String[] STORAGE_PERMS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private final int INITIAL_REQUEST = 250;
    private final int STORAGE_REQUEST = 253;

    /**
     * Parameters for the category list request, filled in apiCall from the stored user_id and
     * mobile_auth_token.
     */
    HashMap<String, String> urlParameter;

    VollyApiActivity vollyApiActivity;

    /**
     * The bottom sheet currently showing categories, kept so itemClick can dismiss it after a
     * pick.
     */
    BottomSheetDialog dialog;
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private int REQUEST_CAMERA = 0;
    private int SELECT_FILE = 1;

    /**
     * File path of the picture to upload. An empty value means no image part is sent. The camera
     * and gallery handlers write it and doInBackground reads it.
     */
    public String picturePath = "";
    private CategoryListAdapter categoryListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_live_session);

        activity = this;

        init();

        // Categories are requested only once, here. If the popup is opened before the reply
        // arrives, it shows whatever the list holds at that moment.
        apiCall();
    }


    private void init() {

        back_img = findViewById(R.id.back_img);
        notication_img  = findViewById(R.id.notication_img);

        golive_img = findViewById(R.id.golive_img);
        home_tv = findViewById(R.id.home_tv);
        go_live_tv = findViewById(R.id.go_live_tv);
        profile_tv = findViewById(R.id.profile_tv);

        back_img.setOnClickListener(this);
        notication_img.setOnClickListener(this);

        golive_img.setOnClickListener(this);
        home_tv.setOnClickListener(this);
        go_live_tv.setOnClickListener(this);
        profile_tv.setOnClickListener(this);

        // The upload task and the login redirects use this field as their Context.
        context = this;

        // Marks the go-live tab as current with teal text; the home and profile tabs stay gray
        // with black icons.
        home_tv.setTextColor(ContextCompat.getColor(this, R.color.gray));
        home_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.nav_home_black, 0, 0);
        go_live_tv.setTextColor(ContextCompat.getColor(this, R.color.teal));
        profile_tv.setTextColor(ContextCompat.getColor(this, R.color.gray));
        profile_tv.setCompoundDrawablesWithIntrinsicBounds(0,
                R.mipmap.nav_profile_black, 0, 0);



        image_card = findViewById(R.id.image_card);
        profile_img = findViewById(R.id.profile_img);
        b_title_et = findViewById(R.id.b_title_et);
        category_et = findViewById(R.id.category_et);
        sub_title_et = findViewById(R.id.sub_title_et);
        go_live_btn = findViewById(R.id.go_live_btn);

        go_live_btn.setOnClickListener(this);
        image_card.setOnClickListener(this);
        profile_img.setOnClickListener(this);
        category_et.setOnClickListener(this);
    }

    /**
     * Checks the title, then the category, then the subtitle. The first one that fails shows its
     * toast and returns false, so only one message appears per tap. The texts are trimmed, so a
     * title of "  " becomes "" and triggers "Please enter broadcast title.".
     */
    private boolean validateFields() {
        String title = b_title_et.getText().toString().trim();
        String subtitle = sub_title_et.getText().toString().trim();

        if (title.length() == 0 || title == null || title.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter broadcast title.", Toast.LENGTH_SHORT).show();
            return false;

        } else if (category_id.length() == 0 || category_id == null || category_id.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please select category.", Toast.LENGTH_SHORT).show();
            return false;

        }else if (subtitle.length() == 0 || subtitle == null || subtitle.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter sub title/tag.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    /**
     * Creating VollyApiActivity sends the request. The reply reaches getSuccessResponce with
     * urlCode 7, which is how that handler recognises it.
     */
    private void apiCall()
    {
        urlParameter = new HashMap<>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));

        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(this, this, urlParameter, "category_list", 7);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                Utils.hideKeyboard(this);
                finish();
                break;

            case R.id.notication_img:
                Utils.hideKeyboard(activity);
                Intent notificationScreen = new Intent(activity, NotificationActivity.class);
                startActivity(notificationScreen);
                overridePendingTransition(0, 0);
                break;

            // Already on the go-live screen, so this tab and go_live_tv only hide the keyboard.
            case R.id.golive_img:
                Utils.hideKeyboard(activity);
                break;

            case R.id.home_tv:
                Utils.hideKeyboard(activity);
                finish();
                break;

            case R.id.go_live_tv:
                Utils.hideKeyboard(activity);
                break;

            // Finishing after starting the profile screen means back from the profile does not
            // return here.
            case R.id.profile_tv:
                Utils.hideKeyboard(activity);
                Intent my_profile = new Intent(activity, MyProfileActivity.class);
                startActivity(my_profile);
                overridePendingTransition(0, 0);
                finish();
                break;

            // The network call starts only when every field passes validateFields.
            case R.id.go_live_btn:
                Utils.hideKeyboard(this);

                if (validateFields()) {
                    new SendDataAsyncTask(context).executeNetworkCall();
                }
                break;

            case R.id.category_et:
                Utils.hideKeyboard(activity);
                openReasonPopup();
                break;

            // image_card and profile_img take the same path. On API 23 and later, if any of the
            // three permissions is missing, all are requested and the picker opens from
            // onRequestPermissionsResult. Older versions grant permissions at install, so the
            // picker opens at once.
            case R.id.image_card:
                Utils.hideKeyboard(activity);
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

            case R.id.profile_img:
                Utils.hideKeyboard(activity);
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

            default:
                break;
        }

    }
    /**
     * The tapped row is found by comparing label text, so any change to a label must also change
     * its comparison below. Permission.checkPermission gates both launches; when it returns false,
     * the tap starts nothing here.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result = Permission.checkPermission(activity);

                if (items[item].equals("Take Photo")) {
                    if (result)
                        cameraIntent();

                } else if (items[item].equals("Choose from Library")) {
                    if (result)
                        galleryIntent();

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Asks for any image type through a chooser; the result comes back under SELECT_FILE.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"),
                SELECT_FILE);
    }

    /**
     * No output file is passed, so the result carries only what the camera puts in its extras,
     * handled under REQUEST_CAMERA.
     */
    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Results other than RESULT_OK are ignored, which leaves the previous picturePath and preview
     * in place, and request codes other than the two pickers fall through.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            }
        }
    }

    /**
     * Without an output URI the camera returns only a small thumbnail in the "data" extra. It is
     * saved as a JPEG at quality 90 in the external storage root, named by the current millis,
     * e.g. "1700000000000.jpg". If it cannot be saved, the picture is dropped and the user told.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = null;

        Bundle extras = data.getExtras();
        thumbnail = (Bitmap) extras.get("data");

        // The JPEG is built in memory first so it can be written to the file in one call.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File file = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");

        // Set before the write so the catch blocks can reset it to empty; the check below uses
        // empty as the failure signal.
        picturePath = "" + file;

        FileOutputStream fo;

        try {
            file.createNewFile();
            fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            picturePath = "";
        } catch (IOException e) {
            e.printStackTrace();
            picturePath = "";
        }
        if (picturePath.equals("")) {
            profile_img.setImageResource(R.mipmap.defalt_banner_img_square);
            Toast.makeText(activity, "The photo could not be saved.", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri photoURI = Uri.fromFile(file);

        // The saved file's URI is resolved back to a path through CommonUtility.getPath, and that
        // path is decoded for the preview and used for the upload.
        picturePath = CommonUtility.getPath(activity, photoURI);
        Bitmap myBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        myBitmap = BitmapFactory.decodeFile(picturePath, options);

        profile_img.setImageBitmap(myBitmap);


    }

    /**
     * The content URI is turned into a file path with FileUtils.getPath and then passed to
     * CommonUtility.compressImage. The compressed path replaces it only if it is non-null,
     * non-empty and not the text "null". If anything throws, bm stays null and the preview is
     * cleared, while picturePath keeps whatever was set before the exception.
     */
    private void onSelectFromGalleryResult(Intent data) {

        Bitmap bm = null;
        if (data != null) {
            try {
                Uri uri = data.getData();

                picturePath = FileUtils.getPath(activity, uri);
                String compressedPath = CommonUtility.compressImage(picturePath);

                if (compressedPath != null && !compressedPath.equalsIgnoreCase("") && !compressedPath.equalsIgnoreCase("null")) {
                    picturePath = compressedPath;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();

                bm = BitmapFactory.decodeFile(picturePath, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        profile_img.setImageBitmap(bm);

    }

    /******
     * Run time permission
     ******/
    private boolean canAccessCamera() {
        // True only when all three are granted; if one is missing, the caller requests all of them
        // again.
        return (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && hasPermission(Manifest.permission.CAMERA));
    }

    private boolean hasPermission(String perm) {
        return (ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED);
    }

    /*** Handle permission result *****/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Success needs at least three results, all granted, in STORAGE_PERMS order. The request
        // code is not checked, so any permission result this activity receives is judged the same
        // way.
        if (grantResults.length > 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                && (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            selectImage();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // After a denial, the snackbar appears only when the system would show a rationale
                // for none of the three, as happens after "don't ask again". Otherwise the denial
                // passes silently and the next tap asks again.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                    // Stays until the user acts; its action opens this app's details page in
                    // system settings.
                    Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "Enable all permissions in settings to allow application access.", Snackbar.LENGTH_INDEFINITE)

                            .setAction("SETTINGS", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 1000);
                                }
                            });

                    View snackbar_view = snackbar.getView();
                    TextView textView = (TextView) snackbar_view.findViewById(R.id.snackbar_text);
                    // Lets the long message wrap over up to three lines.
                    textView.setMaxLines(3);
                    snackbar.show();
                }
            }
        }
    }

    @Override
    public void getSuccessResponce(JSONObject jsonObject, int urlCode) {

        // Everything is inside the try, so a missing "data" object or any parse error is printed
        // and otherwise ignored.
        try {
            showLog("JSONObject : " + jsonObject);
            JSONObject mainJsonObject = jsonObject.optJSONObject("data");
            String msg = mainJsonObject.optString("msg");

            if (urlCode == 7) {

                if (mainJsonObject.optString("status").equalsIgnoreCase("1")) {

                    // Each entry becomes a CategoryListModel. Its values are joined to "", so a
                    // missing id or name becomes the text "null".
                    JSONArray mainArray = mainJsonObject.getJSONArray("detail");
                    for (int i = 0; i < mainArray.length(); i++) {
                        CategoryListModel categoryListModel = new CategoryListModel();
                        categoryListModel.setId("" + mainArray.getJSONObject(i).opt("id"));
                        categoryListModel.setName("" + mainArray.getJSONObject(i).opt("name"));

                        // Entries are appended to the existing list. This handler is the only
                        // place that fills it.
                        categoryListModels.add(categoryListModel);

                    }

                } else if (mainJsonObject.optString("status").equalsIgnoreCase("4")) {
                    showToast(msg);

                    CommonUtility.setGlobalString(context, "user_id", "");
                    CommonUtility.clear(context);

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
    public void getErrorResponce(String error, int urlCode) {

    }

    @Override
    public void getFinalLogger(JSONObject jsonObject, int urlCode) {

    }


    /**
     * Reads the activity's fields directly (category_id, picturePath, the title and subtitle
     * boxes) at the moment it runs, not when it is created.
     */
    class SendDataAsyncTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        /**
         * Stays empty if the request throws. Parsing an empty reply then fails inside the catch,
         * which tells the user the session could not be created.
         */
        private String reply = "";

        public SendDataAsyncTask(Context context) {
        }

        /**
         * Without a network connection only a toast is shown and the task never starts, so no
         * progress dialog appears. An AsyncTask can execute only once, so each tap creates a new
         * instance.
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
            // Not cancelable, so it blocks further taps until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Posts to BASE_URL + "App/add_genre" in UTF-8. The image part is added only when
                // picturePath is non-empty, and finish() sends the form and returns the reply
                // body.
                MultipartUtility multipart = new MultipartUtility(Constant.BASE_URL + "App/add_genre", "UTF-8", context);
                multipart.addFormField("user_id", CommonUtility.getGlobalString(context, "user_id"));
                multipart.addFormField("mobile_auth_token", CommonUtility.getGlobalString(context, "mobile_auth_token"));
                multipart.addFormField("category_id", category_id);
                multipart.addFormField("title", "" + b_title_et.getText().toString().trim());
                multipart.addFormField("subtitle", "" + sub_title_et.getText().toString().trim());

                if (picturePath != null && !picturePath.equalsIgnoreCase("")) {

                    multipart.addFilePart("image", picturePath);
                }

                reply = multipart.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (reply != null) {

                showLog("reply : " + reply);
                try {
                    // Expects the reply to be shaped as {"data":{"status","msg","details":{...}}}.
                    // The detail values are copied into static Constant fields before
                    // LiveSpeakerActivity starts, so they are already set when that screen is
                    // created. gener_id and id both take detail "id", and room_id takes
                    // "unique_id".
                    JSONObject resultobject = new JSONObject(reply);
                    resultobject = resultobject.optJSONObject("data");
                    String msg = "" + resultobject.optString("msg");
                    if (resultobject.optString("status").equalsIgnoreCase("1")) {
                        showToast(msg);

                            JSONObject detail = resultobject.getJSONObject("details");

                            Constant.gener_id = CommonUtility.checkString("" + detail.opt("id"));
                            Constant.id = CommonUtility.checkString("" + detail.opt("id"));
                            Constant.room_id = CommonUtility.checkString("" + detail.opt("unique_id"));
                            Constant.image = CommonUtility.checkString("" + detail.opt("image"));
                            Constant.title = CommonUtility.checkString("" + detail.opt("title"));
                            Constant.subtitle = CommonUtility.checkString("" + detail.opt("subtitle"));
                            Constant.category_name = CommonUtility.checkString("" + detail.opt("category_name"));

                            try {
                                // A like count that does not parse, such as "null", is stored as
                                // 0.
                                Constant.total_likes = Integer.parseInt(CommonUtility.checkString("" + detail.opt("total_likes")));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Constant.total_likes = 0;
                            }


                        Intent go_live_screen = new Intent(activity, LiveSpeakerActivity.class);
                        startActivity(go_live_screen);
                        overridePendingTransition(0, 0);
                        finish();

                    } else if (resultobject.optString("status").equalsIgnoreCase("4")) {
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
                    showToast("Your live session could not be created.");
                }
            }
        }
    }


    /**
     * Builds a new bottom sheet and adapter over the shared category list on each tap. It is not
     * cancelable, so it closes only through the cross or a category pick.
     */
    public void openReasonPopup() {
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.popup_category_list);

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        categoryListAdapter = new CategoryListAdapter(activity, categoryListModels, this);
        recyclerView.setAdapter(categoryListAdapter);


        ImageView ib_cross = (ImageView) dialog.findViewById(R.id.ib_cross);
        ib_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // if the cross is clicked, close the dialog
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();

        // Clearing these flags lets the sheet's window take focus and keyboard input.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The width and height are applied after show() so they change the attributes of the
        // window that is already showing.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Filled by getSuccessResponce and read by position, both by the adapter and by itemClick.
     */
    ArrayList<CategoryListModel> categoryListModels = new ArrayList<>();

    /**
     * Only the "cat_click" action is handled. pos indexes categoryListModels, and the row's name
     * fills the text box while its id becomes category_id.
     */
    @Override
    public void itemClick(int pos, String action) {
        if (action.equalsIgnoreCase("cat_click")) {
            category_et.setText("" + categoryListModels.get(pos).getName());
            category_id = "" + categoryListModels.get(pos).getId();
            if (dialog != null)
                dialog.dismiss();
        }

    }
}
