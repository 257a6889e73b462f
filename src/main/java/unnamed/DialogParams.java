/*
 * Holds the settings for building a dialog: texts, icon, button labels and listeners, list data
 * and a custom view. Every field is public, and only the themed context and its inflater are fixed
 * at construction.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

public final class DialogParams {
    public final ContextThemeWrapper context;

    public final LayoutInflater inflater;

    public CharSequence title;
    public CharSequence message;
    public Drawable icon;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;

    public CharSequence negativeButtonText;
    public ButtonListener negativeButtonListener;

    public String neutralButtonText;
    public ButtonListener neutralButtonListener;
    public boolean cancelable;
    public ListAdapter listAdapter;
    /**
     * It starts at -1 rather than 0, so item 0 is not marked checked unless set.
     */
    public int checkedItem =-1;
    public View customView;
    public ListDelegate listDelegate;
    public DialogInterface.OnClickListener itemClickListener;
    public DialogParams(ContextThemeWrapper context){

        this.context = context;
        // The inflater comes from the themed context, so views it inflates pick up that theme.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
}
