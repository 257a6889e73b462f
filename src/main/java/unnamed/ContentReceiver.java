/*
 * Inserts received content into a TextView's editable text. Content whose source value is 2 is
 * returned unchanged. Otherwise each clip item is turned into text, plain when flag bit 1 is set
 * and styled when it is not, and the method returns null after inserting.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public final class ContentReceiver implements ContentReceiveHandler {
    @Override
    public final ReceivedContent onReceiveContent(View view, ReceivedContent content) {
        if (Log.isLoggable("ReceiveContent", 3)) {
            Log.d("ReceiveContent", "onReceive: " + content);
        }
        ContentDetails details = content.details;
        if (details.getSource() == 2) {
            return content;
        }
        ClipData clip = details.getClip();
        int flags = details.getFlags();
        // A view that is not a TextView, or whose text is not Editable, fails with
        // ClassCastException.
        TextView textView = (TextView) view;
        Editable editableText = (Editable) textView.getText();
        Context context = textView.getContext();
        boolean inserted = false;
        for (int index = 0; index < clip.getItemCount(); index++) {
            ClipData.Item itemAt = clip.getItemAt(index);
            CharSequence text;
            if ((flags & 1) != 0) {
                text = itemAt.coerceToText(context);
                if (text instanceof Spanned) {
                    // Converting to String drops any styling left in the coerced text.
                    text = text.toString();
                }
            } else {
                text = itemAt.coerceToStyledText(context);
            }
            if (text != null) {
                // The first item replaces the selection, later ones follow on new lines
                if (!inserted) {
                    int selectionStart = Selection.getSelectionStart(editableText);
                    int selectionEnd = Selection.getSelectionEnd(editableText);
                    // Start and end are ordered because a backward selection has start after end,
                    // and clamped because a missing selection reports -1. For example, start 7 and
                    // end 3 replace the range 3 to 7.
                    int start = Math.max(0, Math.min(selectionStart, selectionEnd));
                    int end = Math.max(0, Math.max(selectionStart, selectionEnd));
                    // Putting the cursor at the end of the replaced range makes it follow the
                    // inserted text, so later items land after it.
                    Selection.setSelection(editableText, end);
                    editableText.replace(start, end, text);
                    inserted = true;
                } else {
                    // Each later item goes in at the cursor after a newline.
                    editableText.insert(Selection.getSelectionEnd(editableText), "\n");
                    editableText.insert(Selection.getSelectionEnd(editableText), text);
                }
            }
        }
        return null;
    }
}
