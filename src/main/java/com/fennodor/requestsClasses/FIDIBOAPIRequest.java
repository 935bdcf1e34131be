/*
 * Builds a JSON request whose first parameter is "method", then returns it either as plain JSON or
 * encrypted. For encryption, randomKey makes an 8-character suffix that is appended to
 * EncryptionFirstKey to form the key for APIEncryption.encrypt. The suffix is sent in clear ahead
 * of the ciphertext, so FIDIBOAPIResponse can read it back and rebuild the same key.
 */
package com.fennodor.requestsClasses;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FIDIBOAPIRequest {

	public String method;
	private JSONObject jObject = new JSONObject();

	/**
	 * Shared key prefix; FIDIBOAPIResponse reads it too, so both classes build keys the same way.
	 */
	public static final String EncryptionFirstKey = "CHANGEME";

	public FIDIBOAPIRequest(String methodName) throws JSONException {
		method = methodName;
		addParam("method", methodName);
	}

	/**
	 * Returns this so calls can be chained; putting an existing name again replaces its earlier
	 * value.
	 */
	public FIDIBOAPIRequest addParam(String name, Object value)
			throws JSONException {
		jObject.put(name, value);
		return this;
	}

	public String getJsonString() {
		return jObject.toString();
	}

	/**
	 * Draws 8 characters from a 70-character alphabet; the response side reads exactly the first 8
	 * characters back, so this length must stay in step with it.
	 */
	private String randomKey() {
		char[] chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@#$%^&*"
				.toCharArray();
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		for (int i = 0; i < 8; i++) {
			char c = chars[random.nextInt(chars.length)];
			sb.append(c);
		}
		return sb.toString();
	}

	@SuppressWarnings("unused")
	private String mergeKeys(String key1, String key2) {
		String keyB = new StringBuilder(key2).reverse().toString();
		return key1.substring(0, 4) + keyB.substring(0, 4)
				+ key1.substring(4, 8) + keyB.substring(4, 8);

	}

	/**
	 * Output is the 8-character random suffix followed directly by the ciphertext, for example
	 * "aB3$xY9z" + encrypted JSON.
	 */
	public String getEncryptedData() throws Exception {
		String jsonStr = jObject.toString();

		String secondKey = randomKey();
		String key = EncryptionFirstKey + secondKey;

		return secondKey + APIEncryption.encrypt(jsonStr, key);
	}

}
