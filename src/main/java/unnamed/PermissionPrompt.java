/*
 * Title and message of a permission dialog.
 */
package unnamed;

public final class PermissionPrompt {
    public final String title;
    public final String message;

    public PermissionPrompt(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
