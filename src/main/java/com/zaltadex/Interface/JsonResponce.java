/*
 * Callback pair delivering either a JSON success object or an error message, each with a request
 * code.
 */
package com.zaltadex.Interface;

import org.json.JSONObject;

public interface JsonResponce {
    void getSuccessResponce(JSONObject object, int REQCODE);
    void getErrorResponce(String msg, int REQCODE);
}
