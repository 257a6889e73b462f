/*
 * Provides a dropdown field that can be tapped but never typed into or edited. The constructor
 * removes key input, focus, cursor, selection and the input type. The overrides tell the framework
 * it is not a text editor, give the keyboard no input connection, and ignore context menu actions.
 * A click opens the suggestion dropdown.
 */
package net.ixvarix.myshare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

public class ReadOnlyMaterialAutoCompleteTextView extends MaterialAutoCompleteTextView {

    public ReadOnlyMaterialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Without a key listener, hardware keys cannot change the text.
        setKeyListener(null);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setClickable(true);
        setCursorVisible(false);
        setLongClickable(false);
        setTextIsSelectable(false);
        setShowSoftInputOnFocus(false);

        setInputType(android.text.InputType.TYPE_NULL);
        setRawInputType(android.text.InputType.TYPE_NULL);
    }

    @Override
    public final boolean onCheckIsTextEditor() {
        return false;
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Returning null gives the soft keyboard no connection to send text through.
        return null;
    }

    @Override
    public final boolean isSuggestionsEnabled() {
        return false;
    }

    @Override
    public final boolean onTextContextMenuItem(int id) {
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The superclass turns a finished touch into one click, which opens the dropdown.
        return super.onTouchEvent(event);
    }

    @Override
    public final boolean performClick() {
        // Click listeners run first, then the dropdown is shown; returning true marks the click as
        // handled.
        super.performClick();

        showDropDown();
        return true;
    }
}
