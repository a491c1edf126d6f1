/*
 * Shows the stored birthdays in a list, lets the user add, edit, delete or set reminders on them,
 * and imports friends' birthdays through the Facebook SDK and Graph API. getBdayList reads the
 * birthday table into eight parallel lists, where one index across all of them describes one row.
 * The adapter, the row popup and the search watcher all read those lists by index. A successful
 * login is reported through SessionEvents to SessionListener, which runs GetBdays to fetch friends
 * off the UI thread, replace each friend's row and reload the list. onCreate also schedules a
 * daily broadcast to DailyBdayReceiver once, guarded by a shared preference flag.
 */
package com.obmeza.birthdaywisher;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Leadbolt.AdController;
import com.WazaBe.HoloEverywhere.HoloAlertDialogBuilder;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.facebook.DialogError;
import com.facebook.Facebook;
import com.facebook.FacebookError;
import com.facebook.SessionEvents;
import com.facebook.SessionStore;
import com.facebook.Util;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends SherlockActivity {

	/**
	 * List of birthdays; it is hidden whenever a load yields no rows, and btLay is shown instead.
	 */
	private ListView bdayList;
	/**
	 * Layout shown in place of the list when the loaded table is empty.
	 */
	private LinearLayout btLay;
	/**
	 * Parallel lists filled by getBdayList and the search watcher. Index i in each of these, and
	 * in id, fbid and isReminderSet, describes the same table row, so all eight must be cleared
	 * and appended together.
	 */
	private ArrayList<String> nameArrayList, bdayArrayList, emailArrayList,
			phoneArrayList, imageList;
	private BdayListAdapter adapter;

	private SQLiteDatabase mydb;
	/**
	 * isReminderSet holds the reminder column, where 1 draws the alarm icon. id holds the userid
	 * key used for deletes, the extras of every action and the alarm request code.
	 */
	private ArrayList<Integer> isReminderSet, id;
	/**
	 * Holds the fb_id column; the value "custom" marks an entry added by hand rather than
	 * imported.
	 */
	private ArrayList<String> fbid;
	/**
	 * Progress dialog shown by onAuthSucceed and cancelled at the end of GetBdays.onPostExecute.
	 */
	private ProgressDialog dialog;
	/**
	 * A new helper is stored here on every getBdayList call. The delete button, GetBdays and the
	 * search watcher reuse whichever instance was set last, so getBdayList must have run first.
	 */
	private DB db;
	private EditText searchbyname;
	private Facebook mFacebook;

	private SessionListener mSessionListener = new SessionListener();
	/**
	 * Permissions requested by both login entry points, the button and the menu item.
	 */
	private String[] mPermissions = new String[] { "friends_about_me",
			"friends_birthday", "publish_stream", "offline_access" };

	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate and setContentView so that the views are inflated
		// with it.
		setTheme(R.style.Theme_Sherlock);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(
				R.drawable.backrepeat);
		// The image is tiled in both directions so it fills the action bar at any width.
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		getSupportActionBar().setBackgroundDrawable(bg);
		getSupportActionBar().setTitle("Birthday Wisher");
		getSupportActionBar().setIcon(R.drawable.icon);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		bdayList = (ListView) findViewById(R.id.bdayList);
		// All lists must exist before getBdayList runs below, since it clears and fills them.
		bdayArrayList = new ArrayList<String>();
		nameArrayList = new ArrayList<String>();
		emailArrayList = new ArrayList<String>();
		phoneArrayList = new ArrayList<String>();
		isReminderSet = new ArrayList<Integer>();
		imageList = new ArrayList<String>();
		fbid = new ArrayList<String>();
		id = new ArrayList<Integer>();

		// Any failure while building the banner is printed, and the screen carries on without it.
		try {
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.addLayout);

			AdView ads = new AdView(this, AdSize.BANNER,
					getResources().getString(R.string.ADMOB_APPID));

			adLayout.addView(ads);

			AdRequest request = new AdRequest();

			ads.loadAd(request);

		} catch (Exception e) {
			System.out.println(e.toString());
		}

		Button fb_bt = (Button) findViewById(R.id.fb_bt);
		fb_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Login is only attempted when an active network exists; its outcome arrives
				// through LoginDialogListener.
				if (!isNetworkAvailable()) {
					Toast.makeText(Home.this,
							"Network is not available!", Toast.LENGTH_LONG)
							.show();
				} else {
					mFacebook.authorize(Home.this, mPermissions,
							new LoginDialogListener());
				}
			}
		});

		Button add_bt = (Button) findViewById(R.id.add_bt);
		add_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Home.this, AddBday.class);
				// Request code 11 is used for every screen this activity starts. onActivityResult
				// does not check it and reloads the list on any return.
				startActivityForResult(intent, 11);
			}
		});
		btLay = (LinearLayout) findViewById(R.id.btLayout);
		// The list loads before mFacebook is built. That is fine because the click handlers that
		// use mFacebook only run after onCreate returns.
		getBdayList("");

		mFacebook = new Facebook(APP_ID);

		// These listeners are removed again in onDestroy.
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);

		AdController myController = new AdController(this,
				getResources().getString(R.string.LEADBOLT_NOTIFICATION_ID));
		myController.loadNotification();

		AdController iconController = new AdController(getApplicationContext(),
				getResources().getString(R.string.LEADBOLT_APPICON_ID));
		iconController.loadIcon();

		SharedPreferences settings = getSharedPreferences("my_pref", MODE_PRIVATE);

		// The alarm is scheduled only while the startalarm flag is unset, which means the first
		// run.
		if (settings.getBoolean("startalarm", false) == false) {

			// Builds today at 00:00:10. That time is normally already past, and in that case
			// AlarmManager delivers the first broadcast right away and then repeats every day.
			Calendar cal = new GregorianCalendar();
			cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
			cal.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
			cal.set(Calendar.DAY_OF_MONTH,
					Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 10);
			cal.set(Calendar.MILLISECOND, 0);

			Intent intentAlarm = new Intent(this, DailyBdayReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(this, 0,
					intentAlarm, 0);
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Cancelling the matching PendingIntent first clears any alarm already registered for
			// it before the new one is set.
			am.cancel(sender);
			am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, sender);

			// The flag is written only after setRepeating, so a run that stops before this point
			// schedules the alarm again next time.
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("startalarm", true);
			editor.commit();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listeners added in onCreate so SessionEvents stops calling into this
		// destroyed activity.
		SessionEvents.removeAuthListener(mSessionListener);
		SessionEvents.removeLogoutListener(mSessionListener);
		super.onDestroy();
	}

	public void showAlertDialog() {
		View v = getLayoutInflater().inflate(R.layout.message, null);

		HoloAlertDialogBuilder builder = new HoloAlertDialogBuilder(this);
		builder.setTitle("Birthday Wisher")
				.setMessage("Do you want to delete Birthday")
				.setIcon(R.drawable.ic_launcher);
		builder.setView(v);

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The titles "Facebook" and "Custom" are matched as text in onOptionsItemSelected, so the
		// strings must stay identical in both places.
		SubMenu subMenu1 = menu.addSubMenu("Add");
		subMenu1.add("Facebook");
		subMenu1.add("Custom");

		MenuItem subMenu1Item = subMenu1.getItem();
		subMenu1Item.setIcon(R.drawable.add_user);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem searchItem = menu.add("Search");
		searchItem
				.setIcon(R.drawable.search_icon)
				.setActionView(R.layout.collapsible_edittext)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// The search field lives inside the collapsible action view, and the watcher reloads the
		// list on every change to its text.
		searchbyname = (EditText) searchItem.getActionView().findViewById(
				R.id.searchbyname);
		searchbyname.addTextChangedListener(mTextWatcher);

		menu.add("Birthday sorted by name");
		menu.add("Birthday sorted by date");
		menu.add("Birthday in current month");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Items are identified by their title text, not by an id, so each branch must repeat the
		// exact string used in onCreateOptionsMenu.
		if (item.getTitle().equals("Facebook")) {

			if (!isNetworkAvailable()) {
				Toast.makeText(this,
						"Network is not available!", Toast.LENGTH_LONG).show();
				// Without a network the selection is reported as not handled, and no login starts.
				return false;

			} else {
				mFacebook.authorize(this, mPermissions,
						new LoginDialogListener());
			}
		} else if (item.getTitle().equals("Custom")) {

			Intent intent = new Intent(this, AddBday.class);
			startActivityForResult(intent, 11);
		} else if (item.getTitle().equals("Birthday sorted by name")) {

			getBdayList("order by name asc");

		} else if (item.getTitle().equals("Birthday sorted by date")) {

			getBdayList("order by date asc");

		} else if (item.getTitle().equals("Birthday in current month")) {

			// Calendar.MONTH is zero-based, so March gives 2 + 1 = 3, padded to "03". The suffix
			// becomes where SUBSTR(date,1,2) = '03' order by SUBSTR(date,4,2) asc. It keeps MM/DD
			// dates of that month and sorts them by the day digits.
			int monthNumber = Calendar.getInstance().get(Calendar.MONTH) + 1;
			String month;
			if (monthNumber < 10)
				month = "0" + String.valueOf(monthNumber);
			else
				month = String.valueOf(monthNumber);
			getBdayList("where SUBSTR(date,1,2) = '" + month
					+ "' order by SUBSTR(date,4,2) asc");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is first handed to the Facebook SDK so it can finish a pending login. The
		// list is then reloaded because AddBday or AddReminder may have changed rows.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
		getBdayList("");
		// Result code 13 reuses the returned intent and its extras to open AddReminder.
		if (resultCode == 13) {

			data.setClass(this, AddReminder.class);
			startActivityForResult(data, 11);
		}
	}

	/**
	 * Stored dates are read as "MM/DD" or "MM/DD/YYYY"; for example "03/14" becomes "14 Mar". The
	 * "Not Available" marker and Facebook's year-only "YYYY" have no "/" and are returned unchanged.
	 */
	private String convertBday(String bday) {

		if (bday.contains("/")) {
			bday = bday.split("/")[1] + " "
					+ monthName(Integer.parseInt(bday.split("/")[0]));
		}
		return bday;
	}

	/**
	 * Maps 1 to 12 onto a three-letter month name; any other number returns null.
	 */
	private String monthName(int monthNumber) {

		String month = null;
		switch (monthNumber) {
		case 1:
			month = "Jan";
			break;

		case 2:
			month = "Feb";
			break;

		case 3:
			month = "Mar";
			break;

		case 4:
			month = "Apr";
			break;

		case 5:
			month = "May";
			break;

		case 6:
			month = "Jun";
			break;

		case 7:
			month = "Jul";
			break;

		case 8:
			month = "Aug";
			break;

		case 9:
			month = "Sep";
			break;

		case 10:
			month = "Oct";
			break;

		case 11:
			month = "Nov";
			break;

		case 12:
			month = "Dec";
			break;
		default:
			break;
		}
		return month;
	}

	/**
	 * order is a raw SQL suffix appended after the table name. It is empty, an order by clause, or
	 * the month filter's where clause.
	 */
	private void getBdayList(String order) {
		System.out.println(order);
		// All eight lists are cleared together so their indices stay aligned.
		nameArrayList.clear();
		bdayArrayList.clear();
		emailArrayList.clear();
		phoneArrayList.clear();
		imageList.clear();
		id.clear();
		fbid.clear();
		isReminderSet.clear();

		try {
			// createDataBase runs before openDataBase on each load; the helper is kept in db for
			// later callers.
			db = new DB(Home.this);
			db.createDataBase();
			mydb = db.openDataBase();
			Cursor cursor = mydb.rawQuery("Select * from birthday " + order,
					null);

			// Each row appends one value to every list, so index i points at the same row in all
			// eight.
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				for (int i = 0; i < cursor.getCount(); i++) {

					nameArrayList.add(cursor.getString(cursor
							.getColumnIndex("name")));
					bdayArrayList.add(cursor.getString(cursor
							.getColumnIndex("date")));
					emailArrayList.add(cursor.getString(cursor
							.getColumnIndex("email")));
					phoneArrayList.add(cursor.getString(cursor
							.getColumnIndex("phone")));
					id.add(cursor.getInt(cursor.getColumnIndex("userid")));
					fbid.add(cursor.getString(cursor.getColumnIndex("fb_id")));
					imageList
							.add(cursor.getString(cursor.getColumnIndex("image")));
					isReminderSet.add(cursor.getInt(cursor
							.getColumnIndex("reminder")));
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (nameArrayList.size() > 0) {

			btLay.setVisibility(View.GONE);
			bdayList.setVisibility(View.VISIBLE);

		} else {

			// The month filter's "where" clause that finds no rows shows the toast and reloads with
			// no clause. The reload passes an empty string, so it reaches the other branch and
			// cannot recurse again.
			if (order.startsWith("where")) {
				Toast.makeText(this,
						"No Birthday in current month", Toast.LENGTH_LONG)
						.show();
				getBdayList("");
				return;
			} else {
				btLay.setVisibility(View.VISIBLE);
				bdayList.setVisibility(View.GONE);
			}
		}
		// A new adapter is set on each load. It keeps references to these same list objects, not
		// copies.
		adapter = new BdayListAdapter(this, nameArrayList, bdayArrayList);
		bdayList.setAdapter(adapter);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Returns true whenever any active network is reported, without checking whether it is
		// connected.
		return activeNetworkInfo != null;
	}

	/**
	 * Adapter over the name and date lists. The other per-row values are read from the activity's
	 * parallel lists at the same position.
	 */
	private class BdayListAdapter extends BaseAdapter {

		private ArrayList<String> nameList, bdayList;

		public BdayListAdapter(Context c, ArrayList<String> nameList,
				ArrayList<String> bdayList) {
			this.bdayList = bdayList;
			this.nameList = nameList;
		}

		public int getCount() {
			// The count follows nameList, so every parallel list must be at least as long for
			// getView to index them.
			return nameList.size();
		}

		public String getItem(int position) {
			return nameList.get(position);
		}

		public long getItemId(int position) {
			// Row ids are plain positions, matching the indices of the parallel lists.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = convertView;

			// A recycled row is reused as is; item is inflated only when there is none.
			if (row == null)
				row = getLayoutInflater().inflate(R.layout.item, null);

			TextView name = (TextView) row.findViewById(R.id.name);
			TextView bday = (TextView) row.findViewById(R.id.bday);
			TextView type = (TextView) row.findViewById(R.id.type);

			name.setText(nameList.get(position));
			// For example, a stored "03/14" shows as "Birthday: 14 Mar".
			bday.setText("Birthday: " + convertBday(bdayList.get(position)));

			WebView image = (WebView) row.findViewById(R.id.profileImage);
			ImageView image2 = (ImageView) row
					.findViewById(R.id.profileImage2);
			ImageView alarmImage = (ImageView) row
					.findViewById(R.id.alarmimage);

			// Custom entries show a local image URI in an ImageView. Imported entries load their
			// picture URL in the WebView.
			if (fbid.get(position).equals("custom")) {
				// An empty image path shows the layout's placeholder photo.
				if (imageList.get(position).length() > 0)
					image2.setImageURI(Uri.parse(imageList.get(position)));
				else
					image2.setImageResource(R.drawable.profileimage);

				image2.setVisibility(View.VISIBLE);

				image.setVisibility(View.GONE);
				type.setText("Custom");
			} else {
				// A recycled row may come from a Custom row, so its views are set back.
				image2.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				type.setText("");
				image.loadUrl(imageList.get(position));
			}

			// A reminder value of 1 shows the set-alarm icon, and any other value shows the empty
			// one.
			if (isReminderSet.get(position) == 1) {

				alarmImage.setImageResource(R.drawable.alarm_show);
			} else
				alarmImage.setImageResource(R.drawable.alarm_none);
			// The listener is replaced on each bind, so a recycled row opens the popup for its
			// current position.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					showEventPopup(position);
				}
			});

			return row;
		}
	}

	/**
	 * Opens a transparent dialog with actions for one entry. Each button reads the parallel lists
	 * at selectedIndex at the moment it is clicked.
	 */
	private void showEventPopup(final int selectedIndex) {
		final Dialog dialog = new Dialog(Home.this, R.style.Theme_Transparent);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating the Layout
		View v = li.inflate(R.layout.event_popup, null);

		Button msg = (Button) v.findViewById(R.id.msgbt);
		Button edit = (Button) v.findViewById(R.id.editbt);
		Button alarm = (Button) v.findViewById(R.id.alarmbt);
		Button delete = (Button) v.findViewById(R.id.deletebt);
		Button close = (Button) v.findViewById(R.id.close);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// MessageList receives the entry's fields, with the fb_id value under the key
				// "fbid".
				Intent intent = new Intent(Home.this, MessageList.class);
				intent.putExtra("name", nameArrayList.get(selectedIndex));
				intent.putExtra("email", emailArrayList.get(selectedIndex));
				intent.putExtra("phone", phoneArrayList.get(selectedIndex));
				intent.putExtra("date", bdayArrayList.get(selectedIndex));
				intent.putExtra("id", id.get(selectedIndex));
				intent.putExtra("image", imageList.get(selectedIndex));
				intent.putExtra("fbid", fbid.get(selectedIndex));
				startActivity(intent);
				dialog.dismiss();
			}
		});

		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Home.this, AddBday.class);
				// The edit flag marks this launch as an edit, and "type" carries the fb_id value.
				intent.putExtra("edit", true);
				intent.putExtra("name", nameArrayList.get(selectedIndex));
				intent.putExtra("email", emailArrayList.get(selectedIndex));
				intent.putExtra("phone", phoneArrayList.get(selectedIndex));
				intent.putExtra("date", bdayArrayList.get(selectedIndex));
				intent.putExtra("id", id.get(selectedIndex));
				intent.putExtra("image", imageList.get(selectedIndex));
				intent.putExtra("type", fbid.get(selectedIndex));
				startActivityForResult(intent, 11);
				dialog.dismiss();
			}
		});

		// Deletes the birthday row by userid, cancels its reminder alarm, removes its reminder row
		// and then reloads. It relies on the db helper left by the last getBdayList.
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Delete from table Birthday

				db.openDataBase().delete("birthday",
						"userid" + " = " + String.valueOf(id.get(selectedIndex)),
						null);
				db.close();

				// Remove pending Intents for reminders
				Intent intentAlarm = new Intent(Home.this, BdayReceiver.class);
				intentAlarm.putExtra("id", id.get(selectedIndex));
				// PendingIntent matching ignores extras but compares the target class and request
				// code. Using the userid as request code therefore cancels an alarm only if it was
				// registered with BdayReceiver and that same userid.
				PendingIntent sender = PendingIntent.getBroadcast(Home.this,
						id.get(selectedIndex), intentAlarm, 0);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.cancel(sender);

				// Delete from table reminder if exist already
				db.openDataBase().delete("reminder",
						"id" + " = " + String.valueOf(id.get(selectedIndex)),
						null);
				db.close();

				// Reloads with no suffix, which also shows the empty layout if this was the last
				// row.
				getBdayList("");
				dialog.dismiss();
			}
		});

		alarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AddReminder receives the same fields as the edit screen, with the fb_id value
				// under "type".
				Intent intent = new Intent(Home.this, AddReminder.class);
				intent.putExtra("name", nameArrayList.get(selectedIndex));
				intent.putExtra("email", emailArrayList.get(selectedIndex));
				intent.putExtra("phone", phoneArrayList.get(selectedIndex));
				intent.putExtra("date", bdayArrayList.get(selectedIndex));
				intent.putExtra("id", id.get(selectedIndex));
				intent.putExtra("image", imageList.get(selectedIndex));
				intent.putExtra("type", fbid.get(selectedIndex));
				startActivityForResult(intent, 11);
				dialog.dismiss();
			}
		});

		dialog.setContentView(v);
		dialog.show();
	}

	/**
	 * ------------------Facebook Integration--------------
	 */

	private class SessionListener implements SessionEvents.AuthListener,
			SessionEvents.LogoutListener {

		/**
		 * Saves the session, shows the progress dialog and starts the import.
		 * GetBdays.onPostExecute cancels the dialog on each handled path.
		 */
		public void onAuthSucceed() {

			SessionStore.save(mFacebook, Home.this);

			dialog = new ProgressDialog(Home.this);
			dialog.setMessage("Getting Facebook Bdays");
			dialog.show();

			new GetBdays().execute("");
		}

		public void onAuthFail(String error) {

		}

		public void onLogoutBegin() {

		}

		public void onLogoutFinish() {
			// Clears the stored session when logout finishes.
			SessionStore.clear(Home.this);
		}
	}

	private class GetBdays extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String response = null;

			try {

				// Runs off the UI thread; any exception is printed and leaves the response null.
				response = getFrienList(mFacebook.getAccessToken());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Runs on the UI thread. JSON problems and FacebookError are printed and the
				// progress dialog is cancelled.
				JSONObject json = Util.parseJson(result);
				System.out.println(json.toString());

				String[] friend_id = new String[json.getJSONArray("data")
						.length()];
				String[] friend_name = new String[json.getJSONArray("data")
						.length()];
				String[] friend_bday = new String[json.getJSONArray("data")
						.length()];
				String[] friend_image = new String[json.getJSONArray("data")
						.length()];

				// Opens the database through the helper left by the last getBdayList, which
				// onCreate has already run.
				mydb = db.openDataBase();
				for (int i = 0; i < json.getJSONArray("data").length(); i++) {

					friend_id[i] = json.getJSONArray("data").getJSONObject(i)
							.getString("id");
					friend_name[i] = json.getJSONArray("data").getJSONObject(i)
							.getString("name");
					friend_image[i] = json.getJSONArray("data").getJSONObject(i)
							.getString("picture");
					JSONObject json1 = (JSONObject) json.getJSONArray("data")
							.get(i);
					// An entry gets its birthday only when it has exactly four keys, the requested
					// id, name, picture and birthday. Any other count stores "Not Available",
					// which convertBday shows unchanged.
					if (json1.length() == 4)
						friend_bday[i] = json1.getString("birthday");
					else
						friend_bday[i] = "Not Available";

					ContentValues values = new ContentValues();

					values.put("name", friend_name[i]);
					values.put("fb_id", friend_id[i]);
					values.put("image", friend_image[i]);
					values.put("date", friend_bday[i]);

					// Any existing row with this fb_id is deleted before the insert, so
					// re-importing replaces a friend's row instead of adding a duplicate. The new
					// row is given only name, fb_id, image and date.
					Cursor cursor = mydb.rawQuery(
							"select * from birthday where fb_id = ?",
							new String[] { friend_id[i] });

					if (cursor.getCount() > 0)
						mydb.delete("birthday", "fb_id = ?",
								new String[] { friend_id[i] });
					cursor.close();

					// Inserting the friend's birthday
					mydb.insert("birthday", null, values);
				}
				db.close();
				dialog.cancel();
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.cancel();
			} catch (FacebookError e) {
				e.printStackTrace();
				dialog.cancel();
			}

			// The reload and the NotificationService start run whether or not the import
			// succeeded.
			getBdayList("");

			Intent intent = new Intent(Home.this, NotificationService.class);
			startService(intent);

		}

	}

	/**
	 * Forwards the login dialog's outcome to SessionEvents; a cancel is reported as a login error
	 * with the text "Action Canceled".
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {

		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	/**
	 * Fetches the friends list with id, name, birthday and picture in one GET. The base URL comes
	 * from the graph_url preference and falls back to the public Graph endpoint. Network errors
	 * are only logged.
	 */
	public String getFrienList(String token) {
		InputStream is = null;
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httppost = new HttpGet(
					getSharedPreferences("my_pref", MODE_PRIVATE).getString("graph_url", "https://graph.facebook.com/")
							+ "me/friends?fields=id,name,birthday,picture&access_token="
							+ token);

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {
			Log.e("ERROR", "Error in http connection " + e.toString());

		}

		// If the request failed, is stays null and reading throws, which this block catches, so
		// the method returns the empty string. Otherwise every line of the body is joined with
		// "\n".
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString(); // result is the string that contains all
									// the friends data

			Log.i("RESULT", result);
		} catch (Exception e) {
			Log.e("ERROR", "Error converting result " + e.toString());
		}

		return result;

	}

	/**
	 * Reloads the parallel lists and the adapter whenever the search text changes. It uses the db
	 * helper set by getBdayList, which has already run in onCreate before the menu exists.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text reloads every row in table order.
			if (searchbyname.getText().length() == 0) {
				try {
					db.createDataBase();
					mydb = db.openDataBase();
					Cursor cursor = mydb.rawQuery("Select * from birthday",
							null);

					// The lists are cleared only when the query returns rows, so text with no
					// match keeps the previously shown rows.
					if (cursor.getCount() > 0) {
						nameArrayList.clear();
						bdayArrayList.clear();
						emailArrayList.clear();
						phoneArrayList.clear();
						imageList.clear();
						id.clear();
						fbid.clear();
						isReminderSet.clear();

						cursor.moveToFirst();

						for (int i = 0; i < cursor.getCount(); i++) {

							nameArrayList.add(cursor.getString(cursor
									.getColumnIndex("name")));
							bdayArrayList.add(cursor.getString(cursor
									.getColumnIndex("date")));
							emailArrayList.add(cursor.getString(cursor
									.getColumnIndex("email")));
							phoneArrayList.add(cursor.getString(cursor
									.getColumnIndex("phone")));
							id.add(cursor.getInt(cursor.getColumnIndex("userid")));
							fbid.add(cursor.getString(cursor
									.getColumnIndex("fb_id")));
							imageList.add(cursor.getString(cursor
									.getColumnIndex("image")));
							isReminderSet.add(cursor.getInt(cursor
									.getColumnIndex("reminder")));
							cursor.moveToNext();
						}
					}
					cursor.close();
					db.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				adapter = new BdayListAdapter(Home.this, nameArrayList,
						bdayArrayList);
				bdayList.setAdapter(adapter);
			} else if (searchbyname.getText().length() > 0) {

				try {
					db.createDataBase();
					mydb = db.openDataBase();
					// The typed text is bound as a parameter with % appended, so "Jo" matches
					// names starting with "Jo". SQLite's LIKE ignores case for ASCII letters, so
					// "jo" matches too.
					Cursor cursor = mydb
							.rawQuery(
									"Select * from birthday where name like ?",
									new String[] { searchbyname.getText()
											.toString() + "%" });

					if (cursor.getCount() > 0) {
						nameArrayList.clear();
						bdayArrayList.clear();
						emailArrayList.clear();
						phoneArrayList.clear();
						imageList.clear();
						id.clear();
						fbid.clear();
						isReminderSet.clear();

						cursor.moveToFirst();

						for (int i = 0; i < cursor.getCount(); i++) {

							nameArrayList.add(cursor.getString(cursor
									.getColumnIndex("name")));
							bdayArrayList.add(cursor.getString(cursor
									.getColumnIndex("date")));
							emailArrayList.add(cursor.getString(cursor
									.getColumnIndex("email")));
							phoneArrayList.add(cursor.getString(cursor
									.getColumnIndex("phone")));
							id.add(cursor.getInt(cursor.getColumnIndex("userid")));
							fbid.add(cursor.getString(cursor
									.getColumnIndex("fb_id")));
							imageList.add(cursor.getString(cursor
									.getColumnIndex("image")));
							isReminderSet.add(cursor.getInt(cursor
									.getColumnIndex("reminder")));
							cursor.moveToNext();
						}
					}
					cursor.close();
					db.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				adapter = new BdayListAdapter(Home.this, nameArrayList,
						bdayArrayList);
				bdayList.setAdapter(adapter);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
