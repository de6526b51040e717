package com.zaltadex.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

/**
 * App-wide settings and the values screens hand to each other through static fields.
 */
public class Constant {

    /** The backend's address; MyApplication sets it from R.string.server_url. */
    public static String BASE_URL = "http://127.0.0.1:8085/";
    /** The socket.io test screen's server; same default as R.string.socket_url. */
    public static String SOCKET_URL = "http://127.0.0.1:3100";

    /** Page size of the paged lists. */
    public static int lazyLoadingLimit = 10;

    // Live session handed from the lists or CreateLiveSessionActivity to the live screens.
    public static String gener_id = "", id = "", gener_user_id = "", gener_user_name = "", room_id = "";
    public static String title = "", subtitle = "", category_name = "", image = "", createdTime = "";
    public static String poadcaster_i_subscribe = "", poadcaster_i_liked = "";
    public static int total_likes = 0;

    // The listener allowed to speak; an empty allowed_user_id means no such user.
    public static String allowed_user_id = "", allowed_user_name = "", allowed_user_tagline = "", allowed_user_image = "";

    // Feed handed to the details, preview and edit screens.
    public static String feedId = "", feedTitle = "", audioLocation = "", audioDuration = "", audioThumbnail = "";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean emailValidator(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
