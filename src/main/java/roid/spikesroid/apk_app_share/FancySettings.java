/*
 * Runs a settings screen that toggles vibration, picks one of 29 interface languages, deletes
 * backups, and offers rating, sharing and store links, while also filling an ad slot. onCreate
 * applies the saved locale before inflating the layout, binds every button to one shared click
 * listener, restores the vibration checkbox and, when ads are enabled, either loads a native ad at
 * once or first turns Wi-Fi on and waits for a connection. A shown native ad starts a countdown
 * that reloads it. A native failure hides its slot and falls back to a banner that retries a
 * limited number of times. Settings are read from and written to the default SharedPreferences and
 * the static MainActivity.sharedState.
 */
package roid.spikesroid.apk_app_share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.j;
import com.google.android.gms.ads.k;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class FancySettings extends Activity {
	/* Character offset used when decoding the stored native ad id */
	int charOffset = 70;
	
	Vibrator vibrator;
	NotificationManager notificationManager;
	Context context;
	/**
	 * Assigned only in initAdContainer. The native success and failure callbacks and the banner
	 * listener all touch it, so no ad may be loaded before it is set.
	 */
	TableRow adContainer;
	ImageButton vibratorButton, languageButton;
	ImageButton deleteBackupsButton, shareAppButton, moreAppsButton;
	ImageButton rateButton, backButton;
	/**
	 * Set by populateNativeAd from the ad just shown; it is only read there, to register the
	 * callback that starts the reload timer.
	 */
	k videoController;
	CheckBox vibratorCheckbox;
	/**
	 * Only openStorePage reads this field. getShareLink reads MainActivity's storeName instead, so
	 * the two can pick different stores.
	 */
	String storeName = "google"; /* Name of the application download store */
	Dialog languageDialog; 
	/**
	 * Holds the index read from manualLangSelection when the language dialog opens. The confirm
	 * handler compares the new choice against it to decide whether to show the restart alert; 100
	 * means nothing was chosen.
	 */
	int currentLanguage = 0;
	/**
	 * Rebuilt from shareTargets each time the share dialog opens, so its order decides which row
	 * maps to which share intent.
	 */
	private static ArrayList<String> shareItems;
	protected AdView adView;
	com.google.android.gms.ads.c adRequest;
	String appTitle = null;
	String notificationTitle = null;
	/**
	 * Positions 0 to 4 match the position checks in the share list's item handler, so reordering
	 * this array changes which intent each row fires.
	 */
	static String shareTargets[] = {
			"SMS",
			"WhatsApp",
			"Gmail",
			"Facebook",
			"twitter"
	};
	/**
	 * Points at the native ad currently shown. Before it is replaced, a() is called on the
	 * previous ad, and onDestroy calls a() on it too.
	 */
	private j nativeAd;
	
	/**
	 * Set in onCreate; the language confirm handler updates this context's resources.
	 */
	private Context activityContext;
	/**
	 * Returns ConnectivityHelper's connection type and falls back to its active connection type
	 * when the first is 0. Callers treat 0 as no connection. Unlike the no-argument overload, it
	 * builds the helper from the given context and not from the field.
	 */
	public int isNetworkAvailable(Context context) {
        ConnectivityHelper helper = new ConnectivityHelper(context);
        int connectionType = helper.getConnectionType();
        if (connectionType == 0) {
            return helper.getActiveConnectionType();
        }
        return connectionType;
    }
	/* Function to decode data from base-64 to string */
	public String decodeBase64 (String base64String) {
		// Stays null if the UTF-8 conversion throws, so callers can get null back.
		String decodedText = null;
		// Base64.DEFAULT accepts line breaks in the input. Malformed input throws
		// IllegalArgumentException here, and this method does not catch it.
		byte[] data = Base64.decode(base64String, Base64.DEFAULT);
		try {
			decodedText = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		return decodedText;
		}
	/* Shifts each value down by the offset and returns the characters in reverse order */
    public String reverseOffsetChars(int[] asciiDecimalChar) {
        int length = asciiDecimalChar.length;
        int counter1 = 0;
        int counter2 = length - 1;
        int counter3 = 0;
        StringBuffer buffer = new StringBuffer();
        // Presizing lets setCharAt write each index directly; on an empty buffer setCharAt would
        // throw for any index.
        buffer.setLength(length);

        // Example with charOffset 70: the input {167, 168} becomes 'a' (97) and 'b' (98) here, and
        // the second loop turns that into "ba".
        for(counter1=0; counter1<length; counter1++){
            buffer.setCharAt(counter1,(char)(asciiDecimalChar[counter1]-charOffset));
        }
        StringBuffer buffer2 = new StringBuffer();
        buffer2.setLength(length);
        // counter2 walks down from the last index while counter3 walks up, so position i takes the
        // character at length-1-i. An empty array gives an empty string.
        while(counter3<length){
            buffer2.setCharAt(counter3,buffer.charAt(counter2));
            counter2--;
            counter3++;
        }
        return (buffer2.toString());
    }
	/**
	 * Must run after setContentView, because each lookup searches the inflated fancy_settings
	 * layout. Every button gets the same clickListener, which dispatches on the view id.
	 */
	public void bindButtons () {
		vibratorCheckbox = (CheckBox)findViewById(R.id.vibratorCheckbox);
		android.support.v4.widget.c.a(vibratorCheckbox, ColorStateList.valueOf(Color.parseColor("#008678")));
		vibratorButton = (ImageButton) findViewById(R.id.settings2Btn);
		vibratorButton.setOnClickListener(clickListener);
		languageButton = (ImageButton) findViewById(R.id.settings3Btn);
		languageButton.setOnClickListener(clickListener);
		deleteBackupsButton = (ImageButton) findViewById(R.id.settings4Btn);
		deleteBackupsButton.setOnClickListener(clickListener);
		rateButton = (ImageButton) findViewById(R.id.settings15Btn);
		rateButton.setOnClickListener(clickListener);
		shareAppButton = (ImageButton) findViewById(R.id.settings16Btn);
		shareAppButton.setOnClickListener(clickListener);
		moreAppsButton = (ImageButton) findViewById(R.id.settings17Btn);
		moreAppsButton.setOnClickListener(clickListener);
		backButton = (ImageButton) findViewById(R.id.settingsBackBtn);
		backButton.setOnClickListener(clickListener);
	} 
	Context appContext;
	/**
	 * Defers to the default back behaviour. No vibration or preference write happens here, unlike
	 * the back button handled in clickListener.
	 */
	@Override
    public void onBackPressed()
    {
		
            super.onBackPressed();
    }
	/* The theme number is not used; the light colors are always applied */
	public void applyColorTheme (int themeNo) {
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.SettingsLayout);
		RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
		TextView settings2 = (TextView)findViewById(R.id.settings2);
		TextView settings3 = (TextView)findViewById(R.id.settings3);
		TextView settings4 = (TextView)findViewById(R.id.settings4);
		TextView settings15 = (TextView)findViewById(R.id.settings15);
		TextView settings16 = (TextView)findViewById(R.id.settings16);
		TextView settings17 = (TextView)findViewById(R.id.settings17);
		TextView title = (TextView)findViewById(R.id.settingsTitle);
		View category1Bar = findViewById(R.id.settingsCategory1bar);
		View settings2Bar = findViewById(R.id.settings2bar);
		View settings3Bar = findViewById(R.id.settings3bar);
		View settings4Bar = findViewById(R.id.settings4bar);
		View category3Bar = findViewById(R.id.settingsCategory3bar);
		View settings15Bar = findViewById(R.id.settings15bar);
		View settings16Bar = findViewById(R.id.settings16bar);
		View settings17Bar = findViewById(R.id.settings17bar);
		ImageView goBack = (ImageView)findViewById(R.id.goback);
		// One grey serves all six item labels and the title, though the title is set to white a
		// few lines below.
		int textItemColor = Color.parseColor("#57696F");
		linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		settings2.setTextColor(textItemColor);
		settings3.setTextColor(textItemColor);
		settings4.setTextColor(textItemColor);
		settings15.setTextColor(textItemColor);
		settings16.setTextColor(textItemColor);
		settings17.setTextColor(textItemColor);
		title.setTextColor(textItemColor);
		category1Bar.setBackgroundColor(Color.parseColor("#91D0D0D0"));
		settings2Bar.setBackgroundColor(Color.parseColor("#91D0D0D0"));
		settings3Bar.setBackgroundColor(Color.parseColor("#91D0D0D0"));
		settings4Bar.setBackgroundColor(Color.parseColor("#91D0D0D0"));
		category3Bar.setBackgroundColor(Color.parseColor("#91D0D0D0"));
		settings15Bar.setBackgroundColor(Color.parseColor("#91D0D0D0"));
		settings16Bar.setBackgroundColor(Color.parseColor("#91D0D0D0"));
		settings17Bar.setBackgroundColor(Color.parseColor("#91D0D0D0"));
		goBack.setImageResource(R.drawable.arrow_back_24);
		// Must stay after the grey assignment above, or the title would end up grey on the dark
		// header.
		title.setTextColor(Color.parseColor("#FFFFFF"));
		relativeLayout.setBackgroundColor(Color.parseColor("#055C53"));
	     // setStatusBarColor needs API 21, so older devices keep their default status bar. The
	     // translucent flag is cleared and the bar-background flag added so that the colour takes
	     // effect.
	     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        Window window = this.getWindow();
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.setStatusBarColor(Color.parseColor("#054A42")); //set status bar color here
	    }
	}
	/**
	 * Reads preferences through appContext, which onCreate sets, so clicks rely on onCreate having
	 * run. After any button, including back after finish(), the device vibrates 80 ms unless
	 * vibratorSetting is "2". settings15Btn opens the rating dialog and settings16Btn the share
	 * dialog.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences sharedPrefs;
			SharedPreferences.Editor editor;
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			editor = sharedPrefs.edit();
			switch (v.getId()) {
			case R.id.settings2Btn: {
					// Flips the stored value from 1 to 2 and from 2 to 1, unchecking the box for 2
					// just as restoreVibratorState does. If the key is absent, the "NULL" default
					// makes Integer.valueOf throw NumberFormatException.
					if (Integer.valueOf(sharedPrefs.getString("vibrator_on_off", "NULL")) == 1) {
						vibratorCheckbox.setChecked(false);
						MainActivity.sharedState.vibratorSetting = "2";
						}
					else if (Integer.valueOf(sharedPrefs.getString("vibrator_on_off", "NULL")) == 2) {
						vibratorCheckbox.setChecked(true);
						MainActivity.sharedState.vibratorSetting = "1";
						}
					// A stored value other than 1 or 2 leaves vibratorSetting unchanged, so this
					// writes back whatever sharedState already held.
					editor.putString("vibrator_on_off", MainActivity.sharedState.vibratorSetting );
					editor.commit();
				}
				break;
			case R.id.settings3Btn: {
					showLanguageDialog();
				}
				break;
			case R.id.settings4Btn: {
					new AppBackupManager(FancySettings.this,context).showDeleteDialog(context,null,MainActivity.sharedState.currentTab,null,2);
					break;
				}
			case R.id.settings15Btn: {
					// A MainActivity object is created here only to call showRatingDialog; this
					// activity and its context are passed in as arguments.
					MainActivity mainActivity = new MainActivity();
					mainActivity.showRatingDialog(FancySettings.this,context);
				}
				break;
			case R.id.settings16Btn: {
					showShareDialog(context, FancySettings.this);
				}
				break;
			case R.id.settings17Btn:
				{
					openStorePage(context);
					break;
				}
			case R.id.settingsBackBtn: {
					finish();
				}
				break;
			}
			// Reads the in-memory sharedState value and not the preference, so a toggle made in
			// this same click takes effect at once. vibrator is assigned in onCreate.
			if (!MainActivity.sharedState.vibratorSetting.equals("2")) vibrator.vibrate(80);
		}
	};
	/**
	 * These three are filled from string resources at the end of onCreate. Only the language
	 * confirm handler and AlertRunnable read them, both from clicks after onCreate returns.
	 */
	String restartMessage = null;
	String langChangedMessage = null;
	String okLabel = null;
	public void showLanguageDialog() {
		SharedPreferences sharedPrefs;
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		languageDialog = new Dialog(this);
		languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		languageDialog.setContentView(R.layout.language_dialog);
		// parseInt throws NumberFormatException if the stored value is not numeric. With the 100
		// default, no radio button gets checked below.
		currentLanguage = Integer.parseInt(sharedPrefs.getString("manualLangSelection","100")); /* 100 means no manual selection */
		RadioButton lang0Radio = (RadioButton)languageDialog.findViewById(R.id.lang0);
		RadioButton lang1Radio = (RadioButton)languageDialog.findViewById(R.id.lang1);
		RadioButton lang2Radio = (RadioButton)languageDialog.findViewById(R.id.lang2);
		RadioButton lang3Radio = (RadioButton)languageDialog.findViewById(R.id.lang3);
		RadioButton lang4Radio = (RadioButton)languageDialog.findViewById(R.id.lang4);
		RadioButton lang5Radio = (RadioButton)languageDialog.findViewById(R.id.lang5);
		RadioButton lang6Radio = (RadioButton)languageDialog.findViewById(R.id.lang6);
		RadioButton lang7Radio = (RadioButton)languageDialog.findViewById(R.id.lang7);
		RadioButton lang8Radio = (RadioButton)languageDialog.findViewById(R.id.lang8);
		RadioButton lang9Radio = (RadioButton)languageDialog.findViewById(R.id.lang9);
		RadioButton lang10Radio = (RadioButton)languageDialog.findViewById(R.id.lang10);
		RadioButton lang11Radio = (RadioButton)languageDialog.findViewById(R.id.lang11);
		RadioButton lang12Radio = (RadioButton)languageDialog.findViewById(R.id.lang12);
		RadioButton lang13Radio = (RadioButton)languageDialog.findViewById(R.id.lang13);
		RadioButton lang14Radio = (RadioButton)languageDialog.findViewById(R.id.lang14);
		RadioButton lang15Radio = (RadioButton)languageDialog.findViewById(R.id.lang15);
		RadioButton lang16Radio = (RadioButton)languageDialog.findViewById(R.id.lang16);
		RadioButton lang17Radio = (RadioButton)languageDialog.findViewById(R.id.lang17);
		RadioButton lang18Radio = (RadioButton)languageDialog.findViewById(R.id.lang18);
		RadioButton lang19Radio = (RadioButton)languageDialog.findViewById(R.id.lang19);
		RadioButton lang20Radio = (RadioButton)languageDialog.findViewById(R.id.lang20);
		RadioButton lang21Radio = (RadioButton)languageDialog.findViewById(R.id.lang21);
		RadioButton lang22Radio = (RadioButton)languageDialog.findViewById(R.id.lang22);
		RadioButton lang23Radio = (RadioButton)languageDialog.findViewById(R.id.lang23);
		RadioButton lang24Radio = (RadioButton)languageDialog.findViewById(R.id.lang24);
		RadioButton lang25Radio = (RadioButton)languageDialog.findViewById(R.id.lang25);
		RadioButton lang26Radio = (RadioButton)languageDialog.findViewById(R.id.lang26);
		RadioButton lang27Radio = (RadioButton)languageDialog.findViewById(R.id.lang27);
		RadioButton lang28Radio = (RadioButton)languageDialog.findViewById(R.id.lang28);
		// Only indexes 0 to 28 check a radio button; 100 or any other value leaves the group with
		// nothing selected.
		if (currentLanguage == 0) {
			lang0Radio.setChecked(true);
			}
			else if (currentLanguage == 1) {
			  lang1Radio.setChecked(true);
			  }
			else if (currentLanguage == 2) {
			  lang2Radio.setChecked(true);
			  }
			else if (currentLanguage == 3) {
			  lang3Radio.setChecked(true);
			  }
			else if (currentLanguage == 4) {
			  lang4Radio.setChecked(true);
			  }
			else if (currentLanguage == 5) {
			  lang5Radio.setChecked(true);
			  }
			else if (currentLanguage == 6) {
			  lang6Radio.setChecked(true);
			  }
			else if (currentLanguage == 7) {
			  lang7Radio.setChecked(true);
			  }
			else if (currentLanguage == 8) {
			  lang8Radio.setChecked(true);
			  }
			else if (currentLanguage == 9) {
			  lang9Radio.setChecked(true);
			  }
			else if (currentLanguage == 10) {
			  lang10Radio.setChecked(true);
			  }
			else if (currentLanguage == 11) {
			  lang11Radio.setChecked(true);
			  }
			else if (currentLanguage == 12) {
			  lang12Radio.setChecked(true);
			  }
			else if (currentLanguage == 13) {
			  lang13Radio.setChecked(true);
			  }
			else if (currentLanguage == 14) {
			  lang14Radio.setChecked(true);
			  }
			else if (currentLanguage == 15) {
			  lang15Radio.setChecked(true);
			  }
			else if (currentLanguage == 16) {
			  lang16Radio.setChecked(true);
			  }
			else if (currentLanguage == 17) {
			  lang17Radio.setChecked(true);
			  }
			else if (currentLanguage == 18) {
			  lang18Radio.setChecked(true);
			  }
			else if (currentLanguage == 19) {
			  lang19Radio.setChecked(true);
			  }
			else if (currentLanguage == 20) {
			  lang20Radio.setChecked(true);
			  }
			else if (currentLanguage == 21) {
			  lang21Radio.setChecked(true);
			  }
			else if (currentLanguage == 22) {
			  lang22Radio.setChecked(true);
			  }
			else if (currentLanguage == 23) {
			  lang23Radio.setChecked(true);
			  }
			else if (currentLanguage == 24) {
			  lang24Radio.setChecked(true);
			  }
			else if (currentLanguage == 25) {
			  lang25Radio.setChecked(true);
			  }
			else if (currentLanguage == 26) {
			  lang26Radio.setChecked(true);
			  }
			else if (currentLanguage == 27) {
			  lang27Radio.setChecked(true);
			  }
			else if (currentLanguage == 28) {
			  lang28Radio.setChecked(true);
			  }
		Button confirmButton = (Button)languageDialog.findViewById(R.id.canbtn);
		// Uses the context field and not this, so onCreate must already have run.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.copyFrom(languageDialog.getWindow().getAttributes());
		// The dialog is the screen width minus 70 pixels; a 1080-pixel-wide display gives a
		// 1010-pixel dialog. Unlike the share dialog's margin, this one is not scaled by density.
		lp.width = display.getWidth() - 70;
		languageDialog.getWindow().setAttributes(lp);
		// Saves the checked radio button as manualLangSelection, maps it to a language code,
		// updates the configuration, and shows the restart alert only when the index changed.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrator.vibrate(80);
				String langCode = null;
				SharedPreferences sharedPrefs;
				SharedPreferences.Editor editor;
				sharedPrefs = PreferenceManager.getDefaultSharedPreferences(FancySettings.this);
				editor = sharedPrefs.edit();
				// With nothing checked, getCheckedRadioButtonId returns -1. Nothing is written
				// then, and the value stored earlier is read back below.
				RadioGroup radioGroup = (RadioGroup)languageDialog.findViewById(R.id.radioSex);
				int selectedId = radioGroup.getCheckedRadioButtonId();
					if (selectedId == R.id.lang0) {
						editor.putString("manualLangSelection", "0");
						}
					else if (selectedId == R.id.lang1) {
						editor.putString("manualLangSelection", "1");
						}
					else if (selectedId == R.id.lang2) {
					  editor.putString("manualLangSelection", "2");
					  }
					else if (selectedId == R.id.lang3) {
					  editor.putString("manualLangSelection", "3");
					  }
					else if (selectedId == R.id.lang4) {
					  editor.putString("manualLangSelection", "4");
					  }
					else if (selectedId == R.id.lang5) {
					  editor.putString("manualLangSelection", "5");
					  }
					else if (selectedId == R.id.lang6) {
					  editor.putString("manualLangSelection", "6");
					  }
					else if (selectedId == R.id.lang7) {
					  editor.putString("manualLangSelection", "7");
					  }
					else if (selectedId == R.id.lang8) {
					  editor.putString("manualLangSelection", "8");
					  }
					else if (selectedId == R.id.lang9) {
					  editor.putString("manualLangSelection", "9");
					  }
					else if (selectedId == R.id.lang10) {
					  editor.putString("manualLangSelection", "10");
					  }
					else if (selectedId == R.id.lang11) {
					  editor.putString("manualLangSelection", "11");
					  }
					else if (selectedId == R.id.lang12) {
					  editor.putString("manualLangSelection", "12");
					  }
					else if (selectedId == R.id.lang13) {
					  editor.putString("manualLangSelection", "13");
					  }
					else if (selectedId == R.id.lang14) {
					  editor.putString("manualLangSelection", "14");
					  }
					else if (selectedId == R.id.lang15) {
					  editor.putString("manualLangSelection", "15");
					  }
					else if (selectedId == R.id.lang16) {
					  editor.putString("manualLangSelection", "16");
					  }
					else if (selectedId == R.id.lang17) {
					  editor.putString("manualLangSelection", "17");
					  }
					else if (selectedId == R.id.lang18) {
					  editor.putString("manualLangSelection", "18");
					  }
					else if (selectedId == R.id.lang19) {
					  editor.putString("manualLangSelection", "19");
					  }
					else if (selectedId == R.id.lang20) {
					  editor.putString("manualLangSelection", "20");
					  }
					else if (selectedId == R.id.lang21) {
					  editor.putString("manualLangSelection", "21");
					  }
					else if (selectedId == R.id.lang22) {
					  editor.putString("manualLangSelection", "22");
					  }
					else if (selectedId == R.id.lang23) {
					  editor.putString("manualLangSelection", "23");
					  }
					else if (selectedId == R.id.lang24) {
					  editor.putString("manualLangSelection", "24");
					  }
					else if (selectedId == R.id.lang25) {
					  editor.putString("manualLangSelection", "25");
					  }
					else if (selectedId == R.id.lang26) {
					  editor.putString("manualLangSelection", "26");
					  }
					else if (selectedId == R.id.lang27) {
					  editor.putString("manualLangSelection", "27");
					  }
					else if (selectedId == R.id.lang28) {
					  editor.putString("manualLangSelection", "28");
					  }
					// commit() writes synchronously, so the getString right after it sees the
					// value just put.
					editor.commit(); 
					int selectedLangIndex = Integer.parseInt(sharedPrefs.getString("manualLangSelection","100")); /* 100 means no manual selection */
					// This index-to-code table must match the one in setLocale; both map, for
					// example, index 6 to "en" and 10 to "fr".
					if (selectedLangIndex == 0) {
						langCode = "ar";
						}
					else if (selectedLangIndex == 1) {
					  langCode = "ca";
					  }
					else if (selectedLangIndex == 2) {
					  langCode = "cn";
					  }
					else if (selectedLangIndex == 3) {
					  langCode = "cs";
					  }
					else if (selectedLangIndex == 4) {
					  langCode = "da";
					  }
					else if (selectedLangIndex == 5) {
					  langCode = "de";
					  }
					else if (selectedLangIndex == 6) {
					  langCode = "en";
					  }
					else if (selectedLangIndex == 7) {
					  langCode = "el";
					  }
					else if (selectedLangIndex == 8) {
					  langCode = "es";
					  }
					else if (selectedLangIndex == 9) {
					  langCode = "fi";
					  }
					else if (selectedLangIndex == 10) {
					  langCode = "fr";
					  }
					else if (selectedLangIndex == 11) {
					  langCode = "iw";
					  }
					else if (selectedLangIndex == 12) {
					  langCode = "hu";
					  }
					else if (selectedLangIndex == 13) {
					  langCode = "it";
					  }
					else if (selectedLangIndex == 14) {
					  langCode = "jp";
					  }
					else if (selectedLangIndex == 15) {
					  langCode = "kp";
					  }
					else if (selectedLangIndex == 16) {
					  langCode = "nl";
					  }
					else if (selectedLangIndex == 17) {
					  langCode = "no";
					  }
					else if (selectedLangIndex == 18) {
					  langCode = "pl";
					  }
					else if (selectedLangIndex == 19) {
					  langCode = "pt";
					  }
					else if (selectedLangIndex == 20) {
					  langCode = "ru";
					  }
					else if (selectedLangIndex == 21) {
					  langCode = "se";
					  }
					else if (selectedLangIndex == 22) {
					  langCode = "sl";
					  }
					else if (selectedLangIndex == 23) {
					  langCode = "sr";
					  }
					else if (selectedLangIndex == 24) {
					  langCode = "ta";
					  }
					else if (selectedLangIndex == 25) {
					  langCode = "te";
					  }
					else if (selectedLangIndex == 26) {
					  langCode = "th";
					  }
					else if (selectedLangIndex == 27) {
					  langCode = "tr";
					  }
					else if (selectedLangIndex == 28) {
					  langCode = "uk";
					  }
					// langCode stays null when the stored index is 100 (never chosen and nothing
					// checked), and the configuration is then left alone.
					if (langCode != null) {
						Resources res = activityContext.getResources();
					    DisplayMetrics dm = res.getDisplayMetrics();
		                Configuration conf = res.getConfiguration();
		                // Changing the shared Resources configuration affects strings loaded from
		                // here on; views already on screen keep their text until they are
		                // recreated.
		                conf.locale = new Locale(langCode);
		                res.updateConfiguration(conf,dm);
		                // Reselecting the language that was active when the dialog opened skips
		                // the alert. The call passes whichDialog 2 and yesorNo 0, so AlertRunnable
		                // gets mode 2 and a button that does nothing.
		                if (selectedLangIndex != currentLanguage) {
		                	showAlertDialog(FancySettings.this,langChangedMessage,restartMessage,true,2,2,0);
		                	}
		                }
                // Reached whatever the selection, so confirming always closes the dialog.
                languageDialog.dismiss();
			}
		});
		languageDialog.show();
	}

	/**
	 * Replaced each time a native ad is shown. It is cancelled by a native load failure, by the
	 * banner listener's d(), and by onDestroy.
	 */
	AdCountdownTimer adTimer;
	int adTimeoutMillis = 60000; /* Time before the native ad is reloaded, in milliseconds */
	public void openStorePage(Context context) {
		// With connection type 0 the method returns without firing any intent or showing any
		// message.
		if (isNetworkAvailable(context) == 0) {
   	    }
		else {
			if (storeName.equals("google")) {
				// Tries the store app first by pinning its package. If that app is absent,
				// ActivityNotFoundException leads to the web URL instead.
				try {
		            Intent intent = new Intent(Intent.ACTION_VIEW);
		            intent.setPackage("com.android.vending");
		            intent.setData(Uri.parse("market://search?q=pub:Example Studio"));
		            context.startActivity(intent);
		        } catch (android.content.ActivityNotFoundException anfe) {
		            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example Studio")));
		        }
			}
			else if (storeName.equals("samsung")) {
				/* No store page is opened for Samsung */
			}
			else if (storeName.equals("amazon")) {
				try {
		            // Uses the same pattern as above: first a custom scheme for the store app,
		            // then a web page if nothing handles that scheme.
		            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p="+getShareLink(3,context))));
		        } catch (android.content.ActivityNotFoundException anfe) {
		            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+getShareLink(3,context))));
		        }
			}
		}
	}
	/**
	 * Picks the URL pattern from MainActivity's storeName, stores it in the static shareLink and
	 * sets appName as a side effect. Type 1 returns the URL, type 2 just the package name, and any
	 * other type returns null.
	 */
	public static String getShareLink(int type,Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
		    packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		// loadLabel gives the app name shown to users, which becomes appName for the share
		// messages.
		String name = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
		String packageName = packageInfo.packageName;	
		MainActivity mainActivity = new MainActivity();
		if (mainActivity.storeName.equals("google")) {
			shareLink = "https://play.google.com/store/apps/details?id=" + packageName;
		}
		else if (mainActivity.storeName.equals("slideme")) {
			shareLink = "http://slideme.org/app/" + packageName;
		}
		else if (mainActivity.storeName.equals("amazon")) {
			shareLink = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
		}
		else if (mainActivity.storeName.equals("opera")) {
			// Spaces become underscores, so a label "My App" yields a page ending in My_App.html.
			shareLink = "http://apps.opera.com/cs_us/" + name.replaceAll(" ", "_") + ".html";
		}
		else if (mainActivity.storeName.equals("samsung")) {
			shareLink = "http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName;
		}
		String share = null;
		if (type == 1) {
			share = shareLink;
		}
		else if (type == 2) {
			share = packageName; /* package name only */
		}
		// Assigned on every call; the share dialog's item handlers read appName and rely on this.
		appName = name;
		return share;
	}
	/**
	 * Static so that the static showShareDialog and its anonymous listeners can share them;
	 * opening the dialog again replaces the reference to the earlier one.
	 */
	static Dialog shareDialog;
	static String appName;
	static String shareLink;
	public static void showShareDialog(Context context,Activity activityContext) {
		shareDialog = new Dialog(context);
	    shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    shareDialog.setContentView(R.layout.custom_dialog);
	    ListView lv = (ListView) shareDialog.findViewById(R.id.list);
	    shareItems = new ArrayList<String>(Arrays.asList(shareTargets)); //fill array with data 
	    lv.setAdapter(new AlertListAdapter(activityContext,shareItems,4));
		shareDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// 25 dp converted to pixels: at density 2.0 the margin is 50 px, so a 1080-px screen gives
		// a dialog 1030 px wide.
		final int margin = (int) (25 * context.getResources().getDisplayMetrics().density);
		// Must run before any item click, because the share intents read shareLink and appName,
		// which this call sets.
		shareLink = getShareLink(1,context);
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.copyFrom(shareDialog.getWindow().getAttributes());
		lp.width = display.getWidth() - margin;
		shareDialog.getWindow().setAttributes(lp);
	    LinearLayout ll =  (LinearLayout) shareDialog.findViewById(R.id.customDlg);
        ll.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_down_show));
		final Button okButton = (Button) shareDialog.findViewById(R.id.canbtn);
		TextView tvHeading = (TextView) shareDialog.findViewById(R.id.heading);
		tvHeading.setText(context.getResources().getString(R.string.shareApp));
		View bar1 = shareDialog.findViewById(R.id.bar1); 
		// Theme modes 1 and 2 get a light background and 3 to 5 a dark one; any other value keeps
		// the layout's own colours.
		if (MainActivity.sharedState.themeMode.equals("1") || MainActivity.sharedState.themeMode.equals("2")) {
			int mainBackgroundColor = Color.parseColor("#EBF1F5");
			ll.setBackgroundColor(mainBackgroundColor);
			lv.setBackgroundColor(mainBackgroundColor);
			bar1.setBackgroundColor(mainBackgroundColor);
	    }
		else if (MainActivity.sharedState.themeMode.equals("3") || MainActivity.sharedState.themeMode.equals("4") || MainActivity.sharedState.themeMode.equals("5")) {
			int mainBackgroundColor = Color.parseColor("#1C1C1C");
			ll.setBackgroundColor(mainBackgroundColor);
			lv.setBackgroundColor(mainBackgroundColor);
			bar1.setBackgroundColor(mainBackgroundColor);
		}
		// The cancel button does not dismiss the dialog directly; it hands the dialog and its
		// layout to MainActivity.animateDialogDismiss with mode 1.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = new MainActivity();
				mainActivity.animateDialogDismiss(shareDialog, context, null, ll, 1);
			}
		});
		// Returning false lets the touch go on to the click listener, so the grey press colour and
		// the dismiss both happen.
		okButton.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	okButton.setBackgroundColor(Color.parseColor("#77BFBFBF"));
		        }
		        return false;
		    }
		});
		shareDialog.show();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// These are separate ifs, but a position matches at most one of them. A position above
			// 4 fires no intent yet still dismisses the dialog.
			if (position == 0) {
				// An smsto: URI with no number opens a compose screen with sms_body prefilled.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			    intent.putExtra("sms_body", shareLink);
			    intent.putExtra("compose_mode", true);
			    context.startActivity(intent);
			    }
			if (position == 1) {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.setPackage("com.whatsapp");
					// The first line is wrapped in asterisks, e.g. "*My App (Store Link)*",
					// followed by a blank line and the URL.
					share.putExtra(Intent.EXTRA_TEXT,"*"+appName+" (Store Link)*\n\n" + shareLink + "\n");
					context.startActivity(Intent.createChooser(share, "Share with"));
				}
			if (position == 2) {
				/* Open Gmail directly */
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage("com.google.android.gm");
				intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal");
				intent.putExtra(Intent.EXTRA_SUBJECT, appName);
				intent.putExtra(Intent.EXTRA_TEXT, appName+"\n\n" + shareLink + "\n");
				intent.setType("message/rfc822");
				context.startActivity(Intent.createChooser(intent, "Choose an Email client"));
				}
			/* Share to Facebook by opening the sharer link */
			if (position == 3) {
				// shareLink is appended without URL encoding, so it goes into the query exactly as
				// built.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer.php?u="+shareLink)); 
				context.startActivity(intent);
			}
			if (position == 4) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?url="+shareLink)); 
				context.startActivity(intent);
			}
			// Every item click ends here, after the chosen intent has been started.
			new MainActivity().animateDialogDismiss(shareDialog, context, null, ll, 1);
		  	}
		});
	}
	private void populateNativeAd(j nativeAd,UnifiedNativeAdView adView) {
	    // Set the media view.
	    MediaView mediaView = (MediaView)adView.findViewById(R.id.ad_media);
	    // Registers each child of the inflated layout with adView by id, then fills or hides each
	    // one from nativeAd's getters. The layout must contain every one of these ids, or the
	    // visibility calls below hit null.
	    adView.setMediaView(mediaView);
	    // Set other ad assets.
	    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
	    adView.setBodyView(adView.findViewById(R.id.ad_body));
	    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
	    adView.setIconView(adView.findViewById(R.id.ad_app_icon));
	    adView.setPriceView(adView.findViewById(R.id.ad_price));
	    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
	    adView.setStoreView(adView.findViewById(R.id.ad_store));
	    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
	    ((TextView) adView.getHeadlineView()).setText(nativeAd.e());
	    // The remaining assets may be missing, so check before displaying them.
	    if (nativeAd.c() == null) adView.getBodyView().setVisibility(View.INVISIBLE);
	    else {
	        adView.getBodyView().setVisibility(View.VISIBLE);
	        ((TextView) adView.getBodyView()).setText(nativeAd.c());
	        }
	    if (nativeAd.d() == null) adView.getCallToActionView().setVisibility(View.INVISIBLE);
	    else {
	        adView.getCallToActionView().setVisibility(View.VISIBLE);
	        ((Button) adView.getCallToActionView()).setText(nativeAd.d());
	    }
	    if (nativeAd.f() == null) adView.getIconView().setVisibility(View.GONE);
	    else {
	        ((ImageView) adView.getIconView()).setImageDrawable(
	        nativeAd.f().a());
	        adView.getIconView().setVisibility(View.VISIBLE);
	    }
	    if (nativeAd.h() == null) adView.getPriceView().setVisibility(View.INVISIBLE);
	    else {
	        adView.getPriceView().setVisibility(View.VISIBLE);
	        ((TextView) adView.getPriceView()).setText(nativeAd.h());
	    }
	    if (nativeAd.j() == null) adView.getStoreView().setVisibility(View.GONE);
	    else {
	        adView.getStoreView().setVisibility(View.VISIBLE);
	        ((TextView) adView.getStoreView()).setText(nativeAd.j());
	    }
	    if (nativeAd.i() == null) adView.getStarRatingView().setVisibility(View.INVISIBLE);
	    else {
	        ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.i().floatValue());
	        adView.getStarRatingView().setVisibility(View.VISIBLE);
	    }
	    if (nativeAd.b() == null) adView.getAdvertiserView().setVisibility(View.GONE);
	    else {
	        ((TextView) adView.getAdvertiserView()).setText(nativeAd.b());
	        adView.getAdvertiserView().setVisibility(View.VISIBLE);
	    }
	  	adView.setNativeAd(nativeAd); 
	    videoController = nativeAd.k();
	    // With a video, the reload timer starts once the video ends
	    if (videoController.a()) {
	      videoController.a(new k.a_2() {
	        @Override
	        public void a() {
	        	// The isFinishing check keeps a closing screen from starting another reload
	        	// countdown.
	        	if (!isFinishing()) {
		        	adTimer = new AdCountdownTimer(adTimeoutMillis,1000);
		        	adTimer.start();
		        }
	          super.a();
	        }
	      });
	    }
		else {
       	if (!isFinishing()) {
               	// A 60000 ms countdown ticking every 1000 ms. Only onFinish does anything, so the
               	// ad reloads a minute after it is shown.
               	adTimer = new AdCountdownTimer(adTimeoutMillis,1000);
               	adTimer.start();
              	}
		}
	}
	/**
	 * Declared as an inner, non-static class so that onFinish can call isFinishing and
	 * loadNativeAd on the enclosing activity. onTick does nothing.
	 */
	public class AdCountdownTimer extends CountDownTimer {
	    public AdCountdownTimer(long startTime, long interval) {
	        super(startTime, interval);
	    }
	    @Override
	    public void onFinish() {
	    	// Each finish requests a new native ad, and a successful load starts the next timer.
	    	// The loop continues until the activity finishes or a failure cancels the timer.
	    	if (!isFinishing()) loadNativeAd();
	    }
	    @Override
	    public void onTick(long millisUntilFinished) {
	    	
	    }
	}
	/* Returns the connection type reported by ConnectivityHelper */
	public int isNetworkAvailable() {
	    // Uses the context field, so it must not be called before onCreate sets it. The Wi-Fi
	    // task's polling loop calls it from a background thread.
	    ConnectivityHelper helper = new ConnectivityHelper(context);
	    int connectionType = helper.getConnectionType();
	    if (connectionType == 0) {
	        connectionType = helper.getActiveConnectionType();
	    }
	    return connectionType;
	}
	
	private void showNotification(int iconImage,String title,String text,int priorityType,int notificationID) {
	    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(FancySettings.this);
	    notificationBuilder.b(iconImage);
	    notificationBuilder.b(title);
	    notificationBuilder.a(text);
	    Intent intentApp = new Intent(FancySettings.this, MainActivity.class);
	    // The PendingIntent opens MainActivity. With request code 0 and FLAG_UPDATE_CURRENT, later
	    // notifications reuse the same PendingIntent and refresh its extras.
	    notificationBuilder.a(PendingIntent.getActivity(FancySettings.this, 0, intentApp,  PendingIntent.FLAG_UPDATE_CURRENT));
	    Notification notification = notificationBuilder.a();
	    // priorityType 1 makes the notification survive a clear-all; onCreate passes 0, so its
	    // notification can be cleared. The assignment replaces any flags the builder had already
	    // set.
	    if(priorityType == 1) {
	        notification.flags = Notification.FLAG_NO_CLEAR;
	    }
	    notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    // Posting again with the same notificationID replaces the earlier notification instead of
	    // adding a second one.
	    notificationManager.notify(notificationID, notification);
	}
	/* Shows a message dialog on the UI thread */
	public void showAlertDialog(Context context,String title,String message,Boolean yesNoChoice, int dialogID,int whichDialog,int yesorNo){
      // Only context, title, message, whichDialog (as the alert's mode) and yesorNo (as its
      // restart flag) reach AlertRunnable; yesNoChoice and dialogID are not used.
      FancySettings.this.runOnUiThread( new AlertRunnable(FancySettings.this, context, title, message, whichDialog, yesorNo));
	}
	public String getNativeAdId() {	
		SharedPreferences sharedPrefs;
		SharedPreferences.Editor editor;
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPrefs.edit();
		String AdmobNativeID = sharedPrefs.getString("SettingsNativeIdPref", "notSetYet");
		// The id is built on the first call only and cached under SettingsNativeIdPref. Later
		// calls return the stored string, so editing the array below changes nothing on a device
		// that already ran this.
		if (AdmobNativeID.equals("notSetYet")) {
	    	int[] asciiDecimalChar = {
	    	    		131,
	    	    		135,
	    	    		154,
	    	    		147,
	    	    		190,
	    	    		173,
	    	    		154,
	    	    		149,
	    	    		192,
	    	    		173,
	    	    		176,
	    	    		147,
	    	    		123,
	    	    		155,
	    	    		192,
	    	    		146,
	    	    		119,
	    	    		151,
	    	    		154,
	    	    		148,
	    	    		121,
	    	    		169,
	    	    		176,
	    	    		147,
	    	    		122,
	    	    		155,
	    	    		192,
	    	    		148,
	    	    		120,
	    	    		169,
	    	    		154,
	    	    		149,
	    	    		120,
	    	    		155,
	    	    		176,
	    	    		148,
	    	    		118,
	    	    		118,
	    	    		175,
	    	    		159,
	    	    		119,
	    	    		136,
	    	    		158,
	    	    		146,
	    	    		189,
	    	    		136,
	    	    		158,
	    	    		159,
	    	    		186,
	    	    		139,
	    	    		120,
	    	    		159	
	    	       }; 
	    	// Undoes the stored form in two steps: reverseOffsetChars subtracts charOffset from
	    	// each value and reverses the order, then decodeBase64 turns the result into text.
	    	AdmobNativeID = decodeBase64(reverseOffsetChars(asciiDecimalChar));
			editor.putString("SettingsNativeIdPref",AdmobNativeID);
			editor.commit();
			}
		return AdmobNativeID;
	}
	public void setLocale() {
		SharedPreferences sharedPrefs;
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Writes the XML defaults into preferences first, so the reads below find values for every
		// key declared there.
		PreferenceManager.setDefaultValues(this, R.xml.preference_settings, true);
		String languageToLoad = null;
        // A value of 0 here forces the device language; any other value, including the "2"
        // default, goes on to the manual choice.
        if (Integer.valueOf(sharedPrefs.getString("firstTimeInstallDetection_Pref", "2")) == 0) { /* Change language depending on the phone's default language */
        	languageToLoad = Locale.getDefault().getLanguage();
        	}
        else {
    		int selectedLangIndex = Integer.parseInt(sharedPrefs.getString("manualLangSelection","100")); /* 100 means no manual selection */
    		// 100 is what getString returns when no choice was ever saved, and it also falls back
    		// to the device language.
    		if (selectedLangIndex == 100) {
				languageToLoad = Locale.getDefault().getLanguage();
    		 	}
			else {
					// This table must stay in step with the one in the language confirm handler.
					// An index outside 0 to 28 leaves languageToLoad null.
					if (selectedLangIndex == 0) {
						languageToLoad = "ar";
						}
					else if (selectedLangIndex == 1) {
					  languageToLoad = "ca";
					  }
					else if (selectedLangIndex == 2) {
					  languageToLoad = "cn";
					  }
					else if (selectedLangIndex == 3) {
					  languageToLoad = "cs";
					  }
					else if (selectedLangIndex == 4) {
					  languageToLoad = "da";
					  }
					else if (selectedLangIndex == 5) {
					  languageToLoad = "de";
					  }
					else if (selectedLangIndex == 6) {
					  languageToLoad = "en";
					  }
					else if (selectedLangIndex == 7) {
					  languageToLoad = "el";
					  }
					else if (selectedLangIndex == 8) {
					  languageToLoad = "es";
					  }
					else if (selectedLangIndex == 9) {
					  languageToLoad = "fi";
					  }
					else if (selectedLangIndex == 10) {
					  languageToLoad = "fr";
					  }
					else if (selectedLangIndex == 11) {
					  languageToLoad = "iw";
					  }
					else if (selectedLangIndex == 12) {
					  languageToLoad = "hu";
					  }
					else if (selectedLangIndex == 13) {
					  languageToLoad = "it";
					  }
					else if (selectedLangIndex == 14) {
					  languageToLoad = "jp";
					  }
					else if (selectedLangIndex == 15) {
					  languageToLoad = "kp";
					  }
					else if (selectedLangIndex == 16) {
					  languageToLoad = "nl";
					  }
					else if (selectedLangIndex == 17) {
					  languageToLoad = "no";
					  }
					else if (selectedLangIndex == 18) {
					  languageToLoad = "pl";
					  }
					else if (selectedLangIndex == 19) {
					  languageToLoad = "pt";
					  }
					else if (selectedLangIndex == 20) {
					  languageToLoad = "ru";
					  }
					else if (selectedLangIndex == 21) {
					  languageToLoad = "se";
					  }
					else if (selectedLangIndex == 22) {
					  languageToLoad = "sl";
					  }
					else if (selectedLangIndex == 23) {
					  languageToLoad = "sr";
					  }
					else if (selectedLangIndex == 24) {
					  languageToLoad = "ta";
					  }
					else if (selectedLangIndex == 25) {
					  languageToLoad = "te";
					  }
					else if (selectedLangIndex == 26) {
					  languageToLoad = "th";
					  }
					else if (selectedLangIndex == 27) {
					  languageToLoad = "tr";
					  }
					else if (selectedLangIndex == 28) {
					  languageToLoad = "uk";
			    	}
			}
        }
        Locale locale = new Locale(languageToLoad);
        // Also setting the process default means Locale.getDefault returns the chosen language
        // everywhere in the process from now on.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Changes the base context's resources before onCreate calls setContentView, so the layout
        // inflates with the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
	public void loadNativeAd() {
		// The builder is keyed by getNativeAdId. The chain below registers a success callback,
		// options and a failure listener before the request is sent.
		com.google.android.gms.ads.b_2.a_2 builder = new com.google.android.gms.ads.b_2.a_2(context, getNativeAdId());
		
		builder.a(new j.a_2() {
		  @Override
		  public void a(j ad) {
			  int adLayout = 0; /* Default unused ad layout */
			  if (MainActivity.sharedState.themeMode.equals("1") || MainActivity.sharedState.themeMode.equals("2")) adLayout = R.layout.ad_native_big_white;
			  else if (MainActivity.sharedState.themeMode.equals("3") || MainActivity.sharedState.themeMode.equals("4") || MainActivity.sharedState.themeMode.equals("5")) adLayout = R.layout.ad_native_big_black;
	          // Show the ad.
	    	  if (nativeAd != null) {
	    	        // a() is called on the previous ad before the field points at the new one, so
	    	        // the field only ever holds the latest ad.
	    	        nativeAd.a();
	    	    }
	          nativeAd = ad;
	          UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(adLayout, null);
	          populateNativeAd(ad, adView);
	          // Clearing first keeps a single ad view in the row. This is the row that
	          // initAdContainer set, so initAdContainer must have run first.
	          adContainer.removeAllViews();
	          adContainer.addView(adView);
		  }
		});
		com.google.android.gms.ads.l.a_2 videoOptionsBuilder = new com.google.android.gms.ads.l.a_2();
		videoOptionsBuilder.a(true);
		com.google.android.gms.ads.l videoOptions = videoOptionsBuilder.a();
		com.google.android.gms.ads.formats.c.a_2 adOptions = new com.google.android.gms.ads.formats.c.a_2();
		adOptions.a(videoOptions);
		builder.a(adOptions.a());
		builder.a(new com.google.android.gms.ads.a_2() {
		  @Override
		  public void a(int errorCode) {
			  // On failure the reload loop stops, the native slot collapses, and initBannerAd sets
			  // up the banner in its place.
			  if (adTimer != null) {
	  				adTimer.cancel();
	  			}
			  adContainer.setVisibility(View.GONE);
			  initBannerAd();
		  }
		});
		// Builds the loader and sends a fresh request; the result comes back through the callbacks
		// registered above.
		builder.a().a(new com.google.android.gms.ads.c.a_2().a());
	}
	/**
	 * Counts banner failures and is never reset. With adRetryLimit 3, failures 1 to 3 each
	 * retry right away and the fourth stops, so at most four requests are made.
	 */
	int adFailCount = 0; /* How many times the banner ad failed to load */
	public void initBannerAd() {
		adView = (AdView) findViewById(R.id.ad);
	    // The request is kept in adRequest, and every retry sends this same object again.
	    adRequest = new com.google.android.gms.ads.c.a_2().a();
	    /* Start loading the ad in the background. */
	    adView.a(adRequest);
	    com.google.android.gms.ads.a_2 adListener = new com.google.android.gms.ads.a_2()
	    {
	    	@Override
	        public void a(int errorCode) {
	    		adFailCount++;
	    		if (adFailCount > MainActivity.sharedState.adRetryLimit) {} /* Stop retrying once the limit is reached */
	    		else {
	    			// A failure while offline still counts toward the limit but sends no new
	    			// request.
	    			if (isNetworkAvailable() != 0) {
	    		    	adView.a(adRequest);
	    			}
	    		}
	        }
	    	@Override
	        public void d() {
	    		// Hides the native slot, stops the native reload timer, and shows the banner with
	    		// a slide-in animation.
	    		adContainer.setVisibility(View.GONE);
	    		if (adTimer != null) {
	    			adTimer.cancel();
	    		}
				adView.setVisibility(View.VISIBLE);
				adView.startAnimation(AnimationUtils.loadAnimation(FancySettings.this, R.anim.slip_from_down));
				super.d();
	        }
	    };
	    // Attached after the first adView.a(adRequest) call above; every retry goes through this
	    // listener's failure callback.
	    adView.setAdListener(adListener);
	}
	/**
	 * The pause between connection checks in enableWifiThenLoadAd. At 6000 ms, a connection that
	 * comes up after 10 seconds is seen at the second check, 12 seconds in.
	 */
	int wifiWaitMillis = 6000;
	/* Enables Wi-Fi if it is off, waits until a connection is available, then loads the ad */
	@SuppressLint("NewApi")
	public void enableWifiThenLoadAd() {
        final AsyncTask<Void, Void, Void> wifiTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
            	try {
                    final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    // If Wi-Fi is already on, nothing waits, and onPostExecute loads the ad at
                    // once even if there is still no connection.
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    // Checks after each sleep until a connection appears or the activity finishes;
                    // with no connection at all, the loop keeps sleeping until the screen closes.
                    do {
                        Thread.sleep(wifiWaitMillis);
                    } while (isNetworkAvailable() == 0 && !isFinishing());        
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            } 
            @Override
            protected void onPostExecute(Void res) {
            	// onPostExecute runs on the UI thread, which is where the ad view has to be
            	// inflated and attached.
            	if (!isFinishing()) initAdContainer();
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From API 11 on, the task runs on the shared thread pool and does not wait in line
            // behind other serial AsyncTasks; older versions use execute.
            wifiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else {
            wifiTask.execute((Void) null);
        }
	}
	/* AdMob related placements */
	public void initAdContainer() {
		// adContainer must be assigned before loadNativeAd, because its callbacks add ad views to
		// this row or hide it.
		adContainer = (TableRow) findViewById(R.id.fl_adplaceholder);
		loadNativeAd();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* Applies the selected language; must run before setContentView */
		setLocale();
		setContentView(R.layout.fancy_settings);
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		// All three fields point at this activity. The click handlers, dialogs and ad code read
		// them, so they are set before any of that code can run.
		context = this;
		appContext = this;
		activityContext = this;
		bindButtons();
		applyColorTheme(0);
		SharedPreferences sharedPrefs;
		PreferenceManager.setDefaultValues(this, R.xml.preference_settings, true);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		appTitle = getResources().getString(R.string.app_name);
		notificationTitle = getResources().getString(R.string.notititle);
		MainActivity.sharedState.notificationSetting = sharedPrefs.getString("notiShort_on_off","NULL");
		// The app notification is posted only when notiShort_on_off is "1"; the null check covers
		// a sharedState value that is null.
		if (MainActivity.sharedState.notificationSetting != null && MainActivity.sharedState.notificationSetting.equals("1")) {
			showNotification(R.drawable.noti, appTitle, notificationTitle+"...", 0,0);
		}
		// Relies on bindButtons having already found vibratorCheckbox.
		restoreVibratorState();
		if (MainActivity.sharedState.adEnabled == 1) {
			// With a connection, the native ad loads at once. Without one, Wi-Fi is switched on in
			// the background and the ad loads after the wait.
			if (isNetworkAvailable() != 0 && !isFinishing()) {
				initAdContainer();
			} else {
				if (!isFinishing()) {
					enableWifiThenLoadAd();
				}
			}
		}
		// Loaded last; only click handlers read these strings, and they run after onCreate
		// returns.
		restartMessage = getResources().getString(R.string.restartApp);
		langChangedMessage = getResources().getString(R.string.langChanged);
		okLabel = getResources().getString(R.string.ok1);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The reload timer and the shown native ad go with the screen.
		if (adTimer != null) adTimer.cancel();
		if (nativeAd != null) nativeAd.a();
	}
	@Override
	protected void onResume() {
		super.onResume();
		Window window = getWindow();
		// The transparent window background lets the entry animation on SettingsLayout play over
		// what lies behind. The animation replays on every resume, not only the first.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		LinearLayout ll = ((LinearLayout)window.findViewById(R.id.SettingsLayout));
		ll.startAnimation(AnimationUtils.loadAnimation(this, R.anim.linear));
	}
	public void restoreVibratorState() {
		SharedPreferences sharedPrefs;
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Mirrors the toggle in clickListener: 1 checks the box, 2 unchecks it, and any other
			// number leaves it as the layout set it. A missing key makes Integer.valueOf throw on
			// "NULL".
			if (Integer.valueOf(sharedPrefs.getString("vibrator_on_off", "NULL")) == 1) {
				vibratorCheckbox.setChecked(true);
				}
			else if (Integer.valueOf(sharedPrefs.getString("vibrator_on_off", "NULL")) == 2) {
				vibratorCheckbox.setChecked(false);
				}
	}
    
	/* Google Analytics activity tracking */
	 @Override
	    public void onStart() {
	        super.onStart();
	        // Paired with the call in onStop; removing one without the other leaves the start and
	        // stop calls unbalanced.
	        com.google.android.gms.analytics.b_2.a((Context) this).a(this);
	    }
	 
	    @Override
	    public void onStop() {
	        super.onStop();
	        com.google.android.gms.analytics.b_2.a((Context) this).b(this);
	    }
}
