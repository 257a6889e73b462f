/*
 * Intent extras shared by the tag screens and their callers.
 */
package net.ixvarix.myshare;

public final class Constants {
    // The new-tag screen returns its tag under the same extra as the edit-tag screen.
    public static final String EXTRA_SPECIAL_TAG = "extraTagValue";
}
