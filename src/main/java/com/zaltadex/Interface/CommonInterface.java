/*
 * Callback interface that receives a final JSON response object for logging.
 */
package com.zaltadex.Interface;

import org.json.JSONObject;

public interface CommonInterface {
    void getFinalLogger(JSONObject response);
}
