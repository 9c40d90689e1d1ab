/*
 * Exercises the screen jobs of both activities, one run per class: a selected picture with its
 * name, speech then sound on a tap, the grid layout, shakes, the ad, the automatic view and speech
 * start-up. Preferences are written before the start so the activity reads them when it is
 * created, and the main looper is idled after actions so posted work runs. Playback is measured
 * with Screen.plays and Screen.released, which count shadow media players by raw resource and
 * state.
 */
package com.telrera.birdsounds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;

import java.time.Duration;
import java.util.Collection;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The gallery, taps, the grid, shakes, the ad, the auto view and the speech start-up, in both activities. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {
	@Parameters(name = "{0}")
	public static Collection<Object[]> activities() {
		return Screen.activities();
	}

	private final Class<? extends Activity> activityClass;

	public ScreenJobsTest(Class<? extends Activity> activityClass) {
		this.activityClass = activityClass;
	}

	@Test
	public void selectingAPictureShowsItWithItsNameInTheChosenLanguage() {
		// Language "1" must show Amsel for position 30, and its first letter must carry a green
		// span.
		Screen.prefs().edit().putString("language", "1").commit();
		Activity a = Screen.startAccepted(activityClass);
		select(a, 30);
		ImageView picture = a.findViewById(R.id.ImageView01);
		assertEquals(data.Imgid[30].intValue(), shadowOf(picture.getDrawable()).getCreatedFromResId());
		TextView name = a.findViewById(R.id.TextView02);
		assertEquals("Amsel", name.getText().toString());
		ForegroundColorSpan[] first = ((Spanned) name.getText()).getSpans(0, 1, ForegroundColorSpan.class);
		assertEquals(Color.GREEN, first[0].getForegroundColor());

		// With name off, the next selection hides the name view.
		Screen.prefs().edit().putBoolean("name", false).commit();
		select(a, 2);
		assertEquals(View.INVISIBLE, name.getVisibility());
	}

	private static void select(Activity a, int position) {
		((Gallery) a.findViewById(R.id.examplegallery)).setSelection(position);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tappingSpeaksTheNameThenPlaysTheSound() {
		Screen.prefs().edit().putString("language", "2").commit();
		Activity a = Screen.startAccepted(activityClass);
		Gallery g = a.findViewById(R.id.examplegallery);
		// The tap speaks the name at once; the sound's player exists only after the looper runs,
		// so plays goes from 0 to 1.
		g.performItemClick(g.getSelectedView(), 3, 3);
		assertEquals("Pelican", Screen.spoken());
		assertEquals(0, Screen.plays(data.Soundid[3]));
		ShadowLooper.idleMainLooper();
		assertEquals(1, Screen.plays(data.Soundid[3]));

		Screen.prefs().edit().putString("language", "0").commit();
		a.findViewById(R.id.ImageView01).performClick();
		// Language "0" speaks a single space and plays a recorded name clip, AnimalNameId[3], as
		// well as the sound; the first sound player must reach END.
		assertEquals(" ", Screen.spoken());
		ShadowLooper.idleMainLooper();
		assertEquals(2, Screen.plays(data.Soundid[3]));
		assertEquals(1, Screen.plays(data.AnimalNameId[3]));
		assertEquals("the stopped sound is freed", 1, Screen.released(data.Soundid[3]));

		// A third tap makes a second name clip and must release the first.
		a.findViewById(R.id.ImageView01).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, Screen.plays(data.AnimalNameId[3]));
		assertEquals("the earlier name clip is freed", 1, Screen.released(data.AnimalNameId[3]));
	}

	@Test
	public void gridViewShowsSmallPicturesAndATapPlays() {
		Screen.prefs().edit().putBoolean("view", false).commit();
		Activity a = Screen.startAccepted(activityClass);
		assertNull(a.findViewById(R.id.examplegallery));
		GridView grid = a.findViewById(R.id.gridview);
		assertEquals(35, grid.getAdapter().getCount());
		View cell = grid.getChildAt(2);
		assertEquals(data.SmallImgid[2].intValue(), shadowOf(((ImageView) cell).getDrawable()).getCreatedFromResId());
		// A tap on cell 2 must start an animation on it at once and play the sound once the looper
		// runs.
		grid.performItemClick(cell, 2, 2);
		assertNotNull(cell.getAnimation());
		ShadowLooper.idleMainLooper();
		assertEquals(1, Screen.plays(data.Soundid[2]));
	}

	@Test
	public void everySecondShakePlaysTheCurrentBird() throws InterruptedException {
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before the start so that it is present when the activity registers
		// its listener.
		sensors.addSensor(accelerometer);
		Screen.startAccepted(activityClass);
		// Each jump from 0 to 300 on x plays the current bird once, so plays reach 1 after the
		// second reading and 2 after the fourth; going back to 0 adds none.
		float[] readings = { 0f, 300f, 0f, 300f };
		int[] playsAfter = { 0, 1, 1, 2 };
		for (int i = 0; i < readings.length; i++) {
			Thread.sleep(300); // readings less than 250 ms apart are dropped
			sensors.sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { readings[i], 0f, 0f }).build());
			ShadowLooper.idleMainLooper(); // the sound follows the spoken name, once
			assertEquals(playsAfter[i], Screen.plays(data.Soundid[0]));
		}
	}

	@Test
	public void tappingTheAdHidesItAndItsLabelForGood() {
		Activity a = Screen.startAccepted(activityClass);
		((AdListener) a).onDismissScreen((Ad) a.findViewById(R.id.ad));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.TextView01).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ad).getVisibility());

		a.findViewById(R.id.ad).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.ad).getVisibility());
		assertTrue(Screen.hits().contains("view /adclicked_birds"));
		// A pause and resume must not bring back either the ad or the label.
		Screen.controller.pause().resume();
		assertEquals(View.GONE, a.findViewById(R.id.ad).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.TextView01).getVisibility());
	}

	@Test
	public void autoViewPlaysEachBirdAfterThePreviousSound() throws Exception {
		Activity a = Screen.startAccepted(activityClass);
		// Both classes have a public autoView, so it is called by reflection; it replaces the
		// gallery layout.
		Screen.call(a, "autoView");
		assertNull(a.findViewById(R.id.examplegallery));
		awaitPlay(data.Soundid[0]);
		// Shadow players report a length of 1000 ms, so one second on the looper clock ends sound
		// 0, and sound 1 must follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		awaitPlay(data.Soundid[1]);
		// The auto view thread is read from its private field and interrupted, so it is told to
		// stop before the next test.
		java.lang.reflect.Field thread = a.getClass().getDeclaredField("autoViewThread");
		thread.setAccessible(true);
		((Thread) thread.get(a)).interrupt();
	}

	private static void awaitPlay(int rawId) throws InterruptedException {
		// Polls up to 100 times at 20 ms, about two seconds, because the play is started from the
		// auto view thread, which idling the looper does not wait for.
		for (int i = 0; i < 100 && Screen.plays(rawId) == 0; i++)
			Thread.sleep(20);
		assertTrue(Screen.plays(rawId) > 0);
	}

	@Test
	public void speechEngineStartUpTakesTheLanguageAndTheCompletionListener() {
		// The engine has a German voice, so plain German is available down to the country.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("de", "DE", "voice"));
		Screen.prefs().edit().putString("language", "1").commit();
		Screen.startAccepted(activityClass);
		assertEquals(Locale.GERMANY, shadowOf(Screen.tts()).getCurrentLanguage());
		// The completion listener must be set whether the engine starts or fails.
		assertNotNull(shadowOf(Screen.tts()).getUtteranceProgressListener());

		Screen.start(activityClass);
		// After ERROR, no language is set.
		shadowOf(Screen.tts()).getOnInitListener().onInit(TextToSpeech.ERROR);
		assertNull(shadowOf(Screen.tts()).getCurrentLanguage());
		assertNotNull(shadowOf(Screen.tts()).getUtteranceProgressListener());
	}
}
