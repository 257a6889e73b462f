/*
 * The settings screen's dialogs (discard changes, remove server, trusted CAs), kept as a fragment
 * so that they outlive a recreated activity. Its tag, given to show, tells DialogClickListener
 * what the positive button does; a null negative text leaves that button out.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.ixvarix.myshare.PreferencesActivity;

public final class ConfirmDialog extends DialogFragment {
    public PreferencesActivity preferencesActivity;
    public String dialogTag;

    public static ConfirmDialog newInstance(CharSequence title, CharSequence message, CharSequence positive, CharSequence negative) {
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        args.putCharSequence("positive", positive);
        args.putCharSequence("negative", negative);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        preferencesActivity = context instanceof PreferencesActivity ? (PreferencesActivity) context : null;
        dialogTag = getTag();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(args.getCharSequence("title"))
                .setMessage(args.getCharSequence("message"))
                .setPositiveButton(args.getCharSequence("positive"), new DialogClickListener(1, this));
        if (args.getCharSequence("negative") != null) {
            builder.setNegativeButton(args.getCharSequence("negative"), null);
        }
        return builder.create();
    }
}
