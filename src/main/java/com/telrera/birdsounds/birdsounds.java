/*
 * Shows a set of bird pictures in a swipeable gallery or a thumbnail grid, speaks or plays the
 * selected bird's name, then plays its sound, and can save that sound as a ringtone, notification
 * or alarm tone. A tap, a gallery selection, a shake or a slideshow step sets gposition and calls
 * sayAnimalName; when the speech ends, onUtteranceCompleted plays the sound for that same
 * gposition. Preferences (tts, name, language, view, saveas) are read again at almost every use,
 * so changes made in the settings screen take effect without a restart. onCreate sets up speech,
 * the accelerometer and analytics and then builds a layout; onResume builds it again at gposition,
 * onStart and onStop register and unregister the accelerometer, and onDestroy shuts down speech.
 */
package com.telrera.birdsounds;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.telrera.animalsounds.Eula;
import com.telrera.animalsounds.ImageAdapter;
import com.telrera.animalsounds.ImageAdapterGrid;
import com.telrera.animalsounds.Preferences;
import com.telrera.animalsounds.Whatsnew;
import com.telrera.animalsounds.myDebugClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The activity is its own listener for speech init and utterance end, media completion,
 * accelerometer events and ad events, so all of these callbacks share the fields below.
 */
public class birdsounds extends Activity implements OnInitListener,OnCompletionListener,
OnUtteranceCompletedListener,SensorEventListener,AdListener,data 
{
	/**
	 * Used only as the log tag for speech-engine errors; the other logs use className.
	 */
	private static final String TAG = "TextToSpeechDemo"; 
	/**
	 * Set in onCreate from myDebugClass; when false, most of the detailed logging is skipped.
	 */
	public  static boolean          debug=false;
	private Handler                 handler = new Handler();
	/**
	 * Lets the first slideshow step show the current item; every later step moves one item on. It
	 * is never set back to true.
	 */
	private boolean                 first= true;
	/**
	 * Index the slideshow moved to last; the slideshow runnable compares it with Imgid.length to
	 * decide when to stop.
	 */
	private int                     PicPosition;
	Gallery                         g = null;
	private TextToSpeech            mTts;

	private ReentrantLock           waitForInitLock = new ReentrantLock();

	/**
	 * Compared with the scaled change in acceleration that onSensorChanged computes; a value above
	 * 900 counts as a shake.
	 */
	private static final int FORCE_THRESHOLD = 900;
	/**
	 * Flips on each detected shake, so a reaction happens on every other shake.
	 */
	public                   boolean shake=true;

	private float currenForce;
	/**
	 * Latest accelerometer reading and the reading from the previous sample; their difference
	 * drives the shake test.
	 */
	private float current_x,current_y,current_z;
	private float last_x,last_y, last_z;
	private ImageView imgView;

	private Sensor sensor;
	private List<Sensor> sensors;
	private SensorManager sensorManager;
	SensorManager sensorService;

	private String  className="";
	private AdView  PepAdView;

	/**
	 * Monitor shared by the autoView thread, which waits on it after each sound, and onCompletion,
	 * which notifies it.
	 */
	private final Object mLock = new Object();

	/**
	 * Set once the ad is clicked or its screen is dismissed; onResume hides the ad again after
	 * rebuilding the layout.
	 */
	boolean adClicked=false;
	/**
	 * Index of the current bird, shared by the gallery, the grid, the speech callback, shake
	 * handling, the slideshow and the ringtone save.
	 */
	private int gposition=0;

	Thread autoViewThread=null;

	//Global Android Analytics
	private GoogleAnalytics             mGaInstance;
	private Tracker                     tracker;
	int                                 versionCode;
	protected PowerManager.WakeLock     mWakeLock;
	private MenuItem                    slideshowItem;

	//accelerometer
	private long lastUpdate=-1,currentTime=-1;
	/**
	 * Indexes of the x, y and z values in SensorEvent.values.
	 */
	private final int	DATA_X=SensorManager.DATA_X;
	private final int 	DATA_Y=SensorManager.DATA_Y; 
	private final int 	DATA_Z=SensorManager.DATA_Z; 
	/**
	 * Guards stop() so it unregisters only after start() registered a sensor.
	 */
	public boolean sensorRegistered=false;
	/**
	 * Read by onPrepareOptionsMenu to hide the Slideshow item while the grid is shown.
	 */
	public boolean isGallreyView=true;
	/**
	 * Set by the Ringtone menu item so the context menu shows its save actions even when the
	 * saveas preference is off; onCreateContextMenu clears it.
	 */
	private boolean fromMenu=false;
	public String	trackerSuffix="";
	/**
	 * mp plays the bird sound; animalNamePlayer plays the recorded name clip. Each is released
	 * before being replaced.
	 */
	MediaPlayer mp=null,animalNamePlayer=null;    	
	/**
	 * Cached copies of the tts and name preferences, refreshed before each use.
	 */
	boolean tts=true,name=true ;
	/**
	 * Index into the first dimension of AnimalNames and choice of speech locale: 0 US, 1 Germany,
	 * 2 France, 3 Spanish (Spain), 4 Korea.
	 */
	int language=0;
	boolean view=true,saveas=false;
	Configuration config=null;
	/**
	 * Keeps a strong reference to the preference listener; SharedPreferences does not hold
	 * registered listeners strongly, so a listener kept only in a local could be collected.
	 */
	OnSharedPreferenceChangeListener listener=null;



	/** Called when the activity is first created. */

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The runtime class name is used as the log tag throughout.
		className=this.getClass().getSimpleName();
		debug=myDebugClass.isDebugMode(this,className);
		Log.d(className, debug+"");


		// Go full screen, except on Kindle Fire
		if (!Build.MODEL.contains("Kindle Fire"))
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Lets the volume keys adjust the music stream, which the media players use.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Saved for the screen-size test that picks the name text size.
		config=getResources().getConfiguration();

		SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Applies a new language preference to the speech engine while the app runs; only the
		// "language" key is handled here.
		listener=new OnSharedPreferenceChangeListener() 
		{

			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
			{
				Log.d(className, "key in on shared pref "+key);
				Log.d(className, "Preference changed");		
				if(key.equals("language"))
				{
					language=Integer.parseInt(prefs.getString("language", "0"));
					Log.d(className, "language set is "+language);
					switch(language)
					{
					case 0:
						// A locale is set only when the engine reports it available for that
						// country; otherwise the previous speech language stays.
						if (mTts.isLanguageAvailable(Locale.US)==TextToSpeech.LANG_COUNTRY_AVAILABLE)
							mTts.setLanguage(Locale.US);						
						break;
					case 1:
						if (mTts.isLanguageAvailable(Locale.GERMANY)==TextToSpeech.LANG_COUNTRY_AVAILABLE)
							mTts.setLanguage(Locale.GERMANY);						
						break;
					case 2:
						if (mTts.isLanguageAvailable(Locale.FRANCE)==TextToSpeech.LANG_COUNTRY_AVAILABLE)
							mTts.setLanguage(Locale.FRANCE);						
						break;

					case 3:
						if (mTts.isLanguageAvailable(new Locale("spa", "ESP"))==TextToSpeech.LANG_COUNTRY_AVAILABLE)
							mTts.setLanguage(new Locale("spa", "ESP"));						
						break;

					case 4:
						if (mTts.isLanguageAvailable(Locale.KOREA)==TextToSpeech.LANG_COUNTRY_AVAILABLE)
							mTts.setLanguage(Locale.KOREA);						
						break;

					default:
						break;			
					}
					Log.d(className, "TTS language is "+mTts.getLanguage());
				}    			
			}
		};
		// Registered before the first layout is built, so a language change in settings reaches
		// the engine from then on.
		p.registerOnSharedPreferenceChangeListener(listener);		
		// true selects the gallery layout, false the grid.
		view=p.getBoolean("view", true);
		Log.d(className, "view type is "+view);
		// Initialize text-to-speech. This is an asynchronous operation.
		// The OnInitListener (second argument) is called after initialization completes.
		mTts = new TextToSpeech(this,this);


		// accelerometer
		sensorService = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager=sensorService;
		// The first accelerometer is used; with none, sensor stays null and start() registers
		// nothing.
		sensors=sensorService.getSensorList(Sensor.TYPE_ACCELEROMETER);

		if(debug)
			Log.d(className, "Sensor size"+sensors.size());

		if(sensors.size()>0)
			sensor=sensors.get(0);
		//Google analytics
		mGaInstance = GoogleAnalytics.getInstance(this);
		tracker=mGaInstance.getTracker("UA-XXXXXXXX-X");
		// Queued analytics hits are sent every 60 seconds; onDestroy and the ad handlers also send
		// them at once.
		GAServiceManager.getInstance().setDispatchPeriod(60);

		// Appended to every analytics view and event name sent from this class.
		trackerSuffix=getString(R.string.trackerSuffix);



		if(debug)
		{
			Log.d(className, "Mobile device is "+Build.DEVICE);
			Log.d(className, "Mobile device brand is "+Build.BRAND);
			Log.d(className, "Mobile device hardware is "+Build.HARDWARE);
			Log.d(className, "Mobile device manufacturer is "+Build.MANUFACTURER);
			Log.d(className, "Mobile device model is "+Build.MODEL);
		}

		try
		{
			PackageInfo pinfo=null;
			pinfo=this.getPackageManager().getPackageInfo(this.getPackageName(),0);	     
			versionCode=pinfo.versionCode;
			Whatsnew.show(this, versionCode);
			Eula.show(this,versionCode);

			// The stored version decides the event: -1 (first run) sends Install, a lower stored
			// version sends Version Upgrade, and an equal one sends nothing. For example, stored 5
			// and installed 6 sends Version Upgrade with value 6.
			if(p.getInt("CHANGE_LOG_VIEWED_VERSION",-1)==-1)
				tracker.sendEvent("Install"+trackerSuffix, Build.MANUFACTURER.toUpperCase(),
						Build.MODEL.toUpperCase(), (long) versionCode);
			else if(versionCode>p.getInt("CHANGE_LOG_VIEWED_VERSION",-1))
				tracker.sendEvent("Version Upgrade"+trackerSuffix, Build.MANUFACTURER.toUpperCase(),
						Build.MODEL.toUpperCase(), (long) versionCode);
			
			// Stores the current version after the event is chosen, so the next launch with the
			// same version sends nothing.
			Editor editor=p.edit();
			editor.putInt("CHANGE_LOG_VIEWED_VERSION", versionCode);
			editor.commit();
			Log.d(className, "CHANGE_LOG_VIEWED_VERSION is "+
						p.getInt("CHANGE_LOG_VIEWED_VERSION",-1));
		}
		catch(Exception e)
		{
			// A failure here is only logged; the layout below is still built.
			Log.e(className,"Exception during what is new dialoge box"+this.returnstack(e));
		}
		// Builds the first layout from the view preference and records which one was shown.
		if(!p.getBoolean("view",true))
		{
			gridView(0);
			tracker.sendView("/gridview"+trackerSuffix);
		}
		else
		{
			galleryView(0);
			tracker.sendView("/galleryview"+trackerSuffix);
		}

	}
	public void galleryView(int position)
	{

		// Replaces the whole content view, so every view reference (ad, gallery, image, name text)
		// must be looked up again below.
		setContentView(R.layout.main);

		PepAdView=(AdView)this.findViewById(R.id.ad);
		PepAdView.setAdListener(this);

		isGallreyView=true;
		g= (Gallery) findViewById(R.id.examplegallery);
		imgView=(ImageView)findViewById(R.id.ImageView01);
		imgView.setImageResource(Imgid[position]);
		if(debug)
			Log.d(className, "Position in galleryView= "+position);
		// A long press on the large picture opens the ringtone context menu.
		registerForContextMenu(imgView);

		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The adapter receives the screen size along with the picture ids.
		g.setAdapter(new ImageAdapter(this,
				dm.widthPixels,dm.heightPixels,Imgid));

		// A position past the last index leaves the gallery's own selection in place.
		if(position>=Imgid.length)
			position=g.getSelectedItemPosition();
		else
			g.setSelection(position);

		OnSharedPreferenceChangeListener listener=new OnSharedPreferenceChangeListener() 
		{			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
			{
				Log.d(className, key);
				if(key.equals("name"))
				{
					SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(
							getBaseContext());
					name=p.getBoolean("name",true);
					TextView tv= (TextView) findViewById(R.id.TextView02);
					Log.d(className, "preference name changed to "+name);
					if(name==false)
					{
						tv.setVisibility(View.INVISIBLE);
					}
					else
					{
						tv.setVisibility(View.VISIBLE);
					}
				}    			

			}
		}; 


		// The animation, name text view and preferences object are captured once when this
		// listener is built, which is after setContentView, so they belong to the current layout.
		g.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			Animation a = AnimationUtils.loadAnimation(getBaseContext(), R.anim.animation);	
			TextView tv= (TextView) findViewById(R.id.TextView02);
			SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(getBaseContext());

			@Override
			public void onItemSelected(AdapterView parent, View v,
					int position, long id) 
			{

				// Preferences are re-read on each selection so settings changes apply to the next
				// swipe.
				tts=p.getBoolean("tts",true);
				name=p.getBoolean("name",true);
				language=Integer.parseInt(p.getString("language", "0"));

				// Selection alone updates gposition, so a tap on the large picture, a shake or a
				// save acts on the bird now shown.
				gposition=position;

				DisplayMetrics dm=new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width=dm.widthPixels;
				// The large picture is made square: the layout below uses the image view's current
				// width for both sides, e.g. a 480 px wide view becomes 480 by 480. The screen
				// width is only logged.
				int height=width;

				imgView.setImageResource(Imgid[position]);

				width=imgView.getWidth();
				if(debug)
					Log.d(className, "Width "+width+" height "+height);
				imgView.setLayoutParams(new RelativeLayout.LayoutParams(width,width));

				if(name)
				{
					tv.setVisibility(View.VISIBLE);
					a.reset();
					tv.startAnimation(a);
					// The name comes from the row for the current language.
					tv.setText(AnimalNames[language][position]);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55f);

					Log.d(className,"Screen layout bitmask "+config.screenLayout);


					// Bigger text on screens larger than "large"
					if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >
					Configuration.SCREENLAYOUT_SIZE_LARGE) 
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,90f);
					// Colours the first character of the name green: span 0 to 1 covers one
					// character, e.g. the "W" in "Wren".
					Spannable str = Spannable.Factory.getInstance().newSpannable(tv.getText());
					str.setSpan(new ForegroundColorSpan(Color.GREEN), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(str);
				}
				else
					tv.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView parent) 
			{
				// With nothing selected the first picture is shown.
				imgView.setImageResource(Imgid[0]);				
			}
		});
		// A click speaks the name; the sound then starts from onUtteranceCompleted.
		g.setOnItemClickListener(new OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) 
			{

				SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(
						getBaseContext());
				tts=p.getBoolean("tts",true);
				name=p.getBoolean("name",true);
				gposition=position;
				sayAnimalName(position);
			}
		});



	}
	@Override
	public void onCompletion(MediaPlayer mp) 
	{

		Log.d(className,"Inside onCompletion method");
		// The auto view waits on mLock until the current sound is done.
		synchronized(mLock)
		{
			mLock.notify();
		}
	}
	public void autoView()
	{
		// Uses its own layout; only the large image view is taken from it.
		setContentView(R.layout.auto);
		imgView=(ImageView)findViewById(R.id.ImageView01);
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		imgView.setImageResource(Imgid[0]);

		// Assigns the shared runnable field, so from here onPause and the Slideshow stop action
		// remove callbacks for this runnable instead of the slideshow step.
		runnable=new Runnable()
		{
			@Override
			public void run() 
			{
				// The thread holds mLock for the whole loop; each wait() releases it so
				// onCompletion can take it and notify.
				synchronized(mLock)
				{
					try
					{
						for(int autoPosition=0;autoPosition<Imgid.length;autoPosition++) 
						{
							// Speech and sound for every bird are started from this background
							// thread, one bird per pass.
							sayAnimalName(autoPosition);	           		


							playAnimalSound(autoPosition);

							Log.d(className, "Before wait "+autoPosition);
							// Blocks until a sound finishes; with 10 pictures the loop waits 10
							// times. An interrupt ends the whole loop.
							mLock.wait();
							Log.d(className, "After wait "+autoPosition);               				        
						}
					} 
					catch (InterruptedException e) 
					{
						Log.d(className,returnstack(e));
					}
				}
			}
		};
		autoViewThread=new Thread(runnable);
		autoViewThread.start();
		Log.d(className, "autoviewthread started");
	}
	public void gridView(int position)
	{
		try
		{
		// Replaces the content view just as galleryView does, so the ad and grid are looked up
		// again.
		setContentView(R.layout.grid); 
		// Hides the Slideshow menu item, which needs the gallery.
		isGallreyView=false;
		PepAdView=(AdView)this.findViewById(R.id.ad);
		PepAdView.setAdListener(this);

		GridView gridview = (GridView) findViewById(R.id.gridview);

		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width=dm.widthPixels;
		Log.d(className, width+""+dm.heightPixels);
		// The grid shows the small thumbnails and is given the screen width.
		gridview.setAdapter(new ImageAdapterGrid(getApplicationContext(),width,
				SmallImgid));
		// A tap sets gposition, plays the cell animation and speaks the name; the sound follows
		// from onUtteranceCompleted.
		gridview.setOnItemClickListener(new OnItemClickListener() 
		{
			Animation ia = AnimationUtils.loadAnimation(getBaseContext(), R.anim.imageanimation);	    	  

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) 
			{
				SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(
						getBaseContext());
				tts=p.getBoolean("tts",true);
				name=p.getBoolean("name",true);
				gposition=position;
				ia.reset();
				v.startAnimation(ia);
				sayAnimalName(position);
			}
		});
		}
		catch(Exception e)
		{
			// Any failure while building the grid is only logged.
			Log.e(className,returnstack(e));
		}
	}
	/**
	 * Returns the exception's full stack trace as text for logging.
	 */
	public String returnstack(Exception e)
	{
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		return writer.toString();
	}

	public void onStart()
	{
		try
		{
			super.onStart();
			// Registers the accelerometer; onStop unregisters it.
			start();
		}
		catch(Exception e)
		{
			if(debug)
				Log.d(className,returnstack(e));
		}
	}
	public void onResume()
	{
		super.onResume();
		Log.d(className, "onresume");

		if(debug)
			Log.d(className, "gPosition= "+gposition);
		// The layout is rebuilt on every resume from the current view preference, so a change made
		// in settings applies on return, at the last bird shown.
		view=PreferenceManager.getDefaultSharedPreferences(
				getBaseContext()).getBoolean("view", true);
		if(!view)
			gridView(gposition);
		else
			galleryView(gposition);
		// The rebuilt layout shows the ad again, so after an ad click it is hidden and disabled
		// once more.
		if(adClicked)
		{
			Log.d(className, "on Click Ad so make the ad invisible");
			PepAdView=(AdView)this.findViewById(R.id.ad);
			PepAdView.setVisibility(AdView.GONE);
			PepAdView.setEnabled(false);
			this.findViewById(R.id.TextView01).setVisibility(View.INVISIBLE);
		}
	}
	public void onPause()
	{
		super.onPause();
		if(debug)
			Log.d(className, "On Pause");
		if(debug)
			Log.d(className, "gPosition= "+gposition);
		try
		{
			// Stops further slideshow steps and releases the screen wake lock; release runs only
			// while the lock is held, because releasing an unheld wake lock throws.
			handler.removeCallbacks(runnable);
			if (mWakeLock!=null && mWakeLock.isHeld())
				mWakeLock.release();
			Log.d(className, "callbacks removed and wake lock released");
		}
		catch(Exception e)
		{
			Log.e(className,returnstack(e));
		}
	}
	public void onStop()
	{

		super.onStop();
		// Unregisters the accelerometer before stopping any sound that is still playing.
		stop();
		Log.d(className,"onstop");
		try
		{
			if(mp!=null)
				if(mp.isPlaying())
					mp.stop();
		}
		catch(Exception e)
		{
			Log.e(className,returnstack(e));
		}

	}
	@Override
	protected void onDestroy()
	{

		Log.d(className,"ondestroy called");
		try
		{
			// Stops speech and frees the engine before the activity ends.
			if(mTts!=null)
			{
				mTts.stop();
				mTts.shutdown();
			}
			// Sends queued analytics hits now instead of waiting for the next dispatch period.
			GAServiceManager.getInstance().dispatch();
			super.onDestroy();
		}
		catch(Exception e)
		{
			Log.d(className, returnstack(e));
		}
	}

	/**
	 * Click handler named in a layout: speaks the current bird's name, after which its sound
	 * plays.
	 */
	public void onClickImage(View view)
	{
		Log.d(className, "ON click image");
		try
		{
			SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(
					getBaseContext());
			tts=p.getBoolean("tts",true);
			name=p.getBoolean("name",true);
			sayAnimalName(gposition);
			mTts.setOnUtteranceCompletedListener(this);
		}
		catch(Exception e)
		{
			
				// Failures are reported as an analytics event with device make, model, build user
				// and position.
				tracker.sendEvent("Exception"+trackerSuffix, 
						Build.MANUFACTURER.toUpperCase()+" "+Build.MODEL.toUpperCase(), 
						Build.USER+""+gposition,(long) versionCode);
						
		}
	}

	@Override
	public void onInit(int status) 
	{
		Log.d(className, "status of tts is "+status);
		if (status == TextToSpeech.SUCCESS) 
		{
			// Set the language chosen in the preferences.

			int result=-10;
			// result stays -10 when no setLanguage call was made (unknown index or locale not
			// available), which the check below does not treat as an error.
			language=Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).
					getString("language", "0"));
			switch(language)
			{
			case 0:
				if (mTts.isLanguageAvailable(Locale.US)==TextToSpeech.LANG_COUNTRY_AVAILABLE)
					result = mTts.setLanguage(Locale.US);
				break;
			case 1:
				if (mTts.isLanguageAvailable(Locale.GERMANY)==TextToSpeech.LANG_COUNTRY_AVAILABLE)
					result = mTts.setLanguage(Locale.GERMANY);
				break;
			case 2:
				if (mTts.isLanguageAvailable(Locale.FRANCE)==TextToSpeech.LANG_COUNTRY_AVAILABLE)
					result = mTts.setLanguage(Locale.FRANCE);
				break;
			case 3:
				if (mTts.isLanguageAvailable(new Locale("spa", "ESP"))==TextToSpeech.LANG_COUNTRY_AVAILABLE)
					result = mTts.setLanguage(new Locale("spa", "ESP"));
				break;
			case 4:
				if (mTts.isLanguageAvailable(Locale.KOREA)==TextToSpeech.LANG_COUNTRY_AVAILABLE)
					result = mTts.setLanguage(Locale.KOREA);
				break;
			default:
				break;			
			}

			// Only a missing-data or not-supported result is logged; the app keeps the engine's
			// current language.
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) 
			{
				Log.e(TAG, "Language is not available.");
			}

		} 
		else 
		{
			// Initialization failed.
			Log.e(TAG, "Could not initialize TextToSpeech.");
		}
		// Registered whether or not init succeeded; this listener is what starts each sound after
		// speech ends.
		int bRetcode = mTts.setOnUtteranceCompletedListener(this);
		if(bRetcode == TextToSpeech.ERROR)
		{
			Toast.makeText(getBaseContext(), "Error Initializing TTS "+bRetcode, Toast.LENGTH_SHORT).show();
		}
	}
	public void playAnimalSound(int position)
	{
		try
		{
			Log.d(className, position+" = position");
			// With language 0 and tts on, the recorded name clip plays instead of synthesized
			// speech; it starts at the same moment as the sound below.
			if(language==0&&tts)
			{
				// The previous name clip is stopped and freed before it is replaced.
				if(animalNamePlayer!=null)
					animalNamePlayer.release();
				animalNamePlayer=MediaPlayer.
				create(getBaseContext(),AnimalNameId[position]);
				animalNamePlayer.start();
			}
			// The previous player is stopped if it is still playing, and released in any case
			// before the field is replaced.
			if(mp!=null)
			{
				if(mp.isPlaying())
					mp.stop();
				mp.release();
			}
			// Creates a new player for the bird at this position from the sound table.
			mp=MediaPlayer.create(getBaseContext(),Soundid[position]);
			// With tts off, the sound starts half a second into the clip.
			if(tts==false){
				mp.seekTo(500);
			}
			mp.start();
			// Keeps gposition on the bird now playing, which matters when autoView calls this
			// directly.
			gposition=position;
			Log.d(className, "Started media player");

			// The completion listener wakes the autoView thread waiting on mLock.
			mp.setOnCompletionListener(this);
			Log.d(className,"Set media player Listener");			
		}
		catch(Exception e)
		{
			Log.e(className,returnstack(e));
		}
	}
	private void sayAnimalName(int position)
	{
		try
		{
			SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(
					getBaseContext());
			tts=p.getBoolean("tts",true);
			name=p.getBoolean("name",true);
			// Language, tts and name are read fresh so a change in settings applies on the next
			// bird.
			language=Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
					getBaseContext()).
					getString("language", "0"));
			Log.d(className, "Language is "+mTts.getLanguage());
			HashMap<String, String> params = new HashMap<String, String>();
			// The utterance id is required for the engine to call onUtteranceCompleted, which
			// starts the sound.
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "theUtId");       
			gposition=position;
			// Stops the current sound so the new bird's speech does not play over it.
			if(mp!=null)
				if(mp.isPlaying())
					mp.stop();

			// Synthesized speech is used only when tts is on and language is not 0; e.g. language
			// 2 speaks the French name and then plays the sound. Otherwise a single space is
			// spoken, so the completion callback still fires and the sound still plays.
			// QUEUE_FLUSH drops any speech still queued.
			if(tts==true&&language!=0)
			{	mTts.speak(AnimalNames[language][position],TextToSpeech.QUEUE_FLUSH, params);
			}
			else
			{
				mTts.speak(" ", TextToSpeech.QUEUE_FLUSH,params);

			}
		}
		catch(Exception e)
		{
			// Failures are reported as an analytics event rather than logged.
			tracker.sendEvent("Exception"+trackerSuffix, 
					Build.MANUFACTURER.toUpperCase()+" "+Build.MODEL.toUpperCase(), 
					Build.USER+""+gposition,(long) versionCode);
		}

	}

	@Override
	public void onUtteranceCompleted(String utteranceId) 
	{
		// This is the second half of the name-then-sound chain. sayAnimalName speaks with an
		// utterance id, and when that utterance ends the sound for gposition plays. gposition must
		// still hold the spoken item at this point. The callback comes on the speech thread, so
		// the sound is played on the UI thread, where taps also stop and replace the player.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				playAnimalSound(gposition);
			}
		});
	}  
	//Menu Item Click
	@Override
	public boolean onCreateOptionsMenu(Menu menu)    
	{
		getMenuInflater().inflate(R.menu.animal_menu, menu);
		return (super.onCreateOptionsMenu(menu));
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{        		
		// The slideshow moves the gallery, so its item is shown only in gallery mode.
		if(isGallreyView==false)
			menu.findItem(R.id.Slideshow).setVisible(false);
		else
			menu.findItem(R.id.Slideshow).setVisible(true);
		return (true);
	}


	public boolean onOptionsItemSelected(MenuItem item)
	{
		closeOptionsMenu();
		if (item.getItemId()==R.id.About)
		{
			// Opens the link held in the bloglink string resource.
			Uri uri = Uri.parse(getString(R.string.bloglink));
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			return(true);
		}    		
		else if(item.getItemId()==R.id.exit)
		{
			finish();
		}
		else if(item.getItemId()==R.id.Settings)
		{
			Intent i= new Intent(getBaseContext(),Preferences.class);
			startActivity(i);
		}
		else if(item.getItemId()==R.id.Otherapps)
		{
			Uri u;
			// The store link is chosen by device model.
			if(Build.MODEL.contains("Kindle Fire"))
				u=Uri.parse(getString(R.string.MoreAppsAmazon));
			else
				u=Uri.parse(getString(R.string.MoreApps));
			Intent it = new Intent(Intent.ACTION_VIEW, u);
			startActivity(it);
		}
		else if(item.getItemId()==R.id.Ringtone)
		{
			fromMenu=true;
			// The grid view has no large picture, so the grid carries the menu while it opens.
			// It is not kept registered, so a long press on a cell still offers nothing.
			View grid=findViewById(R.id.gridview);
			if(grid==null)
				openContextMenu(imgView);
			else
			{
				registerForContextMenu(grid);
				openContextMenu(grid);
				unregisterForContextMenu(grid);
			}
		}
		else if(item.getItemId()==R.id.Slideshow)
		{
			// The item title holds the slideshow state: Start begins it, any other title stops it.
			if(item.getTitle().equals("Start Slideshow"))
			{
				item.setTitle("Stop Slideshow");
				slideshowItem=item;
				// Runs the first step right away on the UI thread; the step reposts itself every
				// 6000 ms through the handler.
				runnable.run();
				tracker.sendView("/slideshow"+trackerSuffix);
				PowerManager pm=(PowerManager)getSystemService(Context.POWER_SERVICE);
				// Keeps the screen bright while the slideshow runs; it is released on stop, on
				// pause or at the last picture.
				mWakeLock=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"My Tag");
				mWakeLock.acquire();
			}
			else
			{
				item.setTitle("Start Slideshow");
				handler.removeCallbacks(runnable);


				if(mWakeLock.isHeld())
					mWakeLock.release();
				Log.d(className, "callbacks removed and wake lock released");

			}
		}
		return(true);
	}
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) 
	{
		Log.d(className, key);
		Log.d(className, "Preference changed");
		if(key.equals("name"))
		{
			SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(
					getBaseContext());
			name=p.getBoolean("name",true);
			TextView tv= (TextView) findViewById(R.id.TextView02);
			Log.d(className, "preference name changed to "+name);
			if(name==false)
			{
				tv.setVisibility(View.INVISIBLE);
			}
			else
			{
				tv.setVisibility(View.VISIBLE);
			}
		}

	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{      
		// can be safely ignored
	}
	public void onSensorChanged(SensorEvent event) 
	{

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
		{
			if (event.values.length >= 3) 
			{
				currentTime = System.currentTimeMillis();

				// Samples at most every 250 ms. lastUpdate starts at -1, so the first event always
				// passes.
				if ((currentTime - lastUpdate) > 250) 
				{

					long diffTime = (currentTime - lastUpdate);
					lastUpdate = currentTime;
					current_x = event.values[DATA_X];
					current_y = event.values[DATA_Y];
					current_z = event.values[DATA_Z];

					// The change in the sum of the three axes is divided by the elapsed
					// milliseconds and scaled by 10000. A change of 3 over 300 ms gives 100, below
					// the threshold; a change of 30 over 300 ms gives 1000, a shake.
					currenForce = (Math.abs(current_x+current_y+current_z -
							last_x-last_y-last_z) / diffTime) * 10000;

					if (currenForce > FORCE_THRESHOLD) 
					{
						Log.d(className, "Ctime"+currentTime);
						Log.d(className,"Ltime" +lastUpdate);
						Log.d(className, "Device has shaken 2");
						if(view==true)
						{
							// The flag flips on each detected shake, so only every second shake
							// over the threshold plays the name and sound: the sound follows
							// when the name is done. Shakes act only while the gallery view
							// preference is on.
							if(shake)
							{
								sayAnimalName(gposition);
								shake=false;
							}
							else
								shake=true;

						}
					}

					// The readings are stored after every sample, shake or not, so the next sample
					// compares against this one.
					last_x = current_x;
					last_y = current_y;
					last_z = current_z;
				}
			}
		}
	}
	public void start() 
	{

		// register the accelerometer listener if a sensor is available
		if (sensor!=null)
		{
			// SENSOR_DELAY_GAME delivers events faster than the 250 ms sampling above uses.
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
			if(debug)
				Log.d(className, "accelerometer started");
			
			sensorRegistered = true;
		}
		
	}

	public void stop() 
	{
		if(sensorRegistered)
			sensorManager.unregisterListener(this);
		sensorRegistered = false;
		if(debug)
			Log.d(className, "accelerometer stoped");
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(
				getBaseContext());
		saveas=p.getBoolean("saveas", false);
		// Save actions appear when the saveas preference is on or the Ringtone menu item opened
		// the menu; clearing fromMenu makes the next long press follow the preference again.
		if(saveas||fromMenu)
		{
			fromMenu=false;
			menu.setHeaderTitle("Ringtone Actions");
			// All three items share the view's id, so onContextItemSelected tells them apart by
			// title.
			menu.add(0, v.getId(),0,"Save As Ringtone");
			menu.add(0, v.getId(),0,"Save As Notification");
			menu.add(0, v.getId(),0,"Save As Alarm Tone");
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{

		if(item.getTitle()=="Save As Ringtone")
		{
			saveAsRingtone();
		}
		else if(item.getTitle()=="Save As Notification")
		{
			saveAsNotification();
		}
		else if(item.getTitle()=="Save As Alarm Tone")
		{
			saveAsAlarm();
		}
		else
		{
			// Returning false lets other handlers process items this menu did not add.
			return false;
		}
		return true;
	}
	public boolean saveAsRingtone()
	{

		// Saves the current bird's sound with only the ringtone flag set, and reports the outcome
		// in a toast.
		boolean b=saveas(gposition,true,false,false);
		Toast.makeText(this, "Save As Ringtone "+(b==true?"Success":"Failed")
				,Toast.LENGTH_SHORT).show();
		return true;


	}
	public boolean saveAsNotification()
	{
		// Same as saveAsRingtone but with only the notification flag set.
		boolean b=saveas(gposition,false,true,false);
		Toast.makeText(this, "Save As Notification "+(b==true?"Success":"Failed")
				,Toast.LENGTH_SHORT).show();
		return true;

	}
	public boolean saveAsAlarm()
	{
		// Same as saveAsRingtone but with only the alarm flag set.
		boolean b=saveas(gposition,false,false,true);
		Toast.makeText(this, "Save As Alarm "+(b==true?"Success":"Failed")
				,Toast.LENGTH_SHORT).show();
		return true;

	}
	public boolean saveas(int ressound,boolean ringtone,boolean notification,boolean alarm)
	{
		// ressound picks the sound; the file name and title below use gposition and the current
		// language. All callers pass gposition.
		int resID=Soundid[ressound];

		InputStream fIn = getBaseContext().getResources().openRawResource(resID);

		byte[] buffer = null;
		try 
		{
			// Reads the whole raw resource into a buffer sized by available().
			buffer = new byte[fIn.available()];
			fIn.read(buffer);
			fIn.close();
		}
		catch(IOException e)
		{
			Log.d(className, returnstack(e));
			return (false);
		}
		String  path = "/sdcard/media/audio/ringtones/";
		// The file is named after the bird in the current language, so a later save of the same
		// bird and language overwrites it.
		String filename = AnimalNames[language][gposition]+".mp3";		
		boolean exists = (new File(path)).exists();
		if (!exists)
		{ 
			// Creates the ringtone directory and any missing parents.
			new File(path).mkdirs();
		}
		FileOutputStream save=null;
		try 
		{
			save = new FileOutputStream(path+filename);
			save.write(buffer);
			save.flush();
			save.close();
		} 
		catch (FileNotFoundException e) 
		{
			Log.d(className, returnstack(e));
			return(false);
		} 
		catch (IOException e) 
		{
			Log.d(className, returnstack(e));
			try
			{
				save.close();
			}
			catch (IOException e1)
			{
			}
			return (false);
		}
		// Asks the media scanner to index the new file.
		this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+ path+filename)));

		File k=new File(path,filename);

		// The media row records the path, title and MIME type, and which of the three uses the
		// sound is marked for; IS_MUSIC is false so it is not listed as music.
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, AnimalNames[language][gposition]);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.Audio.Media.ARTIST, "Bird Sounds by sampledev");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, notification);
		values.put(MediaStore.Audio.Media.IS_ALARM, alarm);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		// The content URI is chosen by the file's location, and the row is inserted there.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
		this.getContentResolver().insert(uri, values);
		return (true);
	}


	/**
	 * Slideshow step. It moves the gallery on one item, speaks it, and reposts itself every 6000
	 * ms. Once the position reaches the last index (e.g. 9 with 10 images), the callbacks are
	 * removed, and a running slideshow releases its wake lock and offers Start again.
	 */
	Runnable  runnable=new Runnable()
	{

		@Override
		public void run() 
		{
			myslideshow();
			// Reposts itself while PicPosition is at most the picture count; the check below
			// cancels the repost at the last index.
			if(PicPosition<=Imgid.length)
				handler.postDelayed(this, 6000);
			Log.d(className, "picpostion,Imgid.length= "+PicPosition+Imgid.length);

			if(PicPosition>=Imgid.length-1)
			{
				handler.removeCallbacks(this);
				if (mWakeLock!=null && mWakeLock.isHeld())
				{
					mWakeLock.release();
					// slideshowItem was stored when the slideshow started from the menu, so its
					// title goes back to Start.
					slideshowItem.setTitle("Start Slideshow");
				}
				Log.d(className,"callbacks removed");
			}
			Log.d(className, "runnable called");			
		}
	};

	private void myslideshow()
	{

		// The first call takes the current selection; each later call moves one ahead, e.g.
		// selection 3 gives steps 3, 4, 5.
		if(first)
		{
			PicPosition=g.getSelectedItemPosition();
			first=false;
		}
		else
			PicPosition=g.getSelectedItemPosition()+1;
		// Past the last picture the position falls back to the current selection and the gallery
		// does not move.
		if(PicPosition>=Imgid.length)
			PicPosition=g.getSelectedItemPosition();
		else
			g.setSelection(PicPosition);
		// Each step speaks the name, and the sound follows when speech ends.
		sayAnimalName(PicPosition);
		Log.d(className, PicPosition+" = pic position");
	}
	public void setGalleryView(View v)
	{
		// Layout button handler that switches to the gallery at the current bird without changing
		// the view preference, so onResume still rebuilds by the preference.
		galleryView(gposition);
	}
	public void setGridView(View v)
	{
		// Layout button handler that switches to the grid at the current bird, also leaving the
		// view preference unchanged.
		gridView(gposition);
	}
	public void setSettings(View v)
	{
		// Opens the preferences screen, like the Settings menu item.
		Intent i= new Intent(getBaseContext(),Preferences.class);
		startActivity(i);
	}
	public void onClickAd(View v)
	{
		Log.d(className, "on Click Ad so make the ad invisible");
		// Records the click and sends it at once, then hides and disables the ad and its label.
		tracker.sendView("/adclicked"+trackerSuffix);
		GAServiceManager.getInstance().dispatch();
		
		PepAdView.setVisibility(AdView.GONE);
		PepAdView.setEnabled(false);
		this.findViewById(R.id.TextView01).setVisibility(View.INVISIBLE);
		// Remembered so onResume hides the ad again after rebuilding the layout.
		adClicked=true;
	}
	@Override
	public void onDismissScreen(Ad ad) 
	{
		// Dismissing the ad's screen is recorded as an ad click and hides the label; the ad view
		// itself stays visible until the next resume.
		Log.d(className, "on Click Ad so make the ad invisible");
		tracker.sendView("/adclicked"+trackerSuffix);
		GAServiceManager.getInstance().dispatch();
		ad.stopLoading();
		this.findViewById(R.id.TextView01).setVisibility(View.INVISIBLE);
		adClicked=true;
		
	}
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) 
	{
		
	}
	@Override
	public void onLeaveApplication(Ad ad) 
	{
		
	}
	@Override
	public void onPresentScreen(Ad ad) 
	{
		
	}
	@Override
	public void onReceiveAd(Ad ad) 
	{
		
	}
}
