/*
 * Alarm receiver for one contact id: it reads that contact's birthday row and starts BdayDialog.
 * FLAG_ACTIVITY_NEW_TASK is set because the activity is started from a receiver context.
 */
package com.obmeza.birthdaywisher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.io.IOException;

public class BdayReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DB db = new DB(context);
		int id = intent.getIntExtra("id", -1);
		try {
			db.createDataBase();
			Cursor c = db.openDataBase().rawQuery("Select * from birthday where userid =" +id, null);
			if(c.getCount() > 0) {
				c.moveToFirst();
				for(int i=0; i <c.getCount(); i++) {
					Intent dialogIntent = new Intent(context, BdayDialog.class);
					// Copies all of the alarm's extras first; the lines below then overwrite name,
					// date, fbid and id with values from the database row.
					dialogIntent.putExtras(intent.getExtras());
					dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					dialogIntent.putExtra("name", c.getString(c.getColumnIndex("name")));
					dialogIntent.putExtra("date", c.getString(c.getColumnIndex("date")));
					dialogIntent.putExtra("fbid", c.getString(c.getColumnIndex("fb_id")));
					dialogIntent.putExtra("id", c.getInt(c.getColumnIndex("userid")));
					context.startActivity(dialogIntent);
				}
			}
			c.close();
			db.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

}
