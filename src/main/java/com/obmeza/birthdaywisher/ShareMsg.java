/*
 * Shows the birthday messages passed in the launching intent one at a time in a TextSwitcher,
 * starting at the "msgIndex" extra. The left and right buttons cycle through them with sliding
 * animations. The share button toggles a panel that sends the message on screen by SMS to the
 * "phone" extra, by email to the "email" extra, or as a Facebook wall post. Wall posts run on a
 * background thread and report back to the main thread through one of two Handlers. They go to the
 * user's own feed when the "fbid" extra is "custom" and to the friend's feed otherwise.
 */
package com.obmeza.birthdaywisher;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.Leadbolt.AdController;
import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.DialogError;
import com.facebook.Facebook;
import com.facebook.FacebookError;
import com.facebook.SessionEvents;
import com.facebook.SessionStore;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class ShareMsg extends SherlockActivity implements ViewSwitcher.ViewFactory, View.OnClickListener {

	private TextSwitcher mTextsSwitcher;
	private ArrayList<String> msgList;
	/**
	 * Position of the shown message in msgList; onClick wraps it so it stays between 0 and size -
	 * 1, and every send path reads it.
	 */
	private int index = 0;
	private Button left, right, share, msgbt, emailbt, facebook, sharebt;
	private LinearLayout sharebox;
	/**
	 * Created for each Facebook post and dismissed by whichever handler the posting thread
	 * signals.
	 */
	private ProgressDialog dialog;
	private Facebook mFacebook;
	/**
	 * Requested in the login dialog that postOnFriendsWall opens when the session is not valid.
	 */
	private String[] mPermissions = {
			"friends_about_me",
			"friends_birthday",
			"publish_stream",
			"offline_access"};


	/**
	 * Runs on the main thread after a post to a friend's wall, since the dialog and toast cannot
	 * be touched from the posting thread. Message 1 means nothing was posted.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        	dialog.dismiss();
        	if (msg.what == 1)
        		Toast.makeText(ShareMsg.this, "Posting on wall failed", Toast.LENGTH_LONG).show();
        	else
        	Toast.makeText(ShareMsg.this, "Poasted on " + getIntent().getStringExtra("name") + "\'s wall", Toast.LENGTH_LONG).show();

        }
    };
    
    /**
     * Works like handler but serves posts to the user's own feed, so its toast names no friend.
     */
    private Handler ownWallHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        	dialog.dismiss();
        	if (msg.what == 1)
        		Toast.makeText(ShareMsg.this, "Posting on wall failed", Toast.LENGTH_LONG).show();
        	else
        	Toast.makeText(ShareMsg.this, "Poasted on wall", Toast.LENGTH_LONG).show();

        }
    };
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is created with it.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sharemsg);
		
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");		
		// Loads any saved session into mFacebook, so a post can go out without a new login.
		SessionStore.restore(mFacebook, this); 
		
		AdController mycontroller = new AdController(this, getResources().getString(R.string.LEADBOLT_NOTIFICATION_ID));
        mycontroller.loadNotification();
        
		AdController myController = new AdController(getApplicationContext(), getResources().getString(R.string.LEADBOLT_APPICON_ID));
        myController.loadIcon();

		mTextsSwitcher = (TextSwitcher) findViewById(R.id.msgtext);
		// The factory must be set before setText, since the switcher builds its two TextViews
		// through makeView.
		mTextsSwitcher.setFactory(this);
		
		// The intent must carry a non-empty list and an index inside it, or get throws here.
		msgList = getIntent().getStringArrayListExtra("msgList");
		index = getIntent().getIntExtra("msgIndex", 0);
		mTextsSwitcher.setText(msgList.get(index));
		
		left = (Button) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);
		share = (Button) findViewById(R.id.share);
		msgbt = (Button) findViewById(R.id.msgbt);
		emailbt = (Button) findViewById(R.id.emailbt);
		facebook = (Button) findViewById(R.id.fbbt);
		sharebt = (Button) findViewById(R.id.sharebt);
		
		sharebt.setOnClickListener(this);
	    msgbt.setOnClickListener(this);
		emailbt.setOnClickListener(this);
		facebook.setOnClickListener(this);
		share.setOnClickListener(this);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		
		sharebox = (LinearLayout) findViewById(R.id.sharebox);
		
		// The background bitmap is tiled in both directions rather than stretched across the
		// action bar.
		BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.backrepeat);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(bg);
		getSupportActionBar().setTitle("Birthday Wisher");
		getSupportActionBar().setIcon(R.drawable.icon);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		// An ad that fails to set up is only printed, so the screen still opens without a banner.
		try {
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.addLayout);
			AdView ads = new AdView(this, AdSize.BANNER, getResources().getString(R.string.ADMOB_APPID));
			adLayout.addView(ads);
			// Load an ad into the ads
			AdRequest request = new AdRequest();
			ads.loadAd(request);
		} catch (Exception e) {
			System.out.println(e.toString());
		}	
	}

	/**
	 * Slides the outgoing text left by one of its own widths over 1000 ms; the four animation
	 * builders differ only in their start and end x offsets.
	 */
	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		outtoLeft.setDuration(1000);
		outtoLeft.setInterpolator(new BackInterpolator(EasingType.Type.OUT, 2));
		return outtoLeft;
	}

	/**
	 * Paired with outToLeftAnimation for the right button: the new text starts one width to the
	 * right and ends in place.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		inFromRight.setDuration(1000);
		inFromRight.setInterpolator(new BackInterpolator(EasingType.Type.OUT,2));
		return inFromRight;
	}

	/**
	 * Paired with outToRightAnimation for the left button, so text moves rightward as the index
	 * goes down.
	 */
	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		inFromLeft.setDuration(1000);
		inFromLeft.setInterpolator(new BackInterpolator(EasingType.Type.OUT,2));
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				+1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		outtoRight.setDuration(1000);
		outtoRight.setInterpolator(new BackInterpolator(EasingType.Type.OUT,2));
		return outtoRight;
	}

	@Override
	public View makeView() {
		// Called by the switcher for each of its two children, so both show text in the same pink
		// at 18 sp.
		TextView tv = new TextView(this);
		tv.setTextColor(Color.parseColor("#ed6bb2"));
		tv.setTextSize(18);
		return tv;

	}
	
	@Override
	public void onClick(View v) {
		// Stepping left from the first message wraps to the end: with five messages, index 0
		// becomes -1 and then 4.
		if (v==left) {
			mTextsSwitcher.setInAnimation(inFromLeftAnimation());
			mTextsSwitcher.setOutAnimation(outToRightAnimation());
			index--;
			if (index == -1) {
				index = msgList.size()-1;
			}
			mTextsSwitcher.setText(msgList.get(index));
		}
		if (v==right) {
			mTextsSwitcher.setInAnimation(inFromRightAnimation());
			mTextsSwitcher.setOutAnimation(outToLeftAnimation());
			index++;
			// Stepping right from the last message wraps to the start: with five messages, index 4
			// becomes 5 and then 0.
			if (index == msgList.size()) {
				index = 0;
			}
			mTextsSwitcher.setText(msgList.get(index));
		}
		if (v==share) {
			// Hiding is immediate; only showing the panel plays the slide-in animation.
			if (sharebox.getVisibility()==View.VISIBLE) {
				sharebox.setVisibility(View.GONE);
			} else {
				Animation anim = AnimationUtils.loadAnimation(this,R.anim.slide_right_in);
				anim.setInterpolator(new BackInterpolator(EasingType.Type.OUT,2));
				sharebox.setVisibility(View.VISIBLE);
				sharebox.startAnimation(anim);
			}
		}
		if (v == msgbt) {
			System.out.println("phone = " + getIntent().getStringExtra("phone"));
			//Create the intent.
			String smsBody = msgList.get(index);
			// An ACTION_VIEW with the messaging MIME type and the sms_body and address extras
			// opens a prefilled composer; the user still sends the message there.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);

			// Put the message in the intent
			sendIntent.putExtra("sms_body", smsBody);
			// Put the number in the intent
			sendIntent.putExtra("address", getIntent().getStringExtra("phone"));

			// That's messaging MIME type
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);
		}
		if (v==emailbt) {
			System.out.println("email = " + getIntent().getStringExtra("email"));
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			// EXTRA_EMAIL takes an array, here holding the single address from the launching
			// intent.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getIntent().getStringExtra("email") });
			intent.putExtra(Intent.EXTRA_SUBJECT, "Happy Birthday!");
			intent.putExtra(Intent.EXTRA_TEXT, msgList.get(index));
			startActivity(intent);
		}
		if (v == facebook) {
			System.out.println(getIntent().getStringExtra("fbid").equals("custom") + " gggggggggggggg");
			// The dialog is shown on the main thread before the posting thread starts, and a
			// handler dismisses it when that thread finishes.
			dialog = new ProgressDialog(this);
			dialog.setMessage("Posting on wall");
			dialog.show();
			new Thread() {
                @Override
                public void run() {
                    if (getIntent().getStringExtra("fbid").equals("custom")) {
                    	// The target "me" posts to the logged-in user's own feed.
                    	boolean posted = postOnFriendsWall("Happy Birthday! " + getIntent().getStringExtra("name") + "\n" + msgList.get(index), "me", "");
        	        	// The handler is signalled even if posting failed or the session was
        	        	// invalid, so the dialog is always dismissed; message 1 tells the failure.
        	        	ownWallHandler.sendEmptyMessage(posted ? 0 : 1);
                    } else {
        	        	// Otherwise the fbid extra is the friend's id, so the post goes to that
        	        	// friend's feed.
        	        	boolean posted = postOnFriendsWall("Happy Birthday! " + getIntent().getStringExtra("name") + "\n" + msgList.get(index), getIntent().getStringExtra("fbid"), "");
        	        	handler.sendEmptyMessage(posted ? 0 : 1);
                    }
                }
            }.start();
		}
	}
	
	/**
	 * Posts msg to the feed of toID and tells whether it was posted; when the session is invalid
	 * it starts login instead and nothing is posted.
	 */
	public boolean postOnFriendsWall(String msg, String toID, String description) {
		try {

			// With an invalid session nothing is posted: login is started and false is returned.
			// LoginDialogListener does not retry the post, so the user must tap again.
			if (mFacebook.isSessionValid()) {
				mFacebook.request(toID);
				Bundle parameters = new Bundle();
				parameters.putString("message", msg);
				parameters.putString("description", description);
				// The message and description go to the target's feed as POST parameters; the
				// reply text is logged before it is checked.
				String response = mFacebook.request(toID + "/feed", parameters, "POST");
				Log.d("FACEBOOK RESPONSE", response);

				// An empty, null or "false" reply is logged as an error and reported as not posted.
				if (response == null || response.equals("") || response.equals("false")){
					Log.v("Error", "Blank response");
					return false;
				}
				return true;
			}
			else
			{
				Log.d("tag","sessionNOTValid, relogin");  
				mFacebook.authorize(this, mPermissions, new LoginDialogListener());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Forwards each login outcome to SessionEvents; on success it reloads the stored session into
	 * mFacebook.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
			SessionStore.restore(mFacebook, ShareMsg.this);
		}

		@Override
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}
}
