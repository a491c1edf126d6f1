/*
 * Schedules a one-shot birthday reminder for an entry whose name, email, phone, date, id, type and
 * image arrive as extras. The date and time sliders update the shared date and time strings. The
 * reminder button parses those strings into the next future occurrence and arms an RTC_WAKEUP
 * alarm that broadcasts the entry id to BdayReceiver. It then stores the alarm in the reminder
 * table and flags the birthday row with reminder 1.
 */
package com.obmeza.birthdaywisher;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Leadbolt.AdController;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AddReminder extends SherlockActivity implements View.OnClickListener
{
	private Button setDate, setTime, setReminder;
	private SQLiteDatabase mydb;
	private DB db;
	private TextView nameText;
	private EditText emailEdit, phoneEdit;
	private ImageView image;
	private WebView webimage;
	/**
	 * date starts in whatever form the caller sends, such as "03/07/1990", and the date slider
	 * replaces it with unpadded month/day like "3/7". Only the first two slash-separated parts are
	 * read. time holds 24-hour HH:mm.
	 */
	private String name, email, phoneNo, date, time;
	/**
	 * Entry userid, or -1 when the extra is missing; it also serves as the PendingIntent request
	 * code.
	 */
	int id=0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addalarm);
		
		
		AdController mycontroller = new AdController(this, getResources().getString(R.string.LEADBOLT_NOTIFICATION_ID));
	    mycontroller.loadNotification();
	    
	    AdController myController = new AdController(getApplicationContext(), getResources().getString(R.string.LEADBOLT_APPICON_ID));
	    myController.loadIcon();
	    
	    Typeface tf=Typeface.createFromAsset(getAssets(),"Candles.TTF");

        BitmapDrawable bg=(BitmapDrawable)getResources().getDrawable(R.drawable.backrepeat);
        bg.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
        getSupportActionBar().setBackgroundDrawable(bg);
		
		getSupportActionBar().setTitle("Birthday Wisher");
		getSupportActionBar().setIcon(R.drawable.icon);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		try
    	{
    		LinearLayout adLayout=(LinearLayout)findViewById(R.id.addLayout);
            AdView ads=new AdView(this,AdSize.BANNER,getResources().getString(R.string.ADMOB_APPID));
            adLayout.addView(ads);
            AdRequest request=new AdRequest();
            ads.loadAd(request);
    	}catch(Exception e){System.out.println(e.toString());}
		
		
		name=getIntent().getStringExtra("name");
		email=getIntent().getStringExtra("email");
		phoneNo=getIntent().getStringExtra("phone");
		date=getIntent().getStringExtra("date");	
		id=getIntent().getIntExtra("id", -1);

		nameText=(TextView)findViewById(R.id.name);
		emailEdit=(EditText)findViewById(R.id.email);
		phoneEdit=(EditText)findViewById(R.id.mobile);
		nameText.setText(name);
		emailEdit.setText(email);
		phoneEdit.setText(phoneNo);
		
		
		image=(ImageView)findViewById(R.id.profileImage);
		webimage=(WebView)findViewById(R.id.webImage);
		
		setDate=(Button)findViewById(R.id.datebt);
		setTime=(Button)findViewById(R.id.timebt);
		// The time defaults to now in %tR form, e.g. 14:05.
		setTime.setText(String.format("%tR", Calendar.getInstance()));
		time=setTime.getText().toString();
		setReminder=(Button)findViewById(R.id.reminderbt);
		setDate.setOnClickListener(this);
		setTime.setOnClickListener(this);
		setReminder.setOnClickListener(this);

		setDate.setText(date);
		
		nameText.setTypeface(tf);
        emailEdit.setTypeface(tf);
        phoneEdit.setTypeface(tf);
        setDate.setTypeface(tf);
        setTime.setTypeface(tf);
        setReminder.setTypeface(tf);
        
        try 
        {
			// Created once here and reused by the reminder button, which opens and closes it on
			// each use.
			db=new DB(this);
			db.createDataBase();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Same picture handling as AddBday: "custom" means a local URI in the ImageView, otherwise
		// a URL in the WebView.
		if(getIntent().getStringExtra("type").equals("custom"))
		{
			webimage.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			if(getIntent().getStringExtra("image").length() > 0)
				image.setImageURI(Uri.parse(getIntent().getStringExtra("image")));
		}
		else
		{
			webimage.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
			webimage.loadUrl(getIntent().getStringExtra("image"));
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{

		// Id 1 is the date slider and id 2 the time slider; any other id gets null.
		return id == 1 ? new DefaultDateSlider(this, mDateSetListener, Calendar.getInstance())
				: id == 2 ? new TimeSlider(this, mTimeSetListener, Calendar.getInstance()) : null;
	}
	
	private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() 
	{
		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) 
		{
			// The button shows day and short month, e.g. "7 Mar"; date keeps month/day with no
			// year, e.g. "3/7".
			setDate.setText(new StringBuilder().append(selectedDate.get(Calendar.DATE)).append(" ").append(monthName(selectedDate.get(Calendar.MONTH)+1)).toString());
			date=selectedDate.get(Calendar.MONTH)+1+"/"+selectedDate.get(Calendar.DATE);
		}
	};
	
	private DateSlider.OnDateSetListener mTimeSetListener = new DateSlider.OnDateSetListener() 
	{
		@Override
		public void onDateSet(DateSlider view, Calendar selectedDateTime) 
		{
			setTime.setText(String.format("%tR", selectedDateTime));
			time=setTime.getText().toString();
		}
	};
	
	@Override
	public void onClick(View v)
	{
		if(v==findViewById(R.id.datebt))
		{
			showDialog(1);
		}
		if(v==findViewById(R.id.timebt))
		{
			showDialog(2);
		}
		if(v==findViewById(R.id.reminderbt))
		{
			
			String dates[]=date.split("/");
			String times[]=time.split(":");
			Calendar cal=new GregorianCalendar();
			// The alarm is set for this year's month and day at the chosen time, with seconds
			// zeroed. If that moment has already passed it moves to next year, so "3/7" at
			// "09:00", once gone by this year, fires in month 3, day 7 of the next year.
			cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
			cal.set(Calendar.MONTH,Integer.parseInt(dates[0])-1);
			cal.set(Calendar.DATE,Integer.parseInt(dates[1]));
			cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(times[0]));
			cal.set(Calendar.MINUTE,Integer.parseInt(times[1]));
			cal.set(Calendar.SECOND,0);
			cal.set(Calendar.MILLISECOND,0);
			if(cal.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) 
				cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR)+1);
			
			Intent intentAlarm = new Intent(this, BdayReceiver.class);
			intentAlarm.putExtra("id",id);
			
			// Using the same request code and intent lets cancel() remove any alarm already armed
			// for this entry before set() arms the new one.
			PendingIntent sender = PendingIntent.getBroadcast(this, id,intentAlarm,0);
			AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
			am.cancel(sender);
			am.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),sender);
			
			// Built from the raw split strings, e.g. "Reminder is set to 09:00 7 Mar,<year>".
			Toast.makeText(this,"Reminder is set to "+times[0]+":"+times[1]+" "+dates[1]+" "+monthName(Integer.parseInt(dates[0]))+","+cal.get(Calendar.YEAR),Toast.LENGTH_LONG).show();
			
			mydb=db.openDataBase();
			ContentValues values=new ContentValues();
			// Stored as epoch milliseconds of the alarm moment.
			values.put("time", cal.getTimeInMillis());
			values.put("name", name);
			values.put("id",id);
			// Any earlier reminder row for this entry goes with its cancelled alarm.
			mydb.delete("reminder", "id = ?", new String[] { String.valueOf(id) });
			mydb.insert("reminder", null, values);
			
			ContentValues values1=new ContentValues();
			values1.put("reminder",1);
			// Flags the birthday row so it records that a reminder exists.
			mydb.update("birthday", values1, "userid = "+id, null);

			db.close();
    		
			finish();
		}
		
	}
	
	/**
	 * Takes a 1-based month and returns its three-letter English name, or null outside 1 to 12.
	 */
	private String monthName(int month)
	{
		String s=null;
		switch (month) {
		case 1:
			s="Jan";
			break;
		case 2:
			s="Feb";
			break;
		case 3:
			s="Mar";
			break;
		case 4:
			s="Apr";
			break;
		case 5:
			s="May";
			break;
		case 6:
			s="Jun";
			break;
		case 7:
			s="Jul";
			break;
		case 8:
			s="Aug";
			break;
		case 9:
			s="Sep";
			break;
		case 10:
			s="Oct";
			break;
		case 11:
			s="Nov";
			break;
		case 12:
			s="Dec";
			break;
		}
		return s;
	}
}
