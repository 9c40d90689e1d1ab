/*
 * Covers what both activities do at start: the What's New and EULA dialogs shown on a first run,
 * the analytics events for install and upgrade, and the colours in the What's New text.
 * Screen.start leaves the dialogs open and Screen.startAccepted answers them, so a second start in
 * the same test sees what the first one recorded.
 */
package com.telrera.birdsounds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start, the EULA and What's New, in both activities. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StartTest {
	@Parameters(name = "{0}")
	public static Collection<Object[]> activities() {
		return Screen.activities();
	}

	private final Class<? extends Activity> activityClass;

	public StartTest(Class<? extends Activity> activityClass) {
		this.activityClass = activityClass;
	}

	@Test
	public void firstRunShowsWhatsNewAndEulaOverTheGallery() {
		Activity a = Screen.start(activityClass);
		assertNotNull(Screen.dialog(Screen.WHATS_NEW));
		assertNotNull(Screen.dialog(a.getString(R.string.eula_title)));
		ImageView picture = a.findViewById(R.id.ImageView01);
		// Behind the dialogs the gallery already shows bird 0 and its name, Sparrow.
		assertEquals(R.drawable.sample_0, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertEquals("Sparrow", ((TextView) a.findViewById(R.id.TextView02)).getText().toString());
		// A first run logs the install event.
		assertTrue(Screen.hits().contains("event Install_birds"));
	}

	@Test
	public void acceptedEulaIsNotAskedAgain() {
		Screen.startAccepted(activityClass);
		Activity again = Screen.start(activityClass);
		assertNull(Screen.dialog(again.getString(R.string.eula_title)));
		assertFalse(again.isFinishing());
	}

	@Test
	public void refusingOrBackingOutOfTheEulaFinishes() {
		Activity refused = Screen.start(activityClass);
		// Refusing must finish the activity without recording acceptance, so the next start asks
		// again.
		Screen.click(Screen.dialog(refused.getString(R.string.eula_title)), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(refused.isFinishing());

		Activity backed = Screen.start(activityClass);
		AlertDialog eula = Screen.dialog(backed.getString(R.string.eula_title));
		assertNotNull("a refused EULA is asked again", eula);
		// Going back from the dialog counts as refusing.
		eula.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(backed.isFinishing());
	}

	@Test
	public void whatsNewIsShownOncePerVersionCode() {
		Screen.startAccepted(activityClass);
		assertEquals("Try SlideShow in menu now", ShadowToast.getTextOfLatestToast());

		// Clearing the log makes the no-event assert see only the second start.
		ShadowLog.clear();
		Screen.start(activityClass);
		assertNull(Screen.dialog(Screen.WHATS_NEW));
		assertFalse(Screen.hits().contains("event "));

		// A higher version code must show What's New again and log an upgrade event instead of an
		// install.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.telrera.birdsounds").versionCode = 2;
		Screen.start(activityClass);
		assertNotNull(Screen.dialog(Screen.WHATS_NEW));
		assertTrue(Screen.hits().contains("event Version Upgrade_birds"));
	}

	@Test
	public void whatsNewColoursTheCreditAndTheHeading() {
		Screen.start(activityClass);
		ScrollView view = (ScrollView) shadowOf(Screen.dialog(Screen.WHATS_NEW)).getView();
		Spanned text = (Spanned) ((TextView) view.getChildAt(0)).getText();
		String s = text.toString();
		// The 17 characters from amberfox, and the heading from VER up to the first Ver, must each
		// carry one cyan span.
		assertCyan(text, s.indexOf("amberfox"), s.indexOf("amberfox") + 17);
		assertCyan(text, s.indexOf("VER"), s.indexOf("Ver"));
	}

	private static void assertCyan(Spanned text, int start, int end) {
		// Only a span with exactly these bounds passes; overlapping spans with other bounds are
		// skipped.
		for (ForegroundColorSpan span : text.getSpans(start, end, ForegroundColorSpan.class))
			if (text.getSpanStart(span) == start && text.getSpanEnd(span) == end) {
				assertEquals(Color.CYAN, span.getForegroundColor());
				return;
			}
		fail("no colour on " + start + ".." + end);
	}
}
