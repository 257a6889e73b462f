package net.ixvarix.myshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MyShareService started as the share screen starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    /**
     * GalleryProvider.file resolves against this same cache dir, so files for both kinds of share
     * end up in one folder.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A gallery's provider, as MediaStore shares: the _data column holds the file's path, and the file opens for reading; under /documents/ it has no _data column. */
    public static class GalleryProvider extends ContentProvider {
        static File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment());
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Either way the single row holds the full file path; only the column name changes.
            MatrixCursor cursor = new MatrixCursor(new String[]{uri.getPath().startsWith("/documents/") ? "_display_name" : "_data"});
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // A name that starts with content:// is shared through GalleryProvider, any other as a file:// URI.
    private String upload(String... names) throws Exception {
        // The stub numbers files in the order they arrive, and the assertions expect this list's
        // order: a.jpg as 1 and b.jpg as 2.
        ArrayList<Uri> streams = new ArrayList<>();
        for (String name : names) {
            Uri uri = Uri.parse(name);
            File file = name.startsWith("content://") ? GalleryProvider.file(uri) : new File(app.getCacheDir(), name);
            // The content names its own source, so each stored file can be matched to the share it
            // came from.
            Files.write(file.toPath(), ("image " + name).getBytes(StandardCharsets.UTF_8));
            streams.add(name.startsWith("content://") ? uri : Uri.fromFile(file));
        }
        // The two tags are expected back as tag= lines in this order in the fields file.
        Intent intent = new Intent(app, MyShareService.class).setAction(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams)
                .putExtra("MYSHARE_SERVERINDEX", 0)
                .putExtra("MYSHARE_TAGS", new String[]{"/trips/", "/music/"});
        // onHandleIntent is called directly, so the whole upload finishes before the notification
        // is read.
        MyShareService service = Robolectric.buildService(MyShareService.class, intent).create().get();
        service.onHandleIntent(intent);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification last = shadowOf(manager).getNotification(0);
        // String.valueOf turns a missing text into "null", so a failed assertion still shows what
        // arrived.
        return String.valueOf(last.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void fileAndContentSharesArriveWithFieldsAndTags() throws Exception {
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery");
        try (StubServer stub = new StubServer("--user", "anna", "--password", "pw")) {
            stub.configure(app, "http", "anna", "pw", true);
            assertEquals("Upload finished (OK:2x)", upload("a.jpg", "content://gallery/images/b.jpg"));
            assertEquals("image content://gallery/images/b.jpg", new String(Files.readAllBytes(new File(stub.data, "2-b.jpg").toPath()), StandardCharsets.UTF_8));
            String fields = new String(Files.readAllBytes(new File(stub.data, "2-b.jpg.txt").toPath()), StandardCharsets.UTF_8);
            // The tags follow preferexifdate in the order given in the intent's tags extra.
            assertTrue(fields, fields.contains("preferexifdate=1\ntag=/trips/\ntag=/music/"));
            // (?s) lets the trailing .* span line breaks. The fields must start with a date in the
            // form yyyy-MM-dd HH:mm:ss and then corectiontogmt=0.
            assertTrue(fields, fields.matches("(?s)createdate=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\ncorectiontogmt=0\n.*"));
            assertEquals("image a.jpg", new String(Files.readAllBytes(new File(stub.data, "1-a.jpg").toPath()), StandardCharsets.UTF_8));
            // The second upload reuses the same stub, so numbering goes on at 3 and 4. The stub
            // names a file "unknown" when the img part has no file name or an empty one, so the
            // documents share arrives as 4-unknown.
            assertEquals("Upload finished (OK:2x)", upload("a.jpg", "content://gallery/documents/c.jpg"));
            assertEquals("image content://gallery/documents/c.jpg", new String(Files.readAllBytes(new File(stub.data, "4-unknown").toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void httpsUploadUsesTheTrustedCa() throws Exception {
        try (StubServer stub = new StubServer("--https", "--user", "anna", "--password", "pw")) {
            stub.configure(app, "https", "anna", "pw", true);
            // Before the CA is copied, the TLS failure shows only as the generic "Upload failed".
            assertEquals("Error: Upload failed", upload("a.jpg"));
            // Files.copy fails if the store file already exists, and the parent folder may not
            // exist yet.
            File store = unnamed.SslConfigurator.getTrustStoreFile(app);
            store.getParentFile().mkdirs();
            Files.copy(new File(stub.data, "stub-ca.pem").toPath(), store.toPath());
            // The stub counts uploads only after it has parsed a request, so the refused first
            // attempt leaves the number at 1.
            assertEquals("OK 1-a.jpg", upload("a.jpg"));
        }
    }

    @Test
    public void wrongPasswordOrStoppedServerIsTold() throws Exception {
        try (StubServer stub = new StubServer("--user", "anna", "--password", "pw")) {
            stub.configure(app, "http", "anna", "wrong", true);
            // startsWith allows for more text after the stub's message.
            assertTrue(upload("a.jpg").startsWith("Error: wrong user or password"));
            // The try-with-resources closes the stub again when the test ends, so close is called
            // twice here.
            stub.close();
            // A server that has stopped gives the same generic text as a TLS failure.
            assertEquals("Error: Upload failed", upload("a.jpg"));
        }
    }
}
