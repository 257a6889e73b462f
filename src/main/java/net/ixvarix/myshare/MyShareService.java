/*
 * Uploads files or text shared to the app to a configured server as multipart HTTP POSTs, and
 * reports progress and results through notifications. onHandleIntent loads the saved servers and
 * builds the HTTP client. It then holds a partial wake lock while myshareserviceStart picks a path
 * by intent action: mainSendRequest for streams, mainSendRequestText for text. Both hand an
 * InputStream to SendRequest, which reads the target server from prefs.entries, so
 * myshareserviceStart must set that field before any upload. setNotif tallies each result into
 * sendOK and sendError, which myshareserviceStart resets per intent, and uses those totals for the
 * closing summary notification.
 */
package net.ixvarix.myshare;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.util.EntityUtils;

import unnamed.SearchServer;
import unnamed.SslConfigurator;
import unnamed.ThemedAttrs;

public class MyShareService extends IntentService 
{
	/**
	 * Rebuilt for every intent by setupHttpConnection; it is left null when the app's own trust
	 * store cannot be loaded, and SendRequest then turns each upload into an error string.
	 */
	DefaultHttpClient httpclient = null;
	String storagepath = Environment.getExternalStorageDirectory().toString();
    PendingIntent notintent;
    NotificationManager notman;
    /**
     * Per-intent tallies of upload results, filled by setNotif type 1 and read by setNotif type 2
     * for the summary icon and text.
     */
    int sendOK;
    int sendError;
    ThemedAttrs prefs;
	
	//must be public		
	public MyShareService()
	{
		super("MyShareService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Preferences are created and reloaded on each intent, so server settings changed since
		// the last share take effect.
		prefs = new ThemedAttrs(this, 9);
		
		// load all saved preferences 
		prefs.reloadServers();
		
		setupHttpConnection();
		
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myshareserviceStart - CPU no sleep");
        
        // The lock keeps the CPU awake during uploads; the finally block releases it even if an
        // upload throws.
        wl.acquire();
        try {
            myshareserviceStart(intent);
        } finally {
            wl.release();
        }
	}
	
	private void setupHttpConnection()
	{
		httpclient = new DefaultHttpClient();
		// Allows one retry, and never retries a request whose body was already sent, so an upload
		// is not posted twice.
		httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(1, false));
		
		File ownKeyStore = SslConfigurator.getTrustStoreFile(this);
		if (ownKeyStore != null && ownKeyStore.exists())
		{
			// init own key store (if used): the CAs that the settings screen trusted
			KeyStore trustStore;
			try {
				trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				FileInputStream instream = new FileInputStream(ownKeyStore);
	            // Loading with nulls creates an empty key store, which must exist before
	            // certificates can be added.
	            trustStore.load(null, null);
	            int caIndex = 0;
	            // Every certificate in the file gets its own alias (ca-0, ca-1, ...), so a file
	            // holding several concatenated CAs trusts all of them.
	            for (Certificate ca : CertificateFactory.getInstance("X.509").generateCertificates(instream))
	            	trustStore.setCertificateEntry("ca-" + caIndex++, ca);
	            instream.close();
	            SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
	            Scheme sch = new Scheme("https", socketFactory, 443);
	            // Registering under the name "https" replaces the scheme already bound to port
	            // 443, so every https request checks against these CAs.
	            httpclient.getConnectionManager().getSchemeRegistry().register(sch);
			} catch (KeyStoreException e) {
				e.printStackTrace();
				// Any failure while building the trust store leaves httpclient null rather than
				// falling back to default trust.
				httpclient=null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				httpclient=null;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				httpclient=null;
			} catch (CertificateException e) {
				e.printStackTrace();
				httpclient=null;
			} catch (IOException e) {
				e.printStackTrace();
				httpclient=null;
			} catch (KeyManagementException e) {
				e.printStackTrace();
				httpclient=null;
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
				httpclient=null;
			}
		}
		else
		{
			// Without the app's own CAs the platform's socket factory serves https: the platform's
			// SSLSocketFactory stands in for the library's, so the default https scheme cannot use it.
			httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		}
	}	
	
	
	// notification 
	private void setupNotif()
	{
		if (notman != null)
		{
			// Clears notifications left over from a previous intent before a new batch starts.
			notman.cancelAll();
			notman = null;
		}
		notman = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    notman.cancelAll();

	    // Progress goes to a low-importance channel and final results to a default-importance
	    // channel; setNotif chooses between them by flag.
	    notman.createNotificationChannel(new NotificationChannel("myshare_progress_visible", getString(R.string.msgUploadStart), NotificationManager.IMPORTANCE_LOW));
	    notman.createNotificationChannel(new NotificationChannel("myshare_upload_finished", getString(R.string.msgUploadEnd), NotificationManager.IMPORTANCE_DEFAULT));

	    // The PendingIntent to launch our activity if the user selects this notification
	    notintent = PendingIntent.getActivity(this, 0, new Intent(this, PreferencesActivity.class), PendingIntent.FLAG_IMMUTABLE);		
	}
	
