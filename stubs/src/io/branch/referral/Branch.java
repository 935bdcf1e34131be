// Stand-in for the Branch deep-linking SDK (an outside link service, not rebuilt): usable
// before any setup; it only logs what the app tells it.
package io.branch.referral;

import android.util.Log;

public class Branch {

    private static final String TAG = "Branch";
    private static Branch instance;

    /** Callback of a link request; called with either the link or an error. */
    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public void setIdentity(String userIdentity) {
        Log.d(TAG, "identity " + userIdentity);
    }
}
