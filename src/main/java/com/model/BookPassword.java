/*
 * Builds a 16-character key tied to the device from its brand and Android ID, and uses it with
 * APIEncryption to encrypt and decrypt book passwords.
 */
package com.model;

import android.content.Context;
import android.provider.Settings;

import com.fennodor.requestsClasses.APIEncryption;
import com.dorririx.ConfigClass;

public class BookPassword {
    Context context;

    public BookPassword(Context ctx) {
        context = ctx;
    }

    public BookPassword() {
    }

    public String getNewKey(Context ctx) {
        String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String brand = ConfigClass.getDeviceBrand(ctx);
        // Only the brand's length is used, as decimal digits in front of the ID. For example,
        // brand length 7 and ID abc123 give 7abc123, which is then padded to 16 characters from a
        // fixed filler.
        String p = brand.length() + android_id;
        if (p.length() > 16)
            p = p.substring(0, 16);
        p.length();
        if (p.length() < 16) {
            int k = 16 - p.length();
            String other = "Acda123Sqeuhjop1";
            p += other.substring(0, k);
        }
        return p;
    }

    String encryptPassword(String p, String key) {
        return APIEncryption.encrypt(p, key);
    }

    public String decriptPassword(String p) {
        // Null, empty or the literal text null give an empty string without decrypting. Otherwise
        // the key is derived from the context passed at construction.
        return (p == null || p.equals("") || p.equals("null")) ? "" : APIEncryption.decrypt(p, getNewKey(context));
    }


}