	private void myshareserviceStart(Intent intent)
	{
    	// get intent data
    	Bundle extras = intent.getExtras();    	
    	String action = intent.getAction();
    	// A missing index yields 0, the first server.
    	int serverIndex = extras.getInt("MYSHARE_SERVERINDEX");
    	
		SearchServer server = prefs.getServer(serverIndex);
		// An unknown server ends the intent before any notification or foreground state is
		// created.
		if (server==null || server.url==null)
			return;
		prefs.holder = this;
		prefs.entries = server;
		
		String result = "Error: unknown";
		String result_last = result;
		
		sendOK = 0;
		sendError = 0;
		
		// for notifications 
		setupNotif();
		setNotif(0, 0, getString(R.string.msgUploadStart), 0);        
		// Foreground id 1000 is kept apart from the ids setNotif uses, which are 0 and id+1.
		startForeground(1000, prefs.createNotificationBuilder("myshare_progress_visible", getString(R.string.app_name), getString(R.string.msgUploadStart), R.drawable.notif_icon, false, true, false).build());
    	
    	if (Intent.ACTION_SEND.equals(action))
    	{
    		// send single file
    		if (extras.containsKey(Intent.EXTRA_STREAM))
    		{
    			Log.i(getClass().getName(), "upload one file");   			
    			Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);

    			// upload file
    			result = mainSendRequest(intent, uri, serverIndex, extras.getStringArray("MYSHARE_TAGS"), false);
    			// Type 1 counts this result as OK or error and shows it in the shared notification
    			// slot.
    			setNotif(0, 0, result, 1);

    			result_last = result;
    		} // sending text
    		else if (extras.containsKey(Intent.EXTRA_TEXT))
    		{
    			Log.i(getClass().getName(), "upload one text");
    			
    			result = mainSendRequestText(intent, serverIndex, extras.getStringArray("MYSHARE_TAGS"));
    			setNotif(0, 0, result, 1);
    			
    			result_last = result;
    		}
    	}
    	else if (Intent.ACTION_SEND_MULTIPLE.equals(action))
    	{	// sending multiple files
    		if (extras.containsKey(Intent.EXTRA_STREAM))
    		{
    			Log.i(getClass().getName(), "upload list files");
   			 
    			int id=0;
    			// For a list of 3 URIs, maxid is 2, and the three results show as "1/3", "2/3" and
    			// "3/3".
    			ArrayList<Uri> theFileList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    			for (Uri uri : theFileList) {
    				// upload file
    				result = mainSendRequest(intent, uri, serverIndex, extras.getStringArray("MYSHARE_TAGS"), true);
    				setNotif(id, theFileList.size()-1, result, 1);

    				result_last = result;
    				
    				id++;
    			}
    		}
    	}
		
