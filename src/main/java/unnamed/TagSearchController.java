/*
 * The tag suggestions of the new-tag and edit-tag screens. Each search takes the screen's tag
 * text (up to the given length), and, when the server has tag suggestions on, runs
 * MyShareCallbacks.runSearch on a worker thread after a short pause (debounce) or at once; the
 * results come back on the main thread, and only those of the latest search reach the listener.
 * fetchTags asks the server's tag-search path with the query appended and reads a JSON array of
 * tag names.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.ixvarix.myshare.EditTagActivity;
import net.ixvarix.myshare.NewTagActivity;

import org.json.JSONArray;
import org.json.JSONException;

public final class TagSearchController {
    public interface Listener {
        void onTagSearchStart();

        void onTagSearchComplete(ArrayList<String> results, boolean traversed);

        void onTagSearchError(String message, boolean connectionError);
    }

    public final BaseActivity activity;
    public final Object serverStore;
    public final int serverKey;
    public final Listener listener;
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    // Id of the latest search; results of earlier ones are dropped.
    public int requestId;
    private Runnable pending;

    public TagSearchController(BaseActivity activity, ThemedAttrs serverStore, int serverKey, Listener listener) {
        this.activity = activity;
        this.serverStore = serverStore;
        this.serverKey = serverKey;
        this.listener = listener;
    }

    public void search(boolean debounce) {
        search(Integer.MAX_VALUE, debounce);
    }

    public void search(int length, boolean debounce) {
        String text = activity instanceof NewTagActivity ? ((NewTagActivity) activity).getTagText()
                : EditTagActivity.textOf(((EditTagActivity) activity).pathInput);
        String query = text.substring(0, Math.min(length, text.length()));
        cancelSearch();
        SearchServer server = ((ThemedAttrs) serverStore).getServer(serverKey);
        if (executor == null || server == null || server.url == null || !server.useTagSuggestions) {
            return;
        }
        int id = ++requestId;
        listener.onTagSearchStart();
        MyShareCallbacks worker = new MyShareCallbacks(this);
        pending = () -> executor.execute(() -> worker.runSearch(query, serverKey, id));
        handler.postDelayed(pending, debounce ? 300 : 0);
    }

    // Drops a search that has not started and the results of one that has.
    public void cancelSearch() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
        requestId++;
    }

    public ArrayList<String> fetchTags(URL serverUrl, String query, int index) throws IOException, JSONException {
        SearchServer server = ((ThemedAttrs) serverStore).getServer(index);
        URL url = new URL(serverUrl, server.tagSuggestionsPath + URLEncoder.encode(query, "UTF-8"));
        HttpURLConnection connection = ConnectionTester.openConnection(activity, url, server.user, server.password);
        try {
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONArray array = new JSONArray(body.toString("UTF-8"));
            ArrayList<String> tags = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                tags.add(array.getString(i));
            }
            return tags;
        } finally {
            connection.disconnect();
        }
    }
}
