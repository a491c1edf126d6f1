/*
 * Scans every row of the birthday table when an intent arrives and posts a status-bar notification
 * for each row whose "month/day" date matches today. showNotification fills a custom RemoteViews
 * layout with the name and a picture. The picture comes from a local file for rows whose fb_id is
 * "custom"; otherwise downloadImage and fetch download it, but only when isNetworkAvailable finds
 * a network. Each notification uses the row's userid as its id and opens Home when tapped. The
 * database wrapper is closed in the finally block whether the scan finished or threw.
 */
package com.obmeza.birthdaywisher;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This service is started when an Alarm has been
 *  raised.
 * We pop a notification into the status bar for the user to click on.
 * When the user clicks the notification a new activity is opened.
 * 
 */
public class NotificationService extends IntentService {

    /**
     * Assigned at the start of each onHandleIntent, before any call to showNotification reads it.
     */
    private NotificationManager mNM;
    private DB db;
	private SQLiteDatabase mydb;

    /**
     * IntentService handles queued intents one at a time on a worker thread named by this string,
     * which keeps the database and network work off the main thread.
     */
    public NotificationService() {
        super("notify");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    	try {
    		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            db = new DB(this);
    	    db.createDataBase();
    		mydb = db.openDataBase();
    		
    		Cursor c = mydb.rawQuery("select * from birthday", null);
    		
    		if (c.getCount() > 0) {
    			Calendar cal = Calendar.getInstance();
    			// Calendar.MONTH counts from zero, so in March this gives 2 + 1 = 3 to match the
    			// month in the date column.
    			int month = cal.get(Calendar.MONTH)+1;
    			int day = cal.get(Calendar.DAY_OF_MONTH);
    			
    			// A new cursor sits before its first row, so this moves it to row 0; each pass of
    			// the loop then advances at its end, for getCount passes in all.
    			c.moveToNext();
    			for (int i=0; i<c.getCount(); i++) {
    				// Rows marked "Not Available" or with Facebook's year-only "YYYY" have no "/" and
    				// no usable date, so they are skipped before any parsing.
    				if (c.getString(c.getColumnIndex("date")).contains("/")) {
    					// The date column is read as "month/day", e.g. "03/14" gives monthdb 3 and
    					// daydb 14; a row with non-numeric parts throws and ends the whole scan.
    					int monthdb = Integer.parseInt(c.getString(c.getColumnIndex("date")).split("/")[0]);
    					int daydb = Integer.parseInt(c.getString(c.getColumnIndex("date")).split("/")[1]);
    					if (monthdb==month && daydb==day) {
    						showNotification(c.getString(c.getColumnIndex("name")), Integer.parseInt(c.getString(c.getColumnIndex("userid"))), c.getString(c.getColumnIndex("fb_id")), c.getString(c.getColumnIndex("image")));
    					}
    				}
    				c.moveToNext();
    			}
    		}
    		c.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		db.close();
    	}
        

    }

    @SuppressWarnings("deprecation")
	private void showNotification(String name, int userid, String type, String image) {

    	RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.bdaynotification);
    	contentView.setTextViewText(R.id.bday, name);

    	// Here the image column is a file path: an empty one shows the bundled profile picture,
    	// and one that fails to decode leaves the layout's own image.
    	if (type.equals("custom")) {
    		if (image.length()>0) {
    			Bitmap bmImg = BitmapFactory.decodeFile(image);
    			if (bmImg!=null) {
    				contentView.setImageViewBitmap(R.id.profileImage2, bmImg);
    			}
    		} else {
    			contentView.setImageViewResource(R.id.profileImage2, R.drawable.profileimage);
    		}
    	} else {
    		// Otherwise the image column is a URL; without a network, or on any download error,
    		// the layout's image stays and the notification is still shown.
    		if (isNetworkAvailable()) {
        		try {
        			Bitmap b = downloadImage(image);
            		if (b!=null) {
            			contentView.setImageViewBitmap(R.id.profileImage2, b);
            		}
            	} catch (Exception e) {}
            }
    	}
        Notification notification = new Notification(
        		R.drawable.icon,
            "Birthday Wisher", System.currentTimeMillis());
        notification.contentView = contentView;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Request code 0 and flags 0 give every notification the same PendingIntent, which opens
        // Home.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 
                    0, new Intent(this, Home.class), 0);
        notification.contentIntent = contentIntent;
        mNM.notify(userid, notification);       // userid so multiple notifications can occour
    }

    public Bitmap downloadImage(String url) {
        InputStream in = null;
		try {
			in = fetch(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return BitmapFactory.decodeStream(in);
	}
	/**
	 * BufferedHttpEntity reads the whole body into memory before its stream is returned.
	 * URI.create throws IllegalArgumentException on a malformed address, and that reaches the
	 * catch in showNotification.
	 */
	private InputStream fetch(String address) throws MalformedURLException,IOException {
           	HttpGet httpRequest = new HttpGet(URI.create(address));
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            return bufHttpEntity.getContent();
	}
    
    private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo(); 
        return activeNetworkInfo != null; 
	}
}
