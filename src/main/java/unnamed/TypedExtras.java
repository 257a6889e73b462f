/*
 * The shared streams of a SEND / SEND_MULTIPLE intent through the typed getters of API 33.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public final class TypedExtras {
    public static Uri getStreamUri(Bundle extras) {
        return extras.getParcelable("android.intent.extra.STREAM", Uri.class);
    }

    public static ArrayList<Uri> getStreamUris(Bundle extras) {
        return extras.getParcelableArrayList("android.intent.extra.STREAM", Uri.class);
    }
}
