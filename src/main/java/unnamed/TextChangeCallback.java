/*
 * Takes the new text of a settings field that the user edited.
 */
package unnamed;

public interface TextChangeCallback {
    void onTextChanged(String text);
}
