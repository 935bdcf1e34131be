// Stand-in for the Branch deep-linking SDK (not rebuilt): the content a link points at. There
// is no link service here, so generateShortUrl answers the listener at once with an error.
package io.branch.indexing;

import android.content.Context;
import android.util.Log;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the link content but never makes a link. generateShortUrl answers the listener at once
 * with a null URL and an error, where the Branch SDK asks its link service for one.
 */
public class BranchUniversalObject {

    private String canonicalIdentifier;
    private String title;
    private String description;
    private String imageUrl;
    private final Map<String, String> metadata = new HashMap<String, String>();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties,
                                 Branch.BranchLinkCreateListener listener) {
        Log.d("Branch", "short link asked for " + canonicalIdentifier + " (" + title + ") " + linkProperties);
        if (listener != null) {
            listener.onLinkCreate(null, new BranchError("no link service in this build"));
        }
    }
}
