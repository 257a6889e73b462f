/*
 * Reads the query parameters of a myshareapp:// link.
 */
package unnamed;

import android.net.Uri;

public final class DeepLinkParser {
    public final Uri uri;

    public DeepLinkParser(int mode, Uri uri) {
        this.uri = uri;
    }

    public String getParameter(String name) {
        return uri.getQueryParameter(name);
    }
}
