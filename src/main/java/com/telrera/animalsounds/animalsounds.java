/*
 * Shows a set of animal pictures in a gallery or a grid and, on a tap, a shake or a slideshow
 * step, speaks or plays the animal's name and then its sound. A tap calls sayAnimalName, which
 * speaks through TextToSpeech with an utterance ID; onUtteranceCompleted then calls
 * playAnimalSound for gposition, the shared index of the current animal that the views, the shake
 * handler and the ringtone export all read. Speech, name display, language and view preferences
 * are reread from the default SharedPreferences at nearly each use, so changes from Settings apply
 * without a restart. onStart and onStop pair the accelerometer registration, onResume rebuilds the
 * chosen view at gposition, and onPause cancels the slideshow's posted steps and wake lock.
 */
package com.telrera.animalsounds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.MenuInflater;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.telrera.birdsounds.data;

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
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

public class animalsounds extends Activity implements OnInitListener,
		OnCompletionListener, OnUtteranceCompletedListener, SensorEventListener,
		AdListener, data {
	/**
	 * Created in onCreate, but initialization is asynchronous: the engine is ready only after
	 * onInit reports success, and onDestroy shuts it down.
	 */
	private TextToSpeech mTts;
	private ImageView imgView;
	/**
	 * Posts the slideshow runnable on the UI thread every 6000 ms; onPause and the Stop menu item
	 * remove those posts.
	 */
	private Handler handler = new Handler();
	/**
	 * Makes the first slideshow step show the current selection instead of the next picture; it is
	 * only ever set to false, so every later step, in this and any later slideshow, advances one
	 * past the selection.
	 */
	private boolean first = true;
	private int PicPosition;
	Gallery g = null;
	private ReentrantLock waitForInitLock = new ReentrantLock();
	/**
	 * Starts true, so the first detected shake plays; onSensorChanged flips it on each shake.
	 */
	public boolean shake = true;
	private String className = "";
	/**
	 * Monitor shared by the autoView thread, which waits on it after each sound, and onCompletion,
	 * which notifies it when the sound player finishes.
	 */
	private final Object mLock = new Object();
	private static final String TAG = "TextToSpeechDemo";
	public static boolean debug = false;
	private AdView PepAdView;
	boolean adClicked = false;
	/**
	 * Index of the current animal; set by the gallery, the grid, sayAnimalName and
	 * playAnimalSound, and read by onUtteranceCompleted, onResume, the shake handler and saveas.
	 * It indexes Imgid, Soundid and AnimalNames alike.
	 */
	private int gposition = 0;
	private SensorManager sensorManager;
	SensorManager sensorService;
	private Sensor sensor;
	private List<Sensor> sensors;
	AlertDialog.Builder alertbox;
	/**
	 * Acquired when the slideshow starts so the screen stays bright; released by Stop, by onPause
	 * or after the last slide.
	 */
	protected PowerManager.WakeLock mWakeLock;
	/**
	 * Remembered at Start so the slideshow runnable can set the title back to Start after the last
	 * picture.
	 */
	private MenuItem slideshowItem;
	int versionCode;

	Thread autoViewThread = null;
	private static final Random RANDOM = new Random();

	/**
	 * With -1 the first reading gets a diffTime of currentTime + 1, which makes the computed force
	 * near zero, so that reading only seeds last_x, last_y and last_z.
	 */
	private long lastUpdate = -1;
	private long currentTime = -1;
	private float last_x;
	private float last_y;
	private float last_z;
	/**
	 * Indexes of the three axes in SensorEvent.values.
	 */
	private final int DATA_X = SensorManager.DATA_X;
	private final int DATA_Y = SensorManager.DATA_Y;
	private final int DATA_Z = SensorManager.DATA_Z;
	/**
	 * Compared with currenForce, which is the change in summed axes per millisecond times 10000.
	 */
	private static final int FORCE_THRESHOLD = 900;
	
	private float current_x;
	private float current_y;
	private float current_z;
	private float currenForce;

	/**
	 * Lets stop() skip unregistering when start() found no accelerometer.
	 */
	public boolean sensorRegistered = false;

	/**
	 * Set by galleryView and gridView; onPrepareOptionsMenu shows the Slideshow item only while
	 * this is true.
	 */
	public boolean isGallreyView = true;
	
	/**
	 * Lets the Ringtone menu item open the context menu once even with the saveas preference off;
	 * onCreateContextMenu clears it.
	 */
	private boolean fromMenu = false;
	/**
	 * Appended to every event and view name sent to the tracker; read from a string resource in
	 * onCreate.
	 */
	public String trackerSuffix="";

	private GoogleAnalytics mGaInstance;
	private Tracker tracker;
	/**
	 * Player for the animal sound; playAnimalSound keeps at most one, releasing the old one before
	 * creating the next.
	 */
	MediaPlayer mp=null;
	MediaPlayer animalNamePlayer=null;
	/**
	 * Cached preferences: tts and name default to true, language indexes the first dimension of
	 * AnimalNames (0 to 4 handled by the locale switches), and view true means gallery, false
	 * means grid.
	 */
	boolean tts = true;
	boolean name = true;
	int language = 0;
	boolean view = true;
	boolean saveas = false;
	Configuration config = null;
	/**
	 * Held in a field because SharedPreferences keeps registered listeners only by weak reference;
	 * a local listener could be collected and stop receiving changes.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener listener = null;

	/**	Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		className=this.getClass().getSimpleName();
		debug = myDebugClass.isDebugMode(this, className);
		Log.d(className , String.valueOf(debug));
		
		// going full screen except on the Kindle Fire
		if (!Build.MODEL.contains("Kindle Fire")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// setting the volume control stream so that it can be used to tweak
		// music etc.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Kept so onItemSelected can pick a larger name size on extra-large screens.
		config = getResources().getConfiguration();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		// On a language change, switches the speech voice; each locale is set only when the engine
		// reports it available at country level, otherwise the previous voice stays.
		listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences prefs,
					String key) {
				Log.d(className, "key in on shared pref " + key);
				Log.d(className, "Preference changed");
				if (key.equals("language")) {
					// Values outside 0 to 4 match no case and leave the voice unchanged.
					language = Integer.parseInt(prefs.getString("language",
							"0"));
					Log.d(className, "language set is " + language);
					switch (language) {
					case 0:
						if (mTts.isLanguageAvailable(new Locale("en", "US")) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
							mTts.setLanguage(new Locale("en", "US"));

						}
						break;
					case 1:
						if (mTts.isLanguageAvailable(new Locale("de", "DE")) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
							mTts.setLanguage(new Locale("de", "DE"));
						}
						break;
					case 2:
						if (mTts.isLanguageAvailable(new Locale("fr", "FR")) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
							mTts.setLanguage(new Locale("fr", "FR"));
						}
						break;
					case 3:
						if (mTts.isLanguageAvailable(new Locale("spa", "ESP")) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
							mTts.setLanguage(new Locale("spa", "ESP"));
						}
						break;
					case 4:
						if (mTts.isLanguageAvailable(new Locale("ko", "KR")) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
							mTts.setLanguage(new Locale("ko", "KR"));
						}
					}
					Log.d(className, "TTS language is " + mTts.getLanguage());
				}
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(listener);

		// true builds the gallery, false the grid; onResume reads this again.
		view = prefs.getBoolean("view", true);
		
		Log.d(className, "view type is " + view);
		
		// Passing this as listener makes the engine call onInit once it has started.
		mTts = new TextToSpeech(this, this);

		sensorService = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager = sensorService;
		// Takes the first accelerometer, if any; with none, sensor stays null and start()
		// registers nothing.
		sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if(debug)
			Log.d(className, "Sensor size" + sensors.size());
		if (sensors.size() > 0) {
			sensor = sensors.get(0);
		}

		mGaInstance = GoogleAnalytics.getInstance(this);
		tracker = mGaInstance.getTracker("UA-00000000-0");
		// Queued analytics hits are sent every 60 seconds; onDestroy and ad clicks force an
		// immediate dispatch.
		GAServiceManager.getInstance().setDispatchPeriod(60);
		
		trackerSuffix=getString(R.string.trackerSuffix);

		if (debug){
		Log.d(className, "Mobile device is " + Build.DEVICE);
		Log.d(className, "Mobile device brand is " + Build.BRAND);
		Log.d(className, "Mobile device hardware is " + Build.HARDWARE);
		Log.d(className, "Mobile device manufacturer is " + Build.MANUFACTURER);
		Log.d(className, "Mobile device model is " + Build.MODEL);
		}


		try {
			
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = pi.versionCode;
			Whatsnew.show(this, versionCode);
			Eula.show(this, versionCode);

			// The stored version decides the event: the -1 default means the key was never
			// written, so Install is sent; a stored code below the current one sends Version
			// Upgrade; an equal code sends nothing. Example: stored 7, current 8 gives an upgrade
			// event and stores 8, so the next launch sends none.
			if (prefs.getInt("CHANGE_LOG_VIEWED_VERSION", -1) == -1) {
				tracker.sendEvent("Install"+trackerSuffix, Build.MANUFACTURER.toUpperCase(),
						Build.MODEL.toUpperCase(), (long) versionCode);
			} else if (versionCode > prefs.getInt(
					"CHANGE_LOG_VIEWED_VERSION", -1)) {
				tracker.sendEvent("Version Upgrade"+trackerSuffix, Build.MANUFACTURER.toUpperCase(),
						Build.MODEL.toUpperCase(), (long) versionCode);

			}
			Editor editor = prefs.edit();
			editor.putInt("CHANGE_LOG_VIEWED_VERSION", versionCode);
			editor.commit();
			Log.d(className, "CHANGE_LOG_VIEWED_VERSION is "
					+ prefs.getInt("CHANGE_LOG_VIEWED_VERSION", -1));

		} catch (Exception e) {
			// Any failure here, the dialogs included, is only logged; startup goes on to build the
			// view.
			Log.e(className, "Exception during what is new dialoge box"
					+ returnstack(e));
		}

		// Builds the view at position 0; onResume, which follows onCreate, builds it again at
		// gposition.
		if (!view) {
			gridView(0);
			tracker.sendView("/gridview"+trackerSuffix);

		} else {
			galleryView(0);
			tracker.sendView("/galleryview"+trackerSuffix);
		}
	}

	// creates the Gallery view
	public void galleryView(int position) {
		// Replaces the whole layout, so the lookups and listeners below are set up anew on each
		// call, including each call from onResume.
		setContentView(R.layout.main);

		PepAdView = (AdView) findViewById(R.id.ad);
		// The activity receives the ad callbacks; onDismissScreen hides the ad label.
		PepAdView.setAdListener(this);

		isGallreyView = true;
		g = (Gallery) findViewById(R.id.examplegallery);
		imgView = (ImageView) findViewById(R.id.ImageView01);

		imgView.setImageResource(Imgid[position]);

		if(debug)
			Log.d(className, "Position in galleryView= " + position);

		// A long press on the large picture opens the ringtone menu when the saveas preference is
		// on.
		registerForContextMenu(imgView);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The adapter gets the screen size to scale its thumbnails.
		g.setAdapter(new ImageAdapter(this, dm.widthPixels, dm.heightPixels,
				Imgid));

		// leaves the selection unchanged when the position is out of range
		if (position >= Imgid.length) {
			g.getSelectedItemPosition();
		} else {
			g.setSelection(position);
		}
		/* listener for preference change if animal name is enabled or disables */
		new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences prefs,
					String key) {
				Log.d(className, key);
				if (key.equals("name")) {
					SharedPreferences prefs1 = PreferenceManager
							.getDefaultSharedPreferences(getBaseContext());
					name = prefs1.getBoolean("name", true);

					TextView tv = (TextView) findViewById(R.id.TextView02);
					Log.d(className, "preference name changed to " + name);
					if (!name == true) {
						tv.setVisibility(View.INVISIBLE);
					} else
						tv.setVisibility(View.VISIBLE);
				}
			}
		};

		// Listener for image change in the gallery
		g.setOnItemSelectedListener(new OnItemSelectedListener() {
			// The animation, text view and preferences are looked up once, when the listener is
			// created against the layout just set.
			Animation animation = AnimationUtils.loadAnimation(
					getBaseContext(), R.anim.animation);
			TextView tv = (TextView) findViewById(R.id.TextView02);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());

			@Override
			public void onItemSelected(AdapterView parent, View v,
					int position, long id) {

				// Preferences are reread on every selection so Settings changes apply to the next
				// picture.
				tts = prefs.getBoolean("tts", true);
				name = prefs.getBoolean("name", true);
				language = Integer.parseInt(prefs.getString("language", "0"));

				// Selecting, whether by swipe or by the slideshow's setSelection, updates
				// gposition and the picture but plays nothing itself.
				gposition = position;

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int height = dm.widthPixels;
				
				imgView.setImageResource(Imgid[position]);
				// The picture is made square using the ImageView's current laid-out width, which a
				// View reports as 0 before its first layout.
				width = imgView.getWidth();
				if (debug)
					Log.d(className, "Width " + width + " height " + height);
				imgView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
						width, width));

				if (name == true) {
					tv.setVisibility(View.VISIBLE);
					animation.reset();
					tv.startAnimation(animation);
					tv.setText(AnimalNames[language][position]);
					// 55 dip is the default name size.
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55);

					Log.d(className, "Screen layout bitmask "
							+ config.screenLayout);
					// The mask keeps only the screen size bits; only the extra-large value exceeds
					// LARGE, so such screens get 90 dip.
					if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE)
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 90);

					// The span covers the first character, so the name must have at least one
					// character.
					Spannable str = Spannable.Factory.getInstance().newSpannable(
							tv.getText());

					// for changinf the color of the first charecter alone
					str.setSpan(new ForegroundColorSpan(Color.GREEN), 0, 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(str);

				} else
					tv.setVisibility(View.INVISIBLE);

			}

			@Override
			public void onNothingSelected(AdapterView parent) {
				// With no selection the first picture is shown.
				imgView.setImageResource(Imgid[0]);

			}

		});

		// adding the click listenerfor the gallery views

		g.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {

				// A click starts the chain: sayAnimalName speaks the name, and its completion
				// plays the sound.
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				tts = prefs.getBoolean("tts", true);
				name = prefs.getBoolean("name", true);

				gposition = position;

				sayAnimalName(position);

			}
		});

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(className, "Inside onCompletion method");
		// The auto view waits on mLock until the current sound is done.
		synchronized (mLock) {
			mLock.notify();
		}

	}

	/**
	 * Sets the auto layout and starts a thread that names and plays each animal in order, waiting
	 * after each sound until onCompletion notifies mLock. Assigning runnable here replaces the
	 * slideshow runnable, so the removeCallbacks calls in onPause and the Stop item then refer to
	 * this one.
	 */
	public void autoView() {
	
		setContentView(R.layout.auto);
		imgView = (ImageView) findViewById(R.id.ImageView01);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		imgView.setImageResource(Imgid[0]);

		// thread that plays every animal in turn
		
		runnable = new Runnable() {
			public void run() {

				// mLock is held from before each sound starts until wait releases it, so
				// onCompletion cannot notify before this thread waits and no completion is missed.
				synchronized (mLock) {
					try {
						for (int i = 0; i < Imgid.length; i++) {
							sayAnimalName(i);
							playAnimalSound(i);
							Log.d(className, "Before wait " + i);
							mLock.wait();
							Log.d(className, "After wait " + i);
						}

					} catch (InterruptedException e) {
						Log.d(className,returnstack(e));
					}
				}

			}
		};

		autoViewThread = new Thread(runnable);
		autoViewThread.start();

		Log.d(className, "autoviewthread started");
	}
	
	public void gridView(int position) {
		// Any failure while building the grid is logged and leaves whatever layout was set.
		try{
		
		setContentView(R.layout.grid);
		isGallreyView = false;

		PepAdView = (AdView) findViewById(R.id.ad);
		PepAdView.setAdListener(this);

		final GridView gridview = (GridView) findViewById(R.id.gridview);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		Log.d(className, "" + width + dm.heightPixels);
		// The grid shows SmallImgid thumbnails; a click position indexes Imgid, Soundid and
		// AnimalNames the same way.
		gridview.setAdapter(new ImageAdapterGrid(getApplicationContext(), width,
				SmallImgid));

		gridview.setOnItemClickListener(new GridView.OnItemClickListener() {
			// Loaded once per listener and reset before each click so the tapped cell replays it
			// from the start.
			Animation ia = AnimationUtils.loadAnimation(getBaseContext(),
					R.anim.imageanimation);

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
                
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				tts = prefs.getBoolean("tts", true);
				name = prefs.getBoolean("name", true);

				gposition = position;

				ia.reset();
				v.startAnimation(ia);
				sayAnimalName(position);
			}
		});
		}
        
		catch(Exception e){
			Log.e(className, returnstack(e));

		}
	}

	/**
	 * Turns an exception's stack trace into a string for the log calls in the catch blocks.
	 */
	public String returnstack(Exception e) {
		Writer r = new StringWriter();
		PrintWriter pw = new PrintWriter(r);
		e.printStackTrace(pw);
		return r.toString();
	}

	@Override
	public void onStart() {
		try {
			super.onStart(); // Call to overriden superclass method
			// Registers the accelerometer; onStop's stop() undoes it, so shakes are read only
			// while the activity is visible.
			start();
		} catch (Exception e) {
			if (debug)
				Log.d(className, returnstack(e));
		}
	}

	public void onResume() {
		super.onResume();
		Log.d(className, "onresume");

		if(debug)
			Log.d(className, "gPosition= " + gposition);

		// Read again so returning from Settings switches between gallery and grid at the same
		// animal.
		view=PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("view", true);
		if (!view) {
			gridView(gposition);
		} else {
			galleryView(gposition);
		}
		

		// The rebuilt layout brings back a visible ad, so a recorded click hides it and its label
		// again.
		if (adClicked == true) {
			Log.d(className, "on Click Ad so make the ad invisible");
			PepAdView = (AdView) findViewById(R.id.ad);
			PepAdView.setVisibility(View.GONE);
			PepAdView.setEnabled(false);
			findViewById(R.id.TextView01).setVisibility(View.INVISIBLE);

		}
	}
	
	public void onPause(){
		super.onPause();
		
		if(debug)
			Log.d(className, "On Pause");
		
		if(debug)
			Log.d(className, "gPosition= " + gposition);
		
		try{
			
		// Cancels pending slideshow steps so they do not run in the background; the wake lock
		// exists only after a slideshow started.
		handler.removeCallbacks(runnable);
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		Log.d(className, "callbacks removed and wake lock released");
	}
	catch(Exception e){
		Log.e(className, returnstack(e));

	}
	}

	@Override
	public void onStop() {
		super.onStop(); // Call to overridden superclass method
		stop();
		Log.d(className, "onstop");
        
		try{
		// Stops a sound still playing when the activity is no longer visible.
		if (mp!= null && mp.isPlaying()) {
			mp.stop();
			
		}
		}
		catch(Exception e){
			Log.e(className, returnstack(e));

		}

	}

	@Override
	protected void onDestroy() {

		Log.d(className, "ondestroy called");
		
		try {
		

				// stop ends current speech and shutdown frees the engine; dispatch then sends
				// remaining analytics hits.
				if (mTts != null) {
					mTts.stop();
					mTts.shutdown();
				}

				GAServiceManager.getInstance().dispatch();
				super.onDestroy();

		} catch (Exception e) {
			Log.d(className, returnstack(e));
		}

	}
	
	/**
	 * Click handler for the picture: replays the name and sound of the animal at gposition.
	 */
	public void onClickImage(View view) {
		Log.d(className, "ON click image");
		try {

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			tts = prefs.getBoolean("tts", true);
			name = prefs.getBoolean("name", true);
			sayAnimalName(gposition);

			mTts.setOnUtteranceCompletedListener(this);
		} catch (Exception e) {
			// A failure is reported as an analytics event with device, build user and position
			// instead of being logged.
			tracker.sendEvent("Exception"+trackerSuffix, Build.MANUFACTURER.toUpperCase() + " "
					+ Build.MODEL.toUpperCase(), Build.USER + gposition,
					(long) versionCode);

		}

	}

	// Implements TextToSpeech.OnInitListener.
	public void onInit(int status) {
		// result keeps this starting value when no locale is set, so the check below then logs
		// nothing.
		int result = -10;
		Log.d(className, "status of tts is " +status );
		if (status == TextToSpeech.SUCCESS) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			language = Integer.parseInt(prefs.getString("language", "0"));
			switch (language) {
			case 0:
				if (mTts.isLanguageAvailable(new Locale("en", "US")) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
					result = mTts.setLanguage(new Locale("en", "US"));
				}
				break;
			case 1:
				if (mTts.isLanguageAvailable(new Locale("de", "DE")) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
					result = mTts.setLanguage(new Locale("de", "DE"));
				}
				break;
			case 2:
				if (mTts.isLanguageAvailable(new Locale("fr", "FR")) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
					result = mTts.setLanguage(new Locale("fr", "FR"));
				}
				break;
			case 3:
				if (mTts.isLanguageAvailable(new Locale("spa", "ESP")) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
					result = mTts.setLanguage(new Locale("spa", "ESP"));
				}
				break;
			case 4:
				if (mTts.isLanguageAvailable(new Locale("ko", "KR")) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
					result = mTts.setLanguage(new Locale("ko", "KR"));
				}
			}

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e(TAG, "Language is not available.");
			}
		} else {
			Log.e(TAG, "Could not initialize TextToSpeech.");
		}
		
		// Registered whatever the init status, since the name-to-sound chain depends on this
		// callback; a failure shows a toast with the code.
		int result2=mTts.setOnUtteranceCompletedListener(this);
	
		if (result2==TextToSpeech.ERROR){
			Toast.makeText(getBaseContext(), "Error Initializing TTS "+result2, Toast.LENGTH_SHORT).show();
		}
	}

	public void playAnimalSound(int position) {
		
		try{
		
		// Called from onUtteranceCompleted on the UI thread and from the autoView thread.
		Log.d(className, position + " = position");
		
		if (language==0 && tts == true) {
			// The previous name clip is stopped and freed before it is replaced.
			if (animalNamePlayer != null)
				animalNamePlayer.release();
			animalNamePlayer=MediaPlayer.create(getBaseContext(),
					AnimalNameId[position]);
			animalNamePlayer.start();
		}
		
		// The previous player is stopped if it still plays, and released before mp is replaced,
		// so only one sound plays at a time.
		if (mp!= null) {
			if (mp.isPlaying())
				mp.stop();
			mp.release();
		}
		
			// The sound at the same index as the picture; with tts off, playback starts 500 ms
			// into the clip.
			mp = MediaPlayer.create(getBaseContext(), Soundid[position]);
			if (tts == false)
				mp.seekTo(500);
			mp.start();
			gposition = position;

			Log.d(className, "Started media player");
			// onCompletion lets the autoView thread move to the next animal.
			mp.setOnCompletionListener(this);
			Log.d(className, "Set media player Listener");
		}
		
		catch(Exception e){
			
		// A failure here, such as a position outside Soundid, leaves no sound playing and is only
		// logged.
		Log.e(className, returnstack(e));
		}

	}

	/**
	 * Reads preferences, stops any playing sound, then speaks with QUEUE_FLUSH, dropping queued
	 * speech. The utterance ID is needed because onUtteranceCompleted is only called for
	 * utterances that carry one.
	 */
	private void sayAnimalName(int position) {
		try {

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			tts = prefs.getBoolean("tts", true);
			name = prefs.getBoolean("name", true);
			language = Integer.parseInt(prefs.getString("language", "0"));
			Log.d(className, "Language is " + mTts.getLanguage());
			HashMap<String, String> params = new HashMap();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
					"theUtId");
			gposition = position;
			

			if (mp!= null && mp.isPlaying()) {
				mp.stop();
			}
			// Non-zero languages speak the name text, e.g. language 2 and position 3 speak
			// AnimalNames[2][3]. Language 0, or tts off, speaks a single space, which still
			// completes and so still triggers playAnimalSound; for language 0 that plays the
			// recorded name clip instead.
			if (tts == true && language != 0) {

				String utt = AnimalNames[language][position];

				mTts.speak(utt, TextToSpeech.QUEUE_FLUSH, params);

			} else {
				mTts.speak(" ", TextToSpeech.QUEUE_FLUSH, params);
			}

		} catch (Exception e) {
			// A failure is reported as an analytics event rather than logged.
			tracker.sendEvent("Exception"+trackerSuffix, Build.MANUFACTURER.toUpperCase() + " "
					+ Build.MODEL.toUpperCase(), Build.USER + gposition,
					(long) versionCode);

		}

	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {

		// Plays the sound for gposition as it is now, which may differ from the position whose
		// name just finished. The callback comes on the speech thread, so the sound is played on
		// the UI thread, where taps also stop and replace the player.
		runOnUiThread(new Runnable() {
			public void run() {
				playAnimalSound(gposition);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.animal_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Slideshow is offered only in the gallery, since myslideshow moves the gallery selection.
		if (isGallreyView == false) {
			menu.findItem(R.id.Slideshow).setVisible(false);
		} else
			menu.findItem(R.id.Slideshow).setVisible(true);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		closeOptionsMenu();
		if (item.getItemId() == R.id.About) {

			// About opens the link from a string resource in the browser.
			Uri uriUrl = Uri.parse(getString(R.string.bloglink));
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);
		}

		else if (item.getItemId() == R.id.exit) {
			finish();

		}

		else if (item.getItemId() == R.id.Settings) {
			Intent settingsActivity = new Intent(getBaseContext(),
					Preferences.class);
			startActivity(settingsActivity);
		} else if (item.getItemId() == R.id.Otherapps) {
			Uri uriUrl;
			// The store link depends on whether the device model name contains the checked text.
			if (Build.MODEL.contains("Kindle Fire")) {
				uriUrl = Uri.parse(getString(R.string.MoreAppsAmazon));
			} else {
				uriUrl = Uri.parse(getString(R.string.MoreApps));
			}
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);
		}

		else if (item.getItemId() == R.id.Ringtone) {

			fromMenu = true;
			// The grid view has no large picture, so the grid carries the menu while it opens.
			// It is not kept registered, so a long press on a cell still offers nothing.
			View grid = findViewById(R.id.gridview);
			if (grid == null) {
				openContextMenu(imgView);
			} else {
				registerForContextMenu(grid);
				openContextMenu(grid);
				unregisterForContextMenu(grid);
			}

		} else if (item.getItemId() == R.id.Slideshow) {
			// The item's title holds the state: Start turns into Stop and begins, any other title
			// stops.
			if (item.getTitle().equals("Start Slideshow")) {
				item.setTitle("Stop Slideshow");
				slideshowItem = item;
				// run() performs the first step at once and reposts itself every 6000 ms.
				runnable.run();
				tracker.sendView("/slideshow"+trackerSuffix);
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// Keeps the screen on and bright while the slideshow runs.
				mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
						"My Tag");
				mWakeLock.acquire();

			} else {
				item.setTitle("Start Slideshow");
				// Cancels the next posted step and releases the wake lock.
				handler.removeCallbacks(runnable);
				if (mWakeLock.isHeld())
					mWakeLock.release();
				Log.d(className, "callbacks removed and wake lock released");
			}
		}

		return true;
	}

	/**
	 * Shows or hides the name text to match the name preference.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		Log.d(className, key);
		Log.d(className, "Preference changed");
		if (key.equals("name")) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			name = prefs.getBoolean("name", true);

			TextView tv = (TextView) findViewById(R.id.TextView02);
			Log.d(className, "preference name changed to " + name);
			if (!name == true) {
				tv.setVisibility(View.INVISIBLE);
			} else
				tv.setVisibility(View.VISIBLE);
		}

	}

	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}

		// Readings with fewer than three values are ignored.
		if (event.values.length < 3) {
			return;
		}

		currentTime = System.currentTimeMillis();
		// only allow one update every 250ms.

		if ((currentTime - lastUpdate) > 250) {
			// Readings closer than 250 ms to the last accepted one are skipped, so diffTime here
			// is always above 250.
			long diffTime = (currentTime - lastUpdate);
			lastUpdate = currentTime;

			current_x = event.values[DATA_X];
			current_y = event.values[DATA_Y];
			current_z = event.values[DATA_Z];

			// Example: summed axes going from 9.8 to 35.0 over 260 ms give 25.2 / 260 * 10000,
			// about 969, which exceeds 900 and counts as a shake; a change of 20 gives about 769
			// and does not.
			currenForce = Math.abs(current_x + current_y + current_z - last_x
					- last_y - last_z)
					/ diffTime * 10000;

			if (currenForce > FORCE_THRESHOLD) {
				Log.d(className, "Ctime" + currentTime);
				Log.d(className, "Ltime" + lastUpdate);
				Log.d(className, "Device has shaken 2");

				// only every other detected shake plays the animal; its sound follows the name
				if (view) {
					if (shake == true) {
						sayAnimalName(gposition);
						shake = false;
					} else {
						shake = true;
					}
				}
			}

			// Saved only for accepted readings, so each comparison spans at least 250 ms.
			last_x = current_x;
			last_y = current_y;
			last_z = current_z;

		}

	}

	public void start() {
		if (sensor != null) {
			// SENSOR_DELAY_GAME delivers readings fast enough for the 250 ms sampling above.
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
			if (debug) {
				Log.d(className, "accelerometer started");
			}
			sensorRegistered = true;
		}

	}

	public void stop() {
		if (sensorRegistered) {
			sensorManager.unregisterListener(this);
		}
		sensorRegistered = false;
		if (debug) {
			Log.d(className, "accelerometer stoped");
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Read on each long press so the Settings choice applies at once.
		saveas = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
				.getBoolean("saveas", false);

		if (saveas == true || fromMenu) {
			fromMenu = false;
			menu.setHeaderTitle("Ringtone Actions");
			// All three items carry the view's ID, so onContextItemSelected tells them apart by
			// title.
			menu.add(0, v.getId(), 0, "Save As Ringtone");
			menu.add(0, v.getId(), 0, "Save As Notification");
			menu.add(0, v.getId(), 0, "Save As Alarm Tone");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Items other than the three titles return false, leaving them to normal handling.
		if (item.getTitle() == "Save As Ringtone") {

			saveAsRingtone();

		} else if (item.getTitle() == "Save As Notification") {

			saveAsNotification();

		} else if (item.getTitle() == "Save As Alarm Tone") {

			saveAsAlarm();

		} else {
			return false;
		}

		return true;
	}

	/**
	 * Exports the current animal's sound marked as ringtone; the outcome shows only in the toast.
	 */
	public boolean saveAsRingtone() {

		boolean success = saveas(gposition, true, false, false);

		Toast.makeText(this,
				"Save As Ringtone " + ((success == true) ? "Success" : "Failed"),
				Toast.LENGTH_SHORT).show();
		return true;
	}

	public boolean saveAsNotification() {

		boolean success = saveas(gposition, false, true, false);

		Toast.makeText(
				this,
				"Save As Notification "
						+ ((success == true) ? "Success" : "Failed"),
				Toast.LENGTH_SHORT).show();
		return true;
	}

	public boolean saveAsAlarm() {

		boolean success = saveas(gposition, false, false, true);

		Toast.makeText(this,
				"Save As Alarm " + ((success == true) ? "Success" : "Failed"),
				Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * ressound selects the sound, while the file name and title come from
	 * AnimalNames[language][gposition]; the callers pass gposition, so both match. The three flags
	 * set the category in the media record.
	 */
	public boolean saveas(int ressound, boolean ringtone, boolean notification,
			boolean alarm) {
		int resID = Soundid[ressound];
		InputStream fIn = getBaseContext().getResources().openRawResource(
				resID);
		byte[] buffer;
		try {
			// available() is taken as the whole size of the raw resource, and the sound is read in
			// a single call.
			buffer = new byte[fIn.available()];
			fIn.read(buffer);
			fIn.close();
		} catch (IOException e) {
			Log.d(className, returnstack(e));
			return false;

		}

		// The directory is created when missing; a file of the same name is overwritten, since
		// FileOutputStream truncates it.
		String path = "/sdcard/media/audio/ringtones/";
		String filename = AnimalNames[language][gposition] + ".mp3";

		boolean exists = (new File(path)).exists();
		if (!exists) {
			new File(path).mkdirs();
		}

		FileOutputStream save = null;
		try {
			save = new FileOutputStream(path + filename);
			save.write(buffer);
			save.flush();
			save.close();
		} catch (FileNotFoundException e) {
			Log.d(className, returnstack(e));
			return false;

		} catch (IOException e) {
			Log.d(className, returnstack(e));
			try {
				save.close();
			} catch (IOException e1) {
			}
			return false;

		}

		// This will make the ringtone available to
		// the system
		this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + path + filename)));
		// This will create a MediaStore record for the ringtone
		File k = new File(path, filename); // path is a file to audio file
		// The record sets the title to the animal name and the chosen category flags; IS_MUSIC
		// false keeps it out of music lists.
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE,
				AnimalNames[language][gposition]);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.Audio.Media.ARTIST, "Bird Sounds by Example Studio");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, notification);
		values.put(MediaStore.Audio.Media.IS_ALARM, alarm);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// The content URI is chosen from the path, here the external media table.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(k
				.getAbsolutePath());

		this.getContentResolver().insert(uri, values);

		return true;
	}

	// method for the slideshow functionality
	private void myslideshow() {

		// Example: with picture 2 selected, the first step shows 2 and later steps show 3, 4 and
		// so on.
		if (first == true) {
			PicPosition = g.getSelectedItemPosition();
			first = false;
		} else
			PicPosition = g.getSelectedItemPosition() + 1;

		// At the end the position stays on the current selection and the gallery is not moved.
		if (PicPosition >= Imgid.length) {

			PicPosition = g.getSelectedItemPosition();
		} else
			g.setSelection(PicPosition);
		sayAnimalName(PicPosition);
		Log.d(className, PicPosition + " = pic position");

	}

	// Runnable for the callback
	Runnable runnable = new Runnable() {
		public void run() {
			myslideshow();
			// After myslideshow PicPosition is below Imgid.length, so this always reposts;
			// removeCallbacks below then cancels that repost on the last picture, which is why
			// removal follows posting.
			if (PicPosition <= Imgid.length) {
				handler.postDelayed(this, 6000);

			}
			Log.d(className, "picpostion,Imgid.length= " + PicPosition
					+ Imgid.length);

			// With 10 images, the callbacks are removed once position 9 has been shown. A running
			// slideshow frees its wake lock and offers Start again.
			if (PicPosition >= Imgid.length - 1) {

				handler.removeCallbacks(this);
				if (mWakeLock != null && mWakeLock.isHeld()) {
					mWakeLock.release();
					// The title is reset only when the wake lock was held, that is, for a
					// slideshow started from the menu.
					slideshowItem.setTitle("Start Slideshow");
				}
				Log.d(className, "callbacks removed");
			}

			Log.d(className, "runnable called");
		}

	};

	/**
	 * Click handlers from the layouts switch views at gposition without changing the view
	 * preference, so onResume goes back to the preference's choice.
	 */
	public void setGalleryView(View v) {
		galleryView(gposition);
	}

	public void setGridView(View v) {
		gridView(gposition);
	}

	/**
	 * Opens the Preferences activity, like the Settings menu item.
	 */
	public void setSettings(View v) {
		Intent settingsActivity = new Intent(getBaseContext(), Preferences.class);
		startActivity(settingsActivity);

	}

	/**
	 * Hides the ad and its label, records the click and dispatches it at once; adClicked keeps
	 * both hidden after onResume rebuilds the layout.
	 */
	public void onClickAd(View view) {
		Log.d(className, "on Click Ad so make the ad invisible");
		tracker.sendView("/adclicked"+trackerSuffix);
		GAServiceManager.getInstance().dispatch();
		PepAdView.setVisibility(View.GONE);
		PepAdView.setEnabled(false);
		findViewById(R.id.TextView01).setVisibility(View.INVISIBLE);
		adClicked = true;
	}

	@Override
	public void onDismissScreen(Ad ad) {
		Log.d(className, "on Click Ad so make the ad invisible");
		tracker.sendView("/adclicked"+trackerSuffix);
		GAServiceManager.getInstance().dispatch();
		ad.stopLoading();
		findViewById(R.id.TextView01).setVisibility(View.INVISIBLE);
		adClicked = true;
	}

	/**
	 * The remaining ad callbacks do nothing.
	 */
	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {

	}

	@Override
	public void onLeaveApplication(Ad ad) {

	}

	@Override
	public void onPresentScreen(Ad ad) {

	}

	@Override
	public void onReceiveAd(Ad ad) {

	}

}
