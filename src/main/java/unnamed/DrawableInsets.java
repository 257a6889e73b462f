/*
 * Static helper that returns a drawable's optical insets by calling Drawable.getOpticalInsets.
 */
package unnamed;

import android.graphics.Insets;
import android.graphics.drawable.Drawable;

public abstract class DrawableInsets
{
    public static Insets getOpticalInsets(Drawable drawable)
    {
        return drawable.getOpticalInsets();
    }
}
