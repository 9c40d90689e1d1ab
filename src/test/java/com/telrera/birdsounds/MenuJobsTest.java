/*
 * Drives the options menu and the settings screen of both activities, one run per class from
 * Screen.activities. Each test starts the activity with the first-run dialogs answered, picks menu
 * items by id, then idles the main looper so that work posted from the handlers runs before the
 * asserts. Ringtone files saved into the shared ringtones folder are removed after every test, so
 * a later save cannot find one already there.
 */
package com.telrera.birdsounds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.Gallery;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrera.animalsounds.Preferences;

import java.io.File;
import java.time.Duration;
import java.util.Collection;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The options menu and the settings, in both activities. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MenuJobsTest {
	/**
	 * The name pattern puts the activity class in each test's name, so a failure shows which
	 * activity it came from.
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> activities() {
		return Screen.activities();
	}

	private static final File RINGTONES = new File("/sdcard/media/audio/ringtones");

	private final Class<? extends Activity> activityClass;

	public MenuJobsTest(Class<? extends Activity> activityClass) {
		this.activityClass = activityClass;
	}

	/**
	 * Runs after every test, even a failed one. File.delete just returns false for an absent file,
	 * and it also removes the empty folder that the ringtone test puts in place of Canary.mp3.
	 */
	@After
	public void removeRingtones() {
		for (String name : new String[] { "Sparrow.mp3", "Canary.mp3" })
			new File(RINGTONES, name).delete();
	}

	/**
	 * Preparing the menu before each use makes titles and visibility match the activity's current
	 * state, such as the slideshow title after a toggle.
	 */
	private static Menu menu(Activity a) {
		Menu menu = shadowOf(a).getOptionsMenu();
		a.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static void choose(Activity a, int itemId) {
		menu(a).performIdentifierAction(itemId, 0);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Moves the looper clock forward, running every delayed message that falls due in that time;
	 * this is how the slideshow timer is stepped.
	 */
	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void slideshowStepsEverySixSecondsUntilStoppedOrAtTheLastBird() {
		Activity a = Screen.startAccepted(activityClass);
		Gallery g = a.findViewById(R.id.examplegallery);
		// Starting the slideshow must change the title and take a wake lock that stays held while
		// it runs.
		choose(a, R.id.Slideshow);
		assertEquals("Stop Slideshow", menu(a).findItem(R.id.Slideshow).getTitle());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// One six-second period moves the selection from 0 to 1.
		idleFor(6);
		assertEquals(1, g.getSelectedItemPosition());

		// Stopping releases the lock, and the next period leaves the selection at 1.
		choose(a, R.id.Slideshow);
		assertEquals("Start Slideshow", menu(a).findItem(R.id.Slideshow).getTitle());
		assertFalse(lock.isHeld());
		idleFor(6);
		assertEquals(1, g.getSelectedItemPosition());

		choose(a, R.id.Slideshow);
		// Forty periods from position 1 are more than the 33 steps to the last of 35 birds; the
		// show must stop there by itself, releasing the lock and restoring the title.
		idleFor(6 * 40);
		assertEquals(34, g.getSelectedItemPosition());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("Start Slideshow", menu(a).findItem(R.id.Slideshow).getTitle());

		g.setSelection(3);
		choose(a, R.id.Slideshow);
		// Pausing must release the lock; over the two periods that follow, the assert expects a
		// single step, from 3 to 4.
		Screen.controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		idleFor(12);
		assertEquals(4, g.getSelectedItemPosition());
	}

	@Test
	public void slideshowIsOfferedInTheGalleryOnly() {
		// view set to false picks the grid layout, where the slideshow item is hidden.
		Screen.prefs().edit().putBoolean("view", false).commit();
		Activity a = Screen.startAccepted(activityClass);
		assertFalse(menu(a).findItem(R.id.Slideshow).isVisible());
	}

	@Test
	public void ringtoneMenuSavesTheSoundWithTheChosenFlag() {
		Activity a = Screen.startAccepted(activityClass);
		// Kept before the long press so that assertSame shows no new dialog opened while saveas is
		// unset.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(R.id.ImageView01).performLongClick();
		assertSame("without the saveas setting a long press offers nothing", before,
				ShadowAlertDialog.getLatestAlertDialog());

		choose(a, R.id.Ringtone);
		// Item 0 of the dialog is the ringtone; the copy is named after bird 0 and must match the
		// raw sound's length in bytes.
		saveAs(0, "Save As Ringtone Success");
		File copy = new File(RINGTONES, "Sparrow.mp3");
		assertEquals(new File("src/main/res/raw/sound_file_0.mp3").length(), copy.length());
		ContentValues row = lastInsert(a);
		assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertFalse(row.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));

		// With saveas on, a long press opens the same dialog; item 2 saves an alarm named after
		// bird 2.
		Screen.prefs().edit().putBoolean("saveas", true).commit();
		((Gallery) a.findViewById(R.id.examplegallery)).setSelection(2);
		ShadowLooper.idleMainLooper();
		a.findViewById(R.id.ImageView01).performLongClick();
		saveAs(2, "Save As Alarm Success");
		assertTrue(new File(RINGTONES, "Canary.mp3").exists());
		assertTrue(lastInsert(a).getAsBoolean(MediaStore.Audio.Media.IS_ALARM));

		new File(RINGTONES, "Canary.mp3").delete();
		// A folder with the target's name blocks the copy, so the notification save must report
		// failure in its toast.
		new File(RINGTONES, "Canary.mp3").mkdirs(); // a folder in the file's way
		a.findViewById(R.id.ImageView01).performLongClick();
		saveAs(1, "Save As Notification Failed");

		// In the grid layout the menu offers the same save.
		Screen.prefs().edit().putBoolean("view", false).commit();
		Activity grid = Screen.start(activityClass);
		choose(grid, R.id.Ringtone);
		saveAs(0, "Save As Ringtone Success");
	}

	private static void saveAs(int item, String toast) {
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Each save dialog offers three choices: ringtone at 0, notification at 1, alarm at 2.
		assertEquals(3, shadowOf(menu).getAdapter().getCount());
		shadowOf(menu).clickOnItem(item);
		ShadowLooper.idleMainLooper();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static ContentValues lastInsert(Activity a) {
		ShadowContentResolver resolver = shadowOf(a.getContentResolver());
		// The first insert must go to the audio media table; the values come from the latest
		// insert, so each call sees the most recent save.
		assertTrue(resolver.getInsertStatements().get(0).getUri().toString().endsWith("/audio/media"));
		return resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1).getContentValues();
	}

	@Test
	public void settingsShowEveryPreferenceAndEachDialogWithItsText() {
		Activity a = Screen.startAccepted(activityClass);
		choose(a, R.id.Settings);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), started.getComponent().getClassName());

		Preferences settings = Robolectric.buildActivity(Preferences.class, started).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		// The order of the preferences is checked, because positions 5 to 7 are opened by index
		// below.
		String[] keys = { "tts", "name", "language", "view", "saveas", "eula", "whatsnew", "dialog" };
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], screen.getPreference(i).getKey());
		assertEquals(4, ((ListPreference) screen.getPreference(2)).getEntries().length);

		// The eula and whatsnew rows show their text in a scroll view; the dialog row shows a
		// layout whose TextView_EULA holds the EULA string.
		assertTrue(dialogText(screen, 5).startsWith("End User License Agreement"));
		assertTrue(dialogText(screen, 6).startsWith("VERSION NOTES"));
		AlertDialog licence = open(screen, 7);
		assertEquals(settings.getString(R.string.EULA),
				((TextView) licence.findViewById(R.id.TextView_EULA)).getText().toString());
	}

	private static AlertDialog open(PreferenceScreen screen, int position) {
		// Clicking a row by position works as a user's tap; the looper is idled before the dialog
		// is read.
		screen.onItemClick(null, null, position, position);
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String dialogText(PreferenceScreen screen, int position) {
		ScrollView view = (ScrollView) shadowOf(open(screen, position)).getView();
		return ((TextView) view.getChildAt(0)).getText().toString();
	}

	@Test
	public void choosingALanguageSetsTheVoiceAndTheNames() {
		// The speech shadow reports a locale as available only after it is registered, so French
		// is added before the start.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("fr", "FR", "voice"));
		Activity a = Screen.startAccepted(activityClass);
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		((ListPreference) settings.findPreference("language")).setValue("2");
		ShadowLooper.idleMainLooper();
		assertEquals(Locale.FRANCE, shadowOf(Screen.tts()).getCurrentLanguage());

		((Gallery) a.findViewById(R.id.examplegallery)).setSelection(6);
		ShadowLooper.idleMainLooper();
		assertEquals("Faucon", ((TextView) a.findViewById(R.id.TextView02)).getText().toString());
	}

	@Test
	public void aboutOtherAppsAndExit() {
		Activity a = Screen.startAccepted(activityClass);
		choose(a, R.id.About);
		assertEquals(Uri.parse(a.getString(R.string.bloglink)), shadowOf(a).getNextStartedActivity().getData());
		choose(a, R.id.Otherapps);
		assertEquals(Uri.parse(a.getString(R.string.MoreApps)), shadowOf(a).getNextStartedActivity().getData());
		// With the build model changed, the same item must open the MoreAppsAmazon link instead.
		ShadowBuild.setModel("Kindle Fire");
		choose(a, R.id.Otherapps);
		assertEquals(Uri.parse(a.getString(R.string.MoreAppsAmazon)), shadowOf(a).getNextStartedActivity().getData());
		choose(a, R.id.exit);
		assertTrue(a.isFinishing());
	}
}