		// The summary shows the last result text when only one upload ran; with more than one,
		// setNotif replaces it with the totals.
		setNotif(0, 0, result_last, 2);
	}
	
	private String mainSendRequestText(Intent intent, int serverIndex, String[] tags)
	{
		String sharedText = "";
		
		if (intent.getStringExtra(Intent.EXTRA_TEXT) != null)
			sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		
		String result = "";
		try {
			// The text is sent as UTF-8 bytes through the same multipart path as a file.
			InputStream is = new ByteArrayInputStream(sharedText.getBytes("UTF-8"));

			String filenameshort = "unknown";
			if (intent.getStringExtra(Intent.EXTRA_SUBJECT) != null)
				filenameshort = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			String createdate = "";
			String corectiontogmt = "";

			// Text has no file date, so both date fields go out as empty strings.
			result = SendRequest(is, filenameshort, createdate, corectiontogmt, serverIndex, tags);

		} catch (UnsupportedEncodingException e) {
			result = "Error: "+getString(R.string.msgUploadFailed) + " (text)";
			Log.e(getClass().getName(), e.toString());
		}
		
		return result;
	}
	
	private String mainSendRequest(Intent intent, Uri uri, int serverIndex, String[] tags, Boolean multiple)
	{			  	
		ContentResolver cr = getContentResolver();
		
		String result = "";		
		// try-with-resources closes the stream after SendRequest returns; a URI that cannot be
		// opened lands in the IOException handler below.
		try (InputStream is = cr.openInputStream(uri)) {
			
			String filenameshort = "unknown";
			String createdate = "";
			String corectiontogmt = "";

			String filename = getRealPathFromContentUri(uri);
			if (filename != null)
			{
				File file = new File(filename);
				if (file.exists())
				{
					filenameshort = file.getName();
					long epochlastmodified = file.lastModified();
	                // The modification time is formatted in UTC, so epoch 0 becomes "1970-01-01
	                // 00:00:00" and the offset sent is 0.
	                SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	                createdate = sdf.format(new Date(epochlastmodified));
	                
	                corectiontogmt = Integer.toString(0);

					Log.i(this.getClass().getName(), "createdate: "+createdate);
				}
			}

			// The subject overrides the name only for a single file; in a batch, one subject would
			// give every file the same name.
			if (multiple==false)
			{
				if (intent.getStringExtra(Intent.EXTRA_SUBJECT) != null)
					filenameshort = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			}
			
			result = SendRequest(is, filenameshort, createdate, corectiontogmt, serverIndex, tags);

		} catch (IOException e) {
			result = "Error: "+getString(R.string.msgUploadFailed) + " (file)";
			Log.e(getClass().getName(), e.toString());
		}
		
		return result;		
	}

	private String SendRequest(InputStream is, String filenameshort, String createdate, String corectiontogmt, int serverIndex, String[] tags)
	{
    	String result;

		if (httpclient == null)
		{
			Log.e(this.getClass().getName(), "httpclient is null (may be problems with CA)");
			result = "Error: httpclient is null (may be problems with CA)";
		}
		else
		{
	    	// post to server
	    	SearchServer server = (SearchServer) prefs.entries;
	    	URL target_url = server.url;
			String http_user = server.user;
			String http_password = server.password;
			Log.w(this.getClass().getName(), "http_user: "+http_user);
			
	        HttpPost httppost = new HttpPost(target_url.toString());
	        // Basic auth is added only when both user and password are set; NO_WRAP keeps the
	        // encoded value on one header line.
	        if (http_user != null && http_password != null)
	        {
	        	String http_userpassword = http_user + ":" + http_password;        	
	        	httppost.setHeader("Authorization", "basic "+Base64.encodeToString(http_userpassword.getBytes(), Base64.NO_WRAP));
	        }

	        // sending
	        try {
	        	String serverinfo = "Error: no message from the server";
	        	
	        	//build multipart
	        	MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
	        	// These part names, including the repeated "tag" parts added below, are what the
	        	// server receives.
	        	mpEntity.addPart("img", new InputStreamBody(is, filenameshort));
	        	mpEntity.addPart("createdate", new StringBody(createdate));
	        	mpEntity.addPart("corectiontogmt", new StringBody(corectiontogmt));
	        	if (server.preferExifDate == true)
	        		mpEntity.addPart("preferexifdate", new StringBody("1"));
	        	else
	        		mpEntity.addPart("preferexifdate", new StringBody("0"));
	        	for (int tagnum=0; tagnum<tags.length; tagnum++)
	        		mpEntity.addPart("tag", new StringBody(tags[tagnum], Charset.forName("UTF-8")));

	        	httppost.setEntity(mpEntity);

	        	// HTTP request
	        	HttpResponse response = httpclient.execute(httppost);
	        	HttpEntity entity = response.getEntity();
	        	if (entity != null)
	        	{
	        		serverinfo = EntityUtils.toString(entity);

					// The reply is cut to 100 characters so that it fits in a notification.
					if (serverinfo.length()>100)
						serverinfo = serverinfo.substring(0, 100);
	        	}

	        	// The raw server reply becomes the result; setNotif counts it as success only if
	        	// it starts with "OK".
	        	result = serverinfo;
	        } catch (ClientProtocolException e) {
	        	Log.e(this.getClass().getName(), "ClientProtocolException: " + e.toString());
	        	result = "Error: ClientProtocolException";
	        } catch (IOException e) {
	        	Log.e(this.getClass().getName(), "IOException: " + e.toString());
	        	result = "Error: "+getString(R.string.msgUploadFailed);
	        }  
		}
        
        return result;
	}
	
	/**
	 * type 0 shows progress, 1 records one upload result, -1 posts a separate failure notice, and
	 * 2 posts the final summary.
	 */
	private void	setNotif(int id, int maxid, String text, int type)
	{
    	int idnotif = 0;
		int icon = R.drawable.notif_icon;
		int flag = Notification.FLAG_ONGOING_EVENT;
		if (type == 1)
		{
			// For example "OK saved" counts as a success, while "ok" or "Error: ..." counts as an
			// error.
			if (text.length()>=2 && text.substring(0, 2).compareTo("OK")==0)
				sendOK++;
			else
			{
				sendError++;
				// In a batch, each failure also gets its own dismissable notification, so it stays
				// visible after later results overwrite slot 0.
				if (maxid != 0)
					setNotif(id, maxid, text, -1);
			}

			if (maxid != 0)
				text = Integer.toString(id+1) + "/" + Integer.toString(maxid+1) + " " + text;
		}
		else if (type == -1)
		{
	    	// Failure notices use id+1 so they never collide with slot 0, which progress and the
	    	// summary share.
	    	idnotif = id + 1;
			icon = R.drawable.notif_icon_failed;
			flag = Notification.FLAG_AUTO_CANCEL;

			if (maxid != 0)
				text = Integer.toString(id+1) + "/" + Integer.toString(maxid+1) + " " + text;
		}
		else if (type == 2)
		{
			// The success icon appears only when nothing failed; the failed icon appears only when
			// the single upload failed; mixed or repeated failures keep the default icon.
			if (sendError == 0 && sendOK > 0)
	    		icon = R.drawable.notif_icon_success;
			else if (sendError > 0 && sendOK+sendError == 1)
	    		icon = R.drawable.notif_icon_failed;
			
			// With 3 OK and 2 errors the text becomes the end message followed by " (Error:2x,
			// OK:3x)".
			if (sendOK+sendError > 1)
			{
				text = getString(R.string.msgUploadEnd);
				text += " (";
				if (sendError > 0)
					text += "Error:"+Integer.toString(sendError)+"x, ";
				text += "OK:"+Integer.toString(sendOK)+"x";
				text += ")";
			}

			flag = Notification.FLAG_AUTO_CANCEL;
		}
		
		// build notification
		String channel = flag == Notification.FLAG_ONGOING_EVENT ? "myshare_progress_visible" : "myshare_upload_finished";
		Notification notif = prefs.createNotificationBuilder(channel, getString(R.string.app_name), text, icon, flag == Notification.FLAG_AUTO_CANCEL, true, true).build();
		// The flag is ORed in after building, so the ongoing flag marks progress notices as
		// ongoing.
		notif.flags |= flag;

		// sent notification
		notman.notify(idnotif, notif);		
	}
	
	public String getRealPathFromContentUri(Uri contentUri)
	{
		String filePath = null;
		// Content URIs are resolved through the media DATA column; a provider without that column
		// gives index -1 and the path stays null.
		if (contentUri.getScheme().compareTo("content") == 0)
		{
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(contentUri, filePathColumn, null, null, null); 
			if (cursor != null)
			{
				try {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0)
						filePath = cursor.getString(columnIndex);
				} finally {
					cursor.close();
				}
			}
		} 
		else if (contentUri.getScheme().compareTo("file") == 0)
		{
			// File URIs already carry the filesystem path.
			filePath = contentUri.getPath();
		}
		return filePath;
	}
}
