/*
 * Base of the app's screens. setupRootView lets the layout's root view take the system bars'
 * insets as extra padding, and with includeIme the keyboard's too, so content stays clear of
 * them. resultLiveData carries answers such as permission results;
 * hideKeyboardAndClearFocus closes the keyboard for the focused view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.MutableLiveData;

public class BaseActivity extends AppCompatActivity {
    private final MutableLiveData<Object> results = new MutableLiveData<>();

    public void setupRootView(int rootId, boolean includeIme) {
        View root = findViewById(rootId);
        int left = root.getPaddingLeft();
        int top = root.getPaddingTop();
        int right = root.getPaddingRight();
        int bottom = root.getPaddingBottom();
        int types = WindowInsetsCompat.Type.systemBars() | (includeIme ? WindowInsetsCompat.Type.ime() : 0);
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            Insets bars = insets.getInsets(types);
            view.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
            return insets;
        });
    }

    // Answers that the screen takes back from the system, such as permission results.
    public MutableLiveData<Object> resultLiveData() {
        return results;
    }

    public void hideKeyboardAndClearFocus() {
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            focused.clearFocus();
        }
    }
}
