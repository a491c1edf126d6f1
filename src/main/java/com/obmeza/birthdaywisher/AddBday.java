/*
 * Collects a person's name, phone, email, birthday and picture, and either inserts a new row into
 * the "birthday" table or, when started with the "edit" extra, updates the row whose userid
 * arrived in the "id" extra. The date slider dialog fills the shared date field. Picked images
 * pass through onActivityResult into imgPath, which is the value that gets saved. An edit returns
 * the new values with result code 11. An insert instead opens a reminder prompt, whose yes button
 * returns the row with the largest userid under result code 13.
 */
package com.obmeza.birthdaywisher;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Leadbolt.AdController;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class AddBday extends SherlockActivity
{
	private EditText name;
	private EditText phone;
	private EditText email;
	private Button datebt;
	private Button addbt;
	private ImageView image;
	private WebView webImage;
	/**
	 * Path or URI string of the chosen picture, written to the image column; empty means none, and
	 * onActivityResult or saveBitmap overwrite it as images arrive.
	 */
	private String imgPath="";
	Typeface tf;
	/**
	 * Stored as zero-padded month/day/year, e.g. "03/07/1990"; an empty string means no date has
	 * been picked yet, which blocks saving.
	 */
	String date="";
	ActionMode mMode;
	/**
	 * Set by startCamera just before the capture starts; the request 12 branch of onActivityResult
	 * reads it back to find the captured file.
	 */
	private Uri outputFileUri;
	
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	
    	// The theme is applied before super.onCreate and setContentView so the layout and action
    	// bar are built with it.
    	setTheme(R.style.Theme_Sherlock);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.addbday);
        
        name=(EditText)findViewById(R.id.name);
        phone=(EditText)findViewById(R.id.mobile);
        email=(EditText)findViewById(R.id.email);
        image=(ImageView)findViewById(R.id.profileImage);
        datebt=(Button)findViewById(R.id.datebt);
        
        // Font loaded from assets, then applied to the button and text fields further down.
        tf=Typeface.createFromAsset(getAssets(),"Candles.TTF");
        
        AdController mycontroller = new AdController(this, getResources().getString(R.string.LEADBOLT_NOTIFICATION_ID));
	    mycontroller.loadNotification();
	    
	    AdController myController = new AdController(getApplicationContext(), getResources().getString(R.string.LEADBOLT_APPICON_ID));
	    myController.loadIcon();
	    
        
        // The background drawable is tiled in both directions so it fills the whole action bar at
        // any width.
        BitmapDrawable bg=(BitmapDrawable)getResources().getDrawable(R.drawable.backrepeat);
        bg.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
        getSupportActionBar().setBackgroundDrawable(bg);
		
		getSupportActionBar().setTitle("Birthday Wisher");
		getSupportActionBar().setIcon(R.drawable.icon);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		
		
        addbt=(Button)findViewById(R.id.addbt);
        
        addbt.setTypeface(tf);
        
        datebt.setTypeface(tf);
        
        name.setTypeface(tf);
        phone.setTypeface(tf);
        email.setTypeface(tf);
        
        webImage=(WebView)findViewById(R.id.webImage);
        
        // A failure while adding the banner is only printed, so the form keeps working without it.
        try
    	{
    		LinearLayout adLayout=(LinearLayout)findViewById(R.id.addLayout);
            AdView ads=new AdView(this,AdSize.BANNER,getResources().getString(R.string.ADMOB_APPID));
            adLayout.addView(ads);
            AdRequest request=new AdRequest();
            ads.loadAd(request);
    	}catch(Exception e){System.out.println(e.toString());}
        
    	// In edit mode the caller passes the row's fields as extras; "type" decides whether the
    	// picture is a local URI for the ImageView ("custom") or a URL loaded into the WebView.
    	if(getIntent().getBooleanExtra("edit", false)==true)
    	{
    		if(getIntent().getStringExtra("type").equals("custom"))
    		{
    			webImage.setVisibility(View.GONE);
    			image.setVisibility(View.VISIBLE);
    			if(getIntent().getStringExtra("image").length() > 0)
    				image.setImageURI(Uri.parse(getIntent().getStringExtra("image")));
    		}
			else
			{
				webImage.setVisibility(View.VISIBLE);
    			image.setVisibility(View.GONE);
    			webImage.loadUrl(getIntent().getStringExtra("image"));
			}
    		// Seeding imgPath with the existing picture means saving without picking a new image
    		// keeps the old one.
    		imgPath=getIntent().getStringExtra("image");
    		name.setText(getIntent().getStringExtra("name"));
    		email.setText(getIntent().getStringExtra("email"));
    		phone.setText(getIntent().getStringExtra("phone"));
    		datebt.setText(getIntent().getStringExtra("date"));
    		// Copying the date lets validation pass without reopening the date picker.
    		date=getIntent().getStringExtra("date");
    		addbt.setText("Save Changes");
    	}
    	
    	addbt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The database is opened on every click, even when validation fails and nothing is
				// written, and closed after it.
				DB db=new DB(AddBday.this);
				SQLiteDatabase mydb=db.openDataBase();
				// Checks run in order (name, then date), so only the first missing field is
				// reported.
				if(name.getText().length()==0)
				{
					Toast.makeText(AddBday.this, "Please enter name.", Toast.LENGTH_LONG).show();
				}
				else if(date.length()==0)
				{
					Toast.makeText(AddBday.this, "Please select date.", Toast.LENGTH_LONG).show();
				}
				else if(getIntent().getBooleanExtra("edit",false)==true)
				{
					ContentValues values=new ContentValues();
					values.put("name", name.getText().toString());
					values.put("image", imgPath);
					values.put("date", date);
					values.put("phone", phone.getText().toString());
					values.put("email", email.getText().toString());
					
					// Only the row whose userid equals the "id" extra is changed, and the reminder
					// column is left as it was; a missing extra gives -1.
					mydb.update("birthday", values, "userid = "+getIntent().getIntExtra("id", -1), null);
					// Result code 11 hands the edited values back; the date is sent under both
					// "birthday" and "date", and reminder is always 0.
					Bundle bundle=new Bundle();
					bundle.putString("name", name.getText().toString());
					bundle.putString("birthday", date);
					bundle.putString("date", date);
					bundle.putString("phone", phone.getText().toString());
					bundle.putString("email", email.getText().toString());
					bundle.putInt("reminder", 0);
					Intent intent=new Intent();
					intent.putExtras(bundle);
					setResult(11,intent);
					finish();
				}
				else
				{
					ContentValues values=new ContentValues();
					values.put("name", name.getText().toString());
					// New entries are tagged "custom" in fb_id; that column later comes back as
					// the "type" extra, which picks local-URI display over the WebView.
					values.put("fb_id", "custom");
					values.put("image", imgPath);
					values.put("date", date);
					values.put("phone", phone.getText().toString());
					values.put("email", email.getText().toString());
					// Starts at 0; AddReminder sets it to 1 once a reminder is scheduled.
					values.put("reminder", 0);
					
					mydb.insert("birthday", null, values);
					// The activity is not finished here; the buttons in showReminderAlert finish
					// it.
					showReminderAlert();
				}
				db.close();
			}
        	
        });
    	
    	datebt.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Id 1 is passed, but onCreateDialog builds the same date slider for any id.
				showDialog(1);
			}
        	
        });
    	
    	image.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
        		// Opens the gallery picker; the chosen image returns through onActivityResult as
        		// request 11.
        		Intent pickIntent = new Intent(Intent.ACTION_PICK);
		        pickIntent.setType("image/*");
		        startActivityForResult(pickIntent, 11);
			}});
    	
    	
        
    }
    
	@Override
	protected Dialog onCreateDialog(int id) 
	{

		// Starts at today's date; Activity.showDialog calls this once per id and reuses the dialog
		// afterwards.
		return new AlternativeDateSlider(this, mDateSetListener, Calendar.getInstance());
	}
	
	private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() 
	{
		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) 
		{
			datebt.setText(String.format("%te %tB %tY", selectedDate,selectedDate,selectedDate));
			// Zero-padded like Facebook's dates: March 7, 1990 becomes "03/07/1990".
			date=String.format("%tm/%td/%tY", selectedDate,selectedDate,selectedDate);
		}
	};
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	
    	// Request 11 is the gallery pick started from the image view's click handler.
    	if(requestCode == 11 && data != null)
    	{
    			
    			// Set first to the media store file path; getBitmap below then moves it to the
    			// downscaled copy it saves, if that write succeeds.
    			imgPath=getRealPathFromURI(data.getData());
        		int orientation;
        		try {
        			// ExifInterface takes a file path, which is why the content URI is resolved to
        			// a real path first.
        			ExifInterface exif = new ExifInterface(getRealPathFromURI(data.getData()));
        			// An image with no orientation tag counts as normal, unrotated.
        			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        			int angle = 0;

        			// Example: a ROTATE_90 tag gives angle 90, so the matrix rotates the decoded
        			// bitmap by 90 degrees before display; other tags leave angle 0.
        			if (orientation == ExifInterface.ORIENTATION_ROTATE_180) 
        			{
        				angle = 180;
        			} 
        			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
        			{
        				angle = 270;
        			}
        			else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
        			{
        				angle = 90;
        			}

        			System.out.println("mmmmmmmmmmmm  " +angle);
        			try
        			{
                		Matrix mat = new Matrix();
            			mat.preRotate(angle);
            			
            			Bitmap bmp=getBitmap(data.getData());
                    	// Applies the rotation matrix with filtering to the 1/16-scale bitmap from
                    	// getBitmap.
                    	Bitmap bmp1 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
                    	
                    	image.setImageBitmap(bmp1);	
        			}
            		catch(OutOfMemoryError e)
            		{
            			// When memory runs out, the view loads the original URI directly, without
            			// rotation.
            			image.setImageURI(data.getData());
            		}
    				
    			} catch (IOException e)
    			{
    				e.printStackTrace();
    				System.out.println(e.toString());
    			}
    			
    		
    		
    	}
    	
    	// Request 12 is the camera capture launched by startCamera.
    	if(requestCode == 12 )
    	{
    		
    	
    	
    		// The file URI chosen before launching the camera takes priority; the returned
    		// intent's URI is used only when none was set.
    		if(outputFileUri != null)
    		{
    			imgPath=outputFileUri.toString();
    			
    		    image.setImageBitmap(getPreview(outputFileUri));
    		}
    		else if(data != null )
    		{
    			imgPath=(data.getData().toString());

    		    image.setImageBitmap(getPreview(data.getData()));
    		}
            
    			
        		
        		int orientation;
        		try {
        			ExifInterface exif = new ExifInterface(imgPath);
        			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        			int angle = 0;

        			if (orientation == ExifInterface.ORIENTATION_ROTATE_180) 
        			{
        				angle = 180;
        			} 
        			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
        			{
        				angle = 270;
        			}
        			else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
        			{
        				angle = 90;
        			}

        			
        			
        			try
        			{       				
        				Matrix mat = new Matrix();
            			mat.preRotate(angle);        				
            			
                    	System.out.println(imgPath+"kkkkkkkkkkkkkkkkkkkkkkk ");
                    	
                    	// Decodes the picture again at 1/4 scale from imgPath and replaces the
                    	// preview set just above.
                    	Bitmap bmp = getPreview(Uri.parse(imgPath));
                    	
                    	image.setImageBitmap(bmp);	
        			}
            		catch(OutOfMemoryError e)
            		{
            		}
    				
    			} catch (IOException e)
    			{
    				e.printStackTrace();
    			}
    		
    	}
    	
   }
    
    /**
     * Queries the media store DATA column for the content URI and returns the first row's file
     * path, closing the cursor before returning.
     */
    public String getRealPathFromURI(Uri contentUri) 
    {
    	String [] proj={MediaStore.Images.Media.DATA};
    	Cursor cursor = getContentResolver().query( contentUri,
    	                proj, // Which columns to return
    	                null,       // WHERE clause; which rows to return (all rows)
    	                null,       // WHERE clause selection arguments (none)
    	                null); // Order-by clause
    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    	cursor.moveToFirst();
    	String path = cursor.getString(column_index);
    	cursor.close();
    	return path;
    }
    
     
      /**
       * Decodes with inSampleSize 16, so each side shrinks about sixteenfold: a 4000x3000 photo
       * comes out near 250x187. It also writes a JPEG copy through saveBitmap, which moves imgPath
       * to that copy. On IOException it logs the path and returns null.
       */
      private Bitmap getBitmap(Uri uri) {
        	
            ContentResolver cr = getContentResolver();
            Bitmap bitmap;
            try 
            {
            		 BitmapFactory.Options opts = new BitmapFactory.Options();
	            	  opts.inSampleSize = 16;
	            	  
            		  
                    InputStream in = cr.openInputStream(uri);
                    bitmap = BitmapFactory
                            .decodeStream(in,null,opts);
                    in.close();
                    saveBitmap(bitmap);
                    
                    return bitmap;
            } catch (IOException e) {
                    
                    Log.e("bitmap", "file " + uri.getPath() + " not found");
                    return null;
            }
	}
      
      /**
       * Compresses at JPEG quality 40 in memory, creates the profilepic folder if needed, and
       * writes a new time-stamped file. imgPath is only pointed at the file after the whole write
       * succeeds; on IOException it keeps its old value.
       */
      private void saveBitmap(Bitmap bmp)
      {
    	  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    	  bmp.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
    	  
    	  File dir=new File("/sdcard/birthdaywisher/profilepic");
    	  if(dir.exists()==false)
    		  dir.mkdirs();
    	  
    	  File f = new File("/sdcard/birthdaywisher/profilepic",getImageFileName());
    	  try 
    	  {
			f.createNewFile();
			//write the bytes in file
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.close();
			imgPath=f.getPath();
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
      }
      
      /**
       * Shown after an insert. Yes returns result code 13 carrying the fields from
       * getReminderIntent; No finishes without setting a result, so the caller gets
       * RESULT_CANCELED.
       */
      private void showReminderAlert()
      {
    	  final Dialog dialog=new Dialog(this,R.style.Theme_Transparent);
  		  LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  		  View v=inflater.inflate(R.layout.reminder_alert,null);
  		  Button ok=(Button)v.findViewById(R.id.ok);
  		  Button no=(Button)v.findViewById(R.id.no);
  		  ok.setOnClickListener(new View.OnClickListener(){

  				@Override
  				public void onClick(View v) 
  				{
  					dialog.dismiss();
  					setResult(13,getReminderIntent());
  					finish();
  				}
  			});
  		  
  		  	no.setOnClickListener(new View.OnClickListener(){

  				@Override
  				public void onClick(View v) 
  				{
  					dialog.dismiss();
  					finish();
  				}
  			});
  		  dialog.setContentView(v);
  		  dialog.show();
      }
      
      /**
       * Scans every userid and keeps the largest, e.g. userids 3, 9, 5 give 9. It returns 0 when
       * the table is empty or an IOException occurs, and the database is closed in either case.
       */
      private int getLatestUserid()
      {
    	  int id=0;
    	  DB db=new DB(this);
    	  try
  		  {
  			db.createDataBase();
  			SQLiteDatabase mydb=db.openDataBase();
			Cursor cursor=mydb.rawQuery("select userid from birthday", null);
			System.out.println("hhhhhhhhhhh " +cursor.getCount());
			if(cursor.getCount()>0)
			{
				cursor.moveToFirst();
				int prevId=cursor.getInt(0);
				// The loop starts again from the first row, so that row is compared with itself
				// once; this does not change the maximum.
				for(int i=0;i<cursor.getCount();i++)
				{
					if(prevId <= cursor.getInt(cursor.getColumnIndex("userid")))
							prevId=cursor.getInt(cursor.getColumnIndex("userid"));
					cursor.moveToNext();
				}
				id=prevId;
				cursor.close();
				System.out.println("jjjjjjjjjjjjjjjjj " +id);
				return id;
			}
			cursor.close();
  		  }
  		  catch(IOException e){e.printStackTrace();}
  		  finally
  		  {
  			  db.close();
  		  }  
  		  return id;
      }
  	
	/**
	 * Builds the reply for the reminder choice from the row with the largest userid, using the
	 * extra keys AddReminder reads, with fb_id sent as "type". If no row matches or anything
	 * throws, the intent is returned with no extras.
	 */
	private Intent getReminderIntent()
	{
	  	Intent intent=new Intent();
    	DB db=new DB(this);
    	try
    	{
    		db.createDataBase();
    		SQLiteDatabase mydb=db.openDataBase();
    		Cursor cursor=mydb.rawQuery("select * from birthday where userid =" +getLatestUserid(), null);
    		if(cursor.getCount()>0)
	    	{
	    		cursor.moveToFirst();
	    		intent.putExtra("name", cursor.getString(cursor.getColumnIndex("name")));
		    	intent.putExtra("email", cursor.getString(cursor.getColumnIndex("email")));
		    	intent.putExtra("phone", cursor.getString(cursor.getColumnIndex("phone")));

		    	intent.putExtra("date", cursor.getString(cursor.getColumnIndex("date")));
		    	intent.putExtra("id", cursor.getInt(cursor.getColumnIndex("userid")));
		    	intent.putExtra("image", cursor.getString(cursor.getColumnIndex("image")));
		    	intent.putExtra("type", cursor.getString(cursor.getColumnIndex("fb_id")));
	    	}    		
	    	cursor.close();
    	}
    	catch(Exception e)
    	{
    	}
    	finally
    	{
    		db.close();
    	}

    	return intent;
	}
	  
	  
	  /**
	   * Starts the camera with EXTRA_OUTPUT set to a new time-stamped file. It uses the external
	   * storage root when storage is mounted and /sdcard exists, and the cache directory when
	   * storage is not mounted. If storage is mounted but /sdcard is absent, root stays null and
	   * nothing is launched.
	   */
	  public void startCamera()
	  {
 			 String fileName = getImageFileName();
 			 Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
 			 
 			 File root=null;
 			 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)  )
 			 {
 				 
 				 File file=new File("/sdcard");
 		        	
 				 if(file.exists())
 				 {
 					 root = new File(Environment.getExternalStorageDirectory(),fileName);
 				 }
 			 }	
 			 else
 			 {
 				 root=new File(getCacheDir(),fileName);
 			 }
 			 
 			 if(root != null )
 			 {
 				 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(root));
 				 
 				 outputFileUri = Uri.fromFile(root);
      		  
 				 startActivityForResult(intent, 12);
 			}
	  }
	  
		private String getImageFileName()
		{
			// Names differ per millisecond, in the form pic_image<millis>.jpg.
			return "pic_image" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		}
		
		/**
		 * Treats the URI's path as a file path, so it suits file URIs. A bounds-only first pass
		 * returns null when the file can't be decoded; otherwise it decodes at 1/4 per side, e.g.
		 * 2000x1500 becomes 500x375.
		 */
		Bitmap getPreview(Uri uri) 
		{
		    File image = new File(uri.getPath());

		    BitmapFactory.Options bounds = new BitmapFactory.Options();
		    bounds.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(image.getPath(), bounds);
		    if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
		        return null;

		    int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
		            : bounds.outWidth;

		    BitmapFactory.Options opts = new BitmapFactory.Options();
		    opts.inSampleSize =4;
		    return BitmapFactory.decodeFile(image.getPath(), opts);
		}

		
		
}
