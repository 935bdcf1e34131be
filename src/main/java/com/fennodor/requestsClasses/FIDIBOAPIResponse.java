/*
 * Reverses FIDIBOAPIRequest's format: splits off the 8-character key suffix, rebuilds the key,
 * decrypts the rest and parses it as JSON. Any failure leaves the JSON object null and sets the
 * error text. Otherwise a non-empty "error" field becomes the error. The getters return "" or 0
 * for missing keys.
 */
package com.fennodor.requestsClasses;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FIDIBOAPIResponse {
	private JSONObject jObject;
	private String method, error;

	public FIDIBOAPIResponse(String responseData) {
		jObject = null;
		try {
			// Input shorter than 8 characters makes substring throw; the generic catch handles it
			// and jObject stays null.
			String secondKey = responseData.substring(0, 8);
			String key = FIDIBOAPIRequest.EncryptionFirstKey + secondKey;
			String data = responseData.substring(8);
			String jsonStr = APIEncryption.decrypt(data, key);
			jObject = new JSONObject(jsonStr);
			Log.d("ResponseMain", jObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("response", "" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("response", "" + e.getMessage());
		}

		// The error stays null when decoding succeeds and "error" is absent or empty, because get
		// returns "" in both cases.
		if (jObject == null) {
			error = "Error decrypting data";
		} else if (get("error").length() > 0) {
			error = get("error");
		}
	}

	/**
	 * Returns "" for a missing key; callers need a non-null jObject, so getError should be checked
	 * first.
	 */
	public String get(String name) {
		String s = "";
		try {
			s = jObject.getString(name);
		} catch (JSONException e) {
		}
		return s;
	}

	public JSONObject getJsonObject() {
		return jObject;
	}

	/**
	 * Returns 0 when the key is missing or not numeric, so a real 0 can't be told apart from a
	 * missing value.
	 */
	public int getInt(String name){
		int i = 0;
		try {
			i = jObject.getInt(name);
		} catch (JSONException e) {
		}
		return i;
	}
	public String getJsonString() {
		return jObject.toString();
	}

	public String getError() {
		return error;
	}
}
