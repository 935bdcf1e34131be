/*
 * Checks the API message format in both directions. A request URL is decoded and decrypted the way
 * the server reads it, and replies built like the server's are read by FIDIBOAPIResponse. Each
 * message starts with an 8-character key; EncryptionFirstKey followed by that key decrypts the
 * rest. The last test feeds GeneralJSONReader unencrypted bodies that hold no object under its
 * key.
 */
package com.fennodor.requestsClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.soldaria.AccountRun;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private static String reply(String json) {
        // Any 8 characters; the reply carries them in clear in front of the ciphertext.
        String secondKey = "aB3$eF7&";
        return secondKey + APIEncryption.encrypt(json, FIDIBOAPIRequest.EncryptionFirstKey + secondKey);
    }

    @Test
    public void requestIsReadBackTheWayTheServerReadsIt() throws Exception {
        // The query mixes Persian text with +, &, = and ?, which would corrupt the URL if the data
        // were not encoded.
        FIDIBOAPIRequest request = new FIDIBOAPIRequest("books.search").addParam("query", "کتاب 1+1&=?");
        String url = ConfigClass.getURLFromRequest(request);

        // 9 is the length of "api?data=", so the substring is the encoded data parameter.
        String data = URLDecoder.decode(url.substring(url.indexOf("api?data=") + 9), "UTF-8");
        String key = FIDIBOAPIRequest.EncryptionFirstKey + data.substring(0, 8);
        JSONObject json = new JSONObject(APIEncryption.decrypt(data.substring(8), key));
        assertEquals("books.search", json.getString("method"));
        assertEquals("کتاب 1+1&=?", json.getString("query"));
    }

    @Test
    public void replyIsReadByResponse() {
        FIDIBOAPIResponse response = new FIDIBOAPIResponse(reply("{\"output\":{\"result\":true},\"message\":\"ok\",\"count\":7}"));
        assertNull(response.getError());
        assertEquals("ok", response.get("message"));
        assertEquals(7, response.getInt("count"));
        // A missing key reads as an empty string, not null.
        assertEquals("", response.get("missing"));
    }

    @Test
    public void serverErrorAndUnreadableReplyAreErrors() {
        assertEquals("session expired", new FIDIBOAPIResponse(reply("{\"error\":\"session expired\"}")).getError());
        // The 8-character prefix is fine, but the rest is not ciphertext, so decryption fails.
        assertEquals("Error decrypting data", new FIDIBOAPIResponse("aB3$eF7&not encrypted\n").getError());
        // The same ciphertext under a different prefix is decrypted with the wrong key.
        String other = "zzzzzzzz" + reply("{\"output\":{}}").substring(8);
        assertEquals("Error decrypting data", new FIDIBOAPIResponse(other).getError());
    }

    @Test
    public void plainReplyWithoutAnObjectUnderItsKeyIsAnError() {
        // An HTML page, a string under result and an array under result: none of them has an
        // object under the key.
        for (String body : new String[]{"<html>busy</html>", "{\"result\":\"busy\"}", "{\"result\":[1,2]}"}) {
            AccountRun.Reply reply = new AccountRun.Reply();
            GeneralJSONReader reader = new GeneralJSONReader(RuntimeEnvironment.getApplication(), "http://127.0.0.1/", "result", "nocache", false);
            reader.superInterfaceListener = reply;
            reader.outOnSuccess(body);
            assertTrue(body, reply.error);
        }
    }
}
