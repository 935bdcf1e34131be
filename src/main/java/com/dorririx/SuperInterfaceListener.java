/*
 * Receives a request's outcome: a parsed JSON object on success, otherwise onError.
 */
package com.dorririx;

import org.json.JSONObject;

public interface SuperInterfaceListener {
    public void onSuccessJSONObject(JSONObject result);

    public void onError();
}
