package com.soldaria;

import android.app.Application;
import android.util.Log;

import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.SuperInterfaceListener;
import com.fennodor.reader.BuildConfig;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.liulishuo.filedownloader.FileDownloader;
import com.model.StaticStringClass;
import com.parse.Parse;
import com.selbenor.LoginDialog;

import org.json.JSONObject;

/**
 * Runs before any screen, widget or push receiver: loads the fonts, sets how an expired session
 * is renewed and what follows a login, and sets up Parse (push) and FileDownloader (app update).
 */
public class StoreApplication extends Application {

    private boolean renewing;

    @Override
    public void onCreate() {
        super.onCreate();
        MainActivity.loadFonts(this);

        // The session is renewed by logging in again with it (as a guest when nobody is logged
        // in), which makes the same session valid again, so the failed request can be resent.
        GeneralJSONReader.sessionRenew = new GeneralJSONReader.SessionExpiryRetryCallback() {
            @Override
            public void ReadNewSession(final GeneralJSONReader.ReadingSessionEvent handler) {
                if (renewing) {
                    handler.ReadingSessionFinished();
                    return;
                }
                renewing = true;
                try {
                    // with the user's username and password when logged in
                    FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(StoreApplication.this, StaticStringClass.LOGIN_USER, true);
                    GeneralJSONReader reader = new GeneralJSONReader(StoreApplication.this,
                            ConfigClass.getURLFromRequest(req), "nokey", "nocache", false);
                    reader.isEncrypted = true;
                    reader.superInterfaceListener = new SuperInterfaceListener() {
                        @Override
                        public void onSuccessJSONObject(JSONObject jsonObject) {
                            renewing = false;
                            handler.ReadingSessionFinished();
                        }

                        @Override
                        public void onError() {
                            renewing = false;
                            handler.ReadingSessionFinished();
                        }
                    };
                    reader.readDataFromWeb(false, false);
                } catch (Exception e) {
                    renewing = false;
                    handler.ReadingSessionFinished();
                }
            }
        };

        // After any login (LoginDialog has set shouldSync), a running MainActivity syncs the
        // library now; otherwise MainActivity syncs when it starts.
        LoginDialog.loginInterface = new LoginDialog.UserIsLogin() {
            @Override
            public void userIsLogin() {
                if (MainActivity.running != null)
                    MainActivity.running.syncBooks();
            }
        };

        try {
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(BuildConfig.APPLICATION_ID)
                    .server(ConfigClass.getServer() + "parse/")
                    .build());
        } catch (Exception e) {
            // Already set up by an earlier start in this process; push calls may fail quietly.
            Log.w("fennodor", "Parse: " + e.getMessage());
        }
        FileDownloader.setup(this);
    }
}
