/*
 * Two-level greeting picker: it first lists each category in birthday_msg with its message count,
 * and a tap on a category swaps the list adapter to that category's messages. A tap on a message
 * opens ShareMsg with the contact extras received from BdayDialog, plus the whole message list and
 * the chosen index. The token field records which level is shown, so back and the action bar go
 * from messages to categories and from categories out of the activity. Categories and counts are
 * read once in onCreate, and messages are read again on each category tap.
 */
package com.obmeza.birthdaywisher;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Leadbolt.AdController;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

public class MessageList extends SherlockListActivity {
	private SQLiteDatabase mydb;
	private DB db;
	/**
	 * Holds "category" or "messages" once onCreate has run; it is empty only before
	 * loadCategories.
	 */
	private String token="";
	/**
	 * Parallel lists: countList.get(i) is the message count, as text, for catList.get(i).
	 */
	ArrayList<String> catList;
	ArrayList<String>  countList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.messagelist);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.backrepeat);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		getSupportActionBar()
				.setBackgroundDrawable(bg);
		getSupportActionBar().setTitle("Birthday Wisher");
		getSupportActionBar().setIcon(R.drawable.icon);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// A banner failure is only printed, so the category list still loads.
		try {
       	 LinearLayout adLayout = (LinearLayout)findViewById(R.id.addLayout);
       	   AdView ads = new AdView(this, AdSize.BANNER, getResources().getString(R.string.ADMOB_APPID));    
           adLayout.addView(ads);
           AdRequest request = new AdRequest();          
           ads.loadAd(request);
        }
        catch(Exception e) {
        	System.out.println(e.toString());
        }
		try {
       	 catList = new ArrayList<String>();
       	 countList = new ArrayList<String>();
       	db = new DB(this);
			db.createDataBase();
			mydb = db.openDataBase();
		// One count query runs per category, so n categories cost n+1 queries; the count is read
		// as a string because the adapter shows it as text.
		Cursor c = mydb.rawQuery("Select distinct category from birthday_msg",null);
		if(c.getCount() > 0) {
			c.moveToFirst();
			for(int i=0; i < c.getCount(); i++)
			{
				catList.add(c.getString(c.getColumnIndex("category")));
				Cursor c1 = mydb.rawQuery("SELECT count(message) FROM birthday_msg where category= \""+c.getString(c.getColumnIndex("category"))+"\"", null);
				c1.moveToFirst();
				countList.add(c1.getString(0));
				c1.close();
				c.moveToNext();
			}
		}
		c.close();
			db.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
       	// Runs even if the database read failed; the lists are then empty or partly filled, and
       	// the screen shows that many rows.
       	loadCategories();
       	AdController mycontroller = new AdController(this, getResources().getString(R.string.LEADBOLT_NOTIFICATION_ID));
		mycontroller.loadNotification();
		AdController myController = new AdController(getApplicationContext(), getResources().getString(R.string.LEADBOLT_APPICON_ID));
		myController.loadIcon();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any action bar item, not only home, acts like back: from messages it returns to
		// categories, and from categories it closes the activity.
		if (token.equals("messages")) {
			loadCategories();
		} else if (token.equals("category")) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadCategories() {
		setListAdapter(new CategoryAdapter(catList, countList));
		token = "category";
	}

	/**
	 * getItem and getItemId return placeholders, and each row sets its own click listener instead
	 * of relying on the list's item click.
	 */
	private class CategoryAdapter extends BaseAdapter {

		private ArrayList<String> catList;
		private ArrayList<String> countList;
		public CategoryAdapter(ArrayList<String> cat, ArrayList<String> count) {
			catList = cat;
			countList = count;
		}

		public int getCount() {
			return catList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertedView, ViewGroup parent) {
			// Ignores convertedView and inflates a new row on every call.
			View row = getLayoutInflater().inflate(R.layout.listitem , null);
			TextView catname = (TextView) row.findViewById(R.id.catname);
			TextView count = (TextView) row.findViewById(R.id.count);
			catname.setText(catList.get(position));
			count.setText(countList.get(position));
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loadMessages(catList.get(position));
				}
			});
			return row;
		}
	}

	/**
	 * Reads one category's messages from the database again on every tap and replaces the adapter;
	 * on an IOException the category list stays and token is unchanged.
	 */
	private void loadMessages(String category) {
		try {
			ArrayList<String> msgList = new ArrayList<String>();
			
			db = new DB(this);
			db.createDataBase();
			mydb = db.openDataBase();
			
			Cursor c = mydb.rawQuery("Select * from birthday_msg where category = \"" 
		+ category + "\"", null);
			
			if(c.getCount() > 0) {
				c.moveToFirst();
				for(int i = 0; i < c.getCount(); i++)
				{
					msgList.add(c.getString(c.getColumnIndex("message")));
					c.moveToNext();
				}
			}
			c.close();
			db.close();
			
			setListAdapter(new MessageAdapter(msgList));
			// Set only after the new adapter is in place, so back goes to categories only once
			// messages are shown.
			token = "messages";
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	private class MessageAdapter extends BaseAdapter {
		private ArrayList<String> msgList;
		public MessageAdapter(ArrayList<String> msg) {
			msgList = msg;
		}

		public int getCount() {
			return msgList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertedView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.listmsgtext , null);
			// The multiline view shows at most 3 lines ending in "..."; its size, color and text
			// are set again for each row.
			TextViewMultilineEllipse msgText = (TextViewMultilineEllipse) row.findViewById(R.id.msgtext);
			msgText.setEllipsis("...");
			msgText.setMaxLines(3);
			msgText.setTextSize(16); 
			msgText.setText(msgList.get(position));
			msgText.setTextColor(Color.parseColor("#ed6bb2"));
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final Intent shareIntent = new Intent(MessageList.this, ShareMsg.class);
					// These extras come from the intent BdayDialog built; id is -1 and the strings
					// are null when the activity was started without them.
					shareIntent.putExtra("name", getIntent().getStringExtra("name"));
					shareIntent.putExtra("id", getIntent().getIntExtra("id", -1));
					shareIntent.putExtra("fbid", getIntent().getStringExtra("fbid"));
					shareIntent.putExtra("email", getIntent().getStringExtra("email"));
					shareIntent.putExtra("phone", getIntent().getStringExtra("phone"));
					// ShareMsg gets the whole category list and the tapped index, not only the
					// message text.
					shareIntent.putExtra("msgList", msgList);
					shareIntent.putExtra("msgIndex", position);
					startActivity(shareIntent);
				}
			});
			return row;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// super.onKeyDown is never called and false is returned for every key, so back does only
		// what the token selects.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: 
	         if (token.equals("messages")) {
	     		loadCategories();
	     	} else if (token.equals("category")) {
	     		finish();
	     	}
		}
		return false;
	}
	

}
