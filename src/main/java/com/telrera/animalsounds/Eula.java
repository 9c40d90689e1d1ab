/*
 * Shows the EULA text, read line by line from an asset, inside a scrolling dialog, either as a
 * settings preference or as a standalone first-run prompt through show. Acceptance is saved as a
 * boolean in a private shared-preferences file. Declining or cancelling the standalone dialog
 * finishes the calling activity. An activity that implements OnEulaAgreedTo is called back once
 * the user accepts.
 */
package com.telrera.animalsounds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class Eula extends DialogPreference {

	/**
	 * Implemented by an activity that wants to be told when the EULA is accepted.
	 */
	interface OnEulaAgreedTo {
		/**
		 * Fired after the user has clicked "Accept" in the dialog.
		 */
		void onEulaAgreedTo();
	}

	/**
	 * Name of the preferences file storing the EULA state.
	 */
	private static final String PREFERENCES_EULA = "eula";
	/**
	 * Key of the acceptance flag; when it is absent, getBoolean yields false, so a first run
	 * counts as not yet accepted.
	 */
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	/**
	 * Asset name opened by readEula; each line read from it is appended with a trailing newline.
	 */
	private static final String ASSET_EULA = "EULA";
	private static int localversioncode;
	ScrollView sv = null;
        TextView myView = null;
	Context localContext = null;

	public Eula(Context oContext, AttributeSet attrs) {
		super(oContext, attrs);
		localContext = oContext;
	}

	@Override
	public void onBindDialogView(View view) {
		super.onBindDialogView(view);
	}

	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		myView = new TextView(localContext);
			// Prefixing with an empty string turns the CharSequence from readEula into a String;
			// if the asset cannot be read, the dialog body is simply empty.
			String text = "" + readEula(localContext.getAssets());
			myView.setText(text);
		myView.setTextSize(15f);

		sv = new ScrollView(localContext);
		sv.setVerticalScrollBarEnabled(true);
		sv.setVerticalFadingEdgeEnabled(true);
		sv.addView(myView);

		builder.setView(sv);
		builder.setTitle(R.string.eula_title);
	}

	public static boolean show1(Activity activity, int versioncode) {
	return true;
	} 

	/**
	 * Displays the EULA if necessary.
	 *
	 * @param activity The Activity to finish if the user declines the EULA.
	 *
	 * @return Whether the user has agreed already.
	 */
	public static boolean show(final Activity activity, final int versioncode) {
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
		boolean acceptvalue;
		acceptvalue = false;
		localversioncode = versioncode;
		// The dialog is built only while the flag is unset. When it is shown, this method returns
		// false at once, because showing does not block; a later acceptance reaches the activity
		// only through OnEulaAgreedTo.
		if (!preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.eula_title);
			// Because the dialog is cancelable, Back cancels it, and the cancel listener below
			// treats that exactly like pressing refuse.
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The flag is persisted before the callback runs, so any show call made from
					// onEulaAgreedTo already returns true.
					accept(preferences);
					if (activity instanceof OnEulaAgreedTo) {
						((OnEulaAgreedTo) activity).onEulaAgreedTo();
					}
				}
				
			});
			builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					refuse(activity);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					refuse(activity);
				}
			});
			TextView myView = new TextView(activity);
				myView.setText(readEula(activity.getAssets()));
			myView.setTextSize(15f);

			ScrollView sv = new ScrollView(activity);
			sv.setVerticalScrollBarEnabled(true);
			sv.setVerticalFadingEdgeEnabled(true);
			Log.d("EULA", "in show1");
			sv.addView(myView);

			builder.setView(sv);
			Log.d("EULA", "in show2");
			builder.create().show();
		} else {
			acceptvalue = true;
		}
		return acceptvalue;
	} 

	private static void accept(SharedPreferences preferences) {
		// commit writes the change synchronously before returning.
		preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
	}

	private static void refuse(Activity activity) {
		activity.finish();
	}

	private static CharSequence readEula(AssetManager assets) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(assets.open(ASSET_EULA)));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = in.readLine()) != null) {
				buffer.append(line).append('\n');
			}
			// The builder is returned directly as the CharSequence, without converting it to a
			// String.
			return buffer;
		} catch (IOException e) {
			// A missing or unreadable asset yields empty text instead of an exception.
			return "";
		} finally {
			// Runs on both success and failure; in is still null if open threw, and closeStream
			// skips null streams.
			closeStream(in);
		}
	}

	/**
	 * Closes the specified stream.
	 *
	 * @param stream The stream to close.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
