package com.telrera.birdsounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/** Runs the app's screens as a user does, for the tests of both activities. */
final class Screen {
	static final String WHATS_NEW = "What's New";

	/** The two activities that offer the screen jobs. */
	static Collection<Object[]> activities() {
		return Arrays.asList(new Object[][] { { birdsounds.class }, { com.telrera.animalsounds.animalsounds.class } });
	}

	private static final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

	/** The controller of the activity last started. */
	static ActivityController<? extends Activity> controller;

	/** Starts the activity from its creation to the shown screen. */
	static Activity start(Class<? extends Activity> activityClass) {
		players.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		controller = Robolectric.buildActivity(activityClass).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** The default shared preferences, as the settings screen writes them. */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Calls a public method that both activities have. */
	static void call(Activity activity, String method) throws Exception {
		activity.getClass().getMethod(method).invoke(activity);
	}

	/** Starts the activity, answers the first-run dialogs and lets the speech engine come up. */
	static Activity startAccepted(Class<? extends Activity> activityClass) {
		Activity activity = start(activityClass);
		click(dialog(WHATS_NEW), DialogInterface.BUTTON_POSITIVE);
		click(dialog(activity.getString(R.string.eula_title)), DialogInterface.BUTTON_POSITIVE);
		shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return activity;
	}

	/** The shown dialog with this title that is still open, or null. */
	static AlertDialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog
					&& title.contentEquals(shadowOf((AlertDialog) d).getTitle()))
				return (AlertDialog) d;
		return null;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static TextToSpeech tts() {
		return ShadowTextToSpeech.getLastTextToSpeechInstance();
	}

	/** What the speech engine was last asked to say. */
	static String spoken() {
		return shadowOf(tts()).getLastSpokenText();
	}

	/** The media players made for this raw resource. */
	private static Stream<ShadowMediaPlayer> made(int rawId) {
		DataSource source = DataSource.toDataSource("android.resource://com.telrera.birdsounds/" + rawId);
		return players.stream().filter(p -> source.equals(p.getDataSource()));
	}

	/** How many media players were made for this raw resource and started. */
	static int plays(int rawId) {
		return (int) made(rawId).filter(p -> p.getState() != ShadowMediaPlayer.State.PREPARED).count();
	}

	/** How many media players made for this raw resource were released. */
	static int released(int rawId) {
		return (int) made(rawId).filter(p -> p.getState() == ShadowMediaPlayer.State.END).count();
	}

	/** The analytics hits logged so far. */
	static String hits() {
		StringBuilder all = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV2"))
			all.append(item.msg).append('\n');
		return all.toString();
	}
}
