/*
 * Shows an end icon in a text input layout for a certificate verification status. Null or 0 shows
 * no icon. Status 1 shows the trusted shield tinted with colorOnSurface, and status 3 shows the
 * untrusted shield tinted with the error color. Any other value also clears the icon.
 */
package net.ixvarix.myshare;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.AppUtils;

public class ServerUrlInputView extends TextInputLayout {
    public ServerUrlInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTrustStatus(Integer verificationStatus) {
        if (verificationStatus == null || verificationStatus == 0) {
            setEndIconMode(TextInputLayout.END_ICON_NONE);
            return;
        }

        setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        // Gray is used when the theme does not resolve colorOnSurface.
        int fallbackTextColor = AppUtils.resolveColorOrDefault(
                getContext(),
                R.attr.colorOnSurface,
                Color.GRAY
        );
        // Looks up an app-defined colorError attribute by name; getIdentifier returns 0 when there
        // is none, so the platform attribute is used instead, and red if neither resolves.
        int fallbackColor = getContext().getResources()
                .getIdentifier("colorError", "attr", getContext().getPackageName());
        fallbackColor = fallbackColor == 0 ? android.R.attr.colorError : fallbackColor;
        int tintColor = AppUtils.resolveColorOrDefault(getContext(), fallbackColor, Color.RED);

        int endIconResId;
        int contentDescriptionId;
        // The error tint is computed first and only case 1 replaces it; case 3 keeps it.
        switch (verificationStatus) {
            case 1:
                endIconResId = R.drawable.ic_shield_check_24;
                contentDescriptionId = R.string.preftextCertTrusted;
                tintColor = fallbackTextColor;
                break;
            case 3:
                endIconResId = R.drawable.ic_shield_x_24;
                contentDescriptionId = R.string.preftextCertUntrusted;
                break;
            default:
                // Unknown statuses such as 2 remove the icon that an earlier call may have set.
                setEndIconMode(TextInputLayout.END_ICON_NONE);
                return;
        }

        setEndIconDrawable(endIconResId);
        setEndIconContentDescription(contentDescriptionId);
        setEndIconTintList(ColorStateList.valueOf(tintColor));
    }
}
