package net.ixvarix.myshare;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource build: the app's layouts inflate with the Material widgets under the app theme. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void tagSearchLayoutInflatesWithMaterialViews() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(R.layout.tag_search, null);
        assertNotNull(root.findViewById(R.id.searchLoadingIndicator));
        assertNotNull(root.findViewById(R.id.searchTagList));
    }
}
