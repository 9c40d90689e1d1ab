/*
 * Shows release notes read from a bundled asset in a scrollable dialog, either as a preference
 * entry or once per app version from an activity. Both paths read the text through readWhatsnew,
 * color two ranges cyan, put it in a TextView inside a ScrollView and give that to an AlertDialog
 * builder. show saves the version code in a static field and checks a per-version flag in a
 * private preferences file. Pressing OK calls accept, which writes the flag using that same static
 * field, so show must run before accept.
 */
package com.telrera.animalsounds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class Whatsnew extends DialogPreference{
	 private static final String ASSET_WHATSNEW = "WHATSNEW";
	    private static final String PREFERENCES_WHATSNEW = "whats";
	    /**
	     * Used as a key prefix with the version code appended, so version 12 gives the key
	     * whatsnew12 and each new version code shows the dialog again.
	     */
	    private static final String PREFERENCE_WHATSNEW_ACCEPTED = "whatsnew";
	    /**
	     * Written by show and read later by accept in the OK handler; being static, the most
	     * recent call to show decides which key gets written.
	     */
	    private static int localversioncode =0;

	    ScrollView sv = null;
	   TextView myView = null;
	   Context localContext = null;
	    
	    /**
	     * The context is kept so onPrepareDialogBuilder can create views and reach the assets.
	     */
	    public Whatsnew(Context oContext,AttributeSet attrs) {
	        super(oContext, attrs);
	        localContext = oContext;
	    }
	    @Override
	    public void onBindDialogView(View view) {
	        super.onBindDialogView(view);
	    }
	    
	    @Override
	    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
	    	// The view is rebuilt each time the dialog is prepared, so the asset is read again; a
	    	// missing asset yields empty text.
	    	TextView myView = new TextView(localContext);
	    	String text = "" +  Whatsnew.readWhatsnew(localContext.getAssets());
	    	Spannable str = Spannable.Factory.getInstance().newSpannable(text);
				// The first span starts at the first match of its marker and runs 17 characters;
				// the second runs from the first "VER" up to the first "Ver".
				str.setSpan(new ForegroundColorSpan(Color.CYAN), text.indexOf("amberfox") ,  text.indexOf("amberfox")+17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new ForegroundColorSpan(Color.CYAN), text.indexOf("VER") ,  text.indexOf("Ver"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
			myView.setText(str);
			myView.setTextSize(15);
			
	        sv = new ScrollView(localContext);
	        	sv.setVerticalScrollBarEnabled(true);
	        	sv.setVerticalFadingEdgeEnabled(true);
	        	sv.addView(myView);

	        // The custom view takes the place of a message; the buttons stay as DialogPreference
	        // supplies them.
	        builder.setView(sv);
	    	builder.setTitle("What's New");
	    }
	    
	    /**
	     * Returns true only when this version was already accepted; false means the dialog was
	     * just shown, not that the user pressed OK.
	     */
	    public static boolean show(final Activity activity, int versioncode) {
	        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_WHATSNEW, Context.MODE_PRIVATE);
	        localversioncode = versioncode;
	        boolean wasAccepted = preferences.getBoolean(PREFERENCE_WHATSNEW_ACCEPTED + localversioncode, false);
	        if (!wasAccepted) {
	            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	            builder.setTitle("What's New");
	            // Dismissing with back skips accept, so the flag stays false and the dialog
	            // appears again on the next call.
	            builder.setCancelable(true);
	            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    Whatsnew.accept(preferences);
	                    // The callback is optional and only reaches activities that implement the
	                    // interface.
	                    if (activity instanceof Whatsnew.OnEulaAgreedTo) {
	                        ((Whatsnew.OnEulaAgreedTo) activity).onEulaAgreedTo();
	                    }
	                    Toast.makeText(activity.getBaseContext(), "Try SlideShow in menu now", Toast.LENGTH_LONG).show();
	                }
	            });

	            TextView myView = new TextView(activity);
	            String text = "" +  Whatsnew.readWhatsnew(activity.getAssets());
	            Spannable str = Spannable.Factory.getInstance().newSpannable(text);
					str.setSpan(new ForegroundColorSpan(Color.CYAN), text.indexOf("amberfox") ,  text.indexOf("amberfox")+17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					str.setSpan(new ForegroundColorSpan(Color.CYAN), text.indexOf("VER") ,  text.indexOf("Ver"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
				myView.setText(str);
				myView.setTextSize(15);
				
	            ScrollView sv = new ScrollView(activity);
	            sv.setVerticalScrollBarEnabled(true);
	            sv.setVerticalFadingEdgeEnabled(true);
	            sv.addView(myView);

	            builder.setView(sv);
	            builder.create().show();
	        } else {
	            return true;
	        }
	        return false;
	    }

	    private static void accept(SharedPreferences preferences) {
	        // commit writes synchronously before the callback and toast run.
	        preferences.edit().putBoolean(PREFERENCE_WHATSNEW_ACCEPTED + localversioncode, true).commit();
	    }

	    /**
	     * Each line gets a trailing newline, so lines "a" and "b" give "a\nb\n"; any IOException
	     * returns an empty string.
	     */
	    private static CharSequence readWhatsnew(AssetManager am) {
	        BufferedReader in = null;
	        try {
	            in = new BufferedReader(new InputStreamReader(am.open(ASSET_WHATSNEW)));
	            String line;
	            StringBuilder buffer = new StringBuilder();
	            while ((line = in.readLine()) != null) {
	                buffer.append(line).append('\n');
	            }
	            return buffer;
	        } catch (IOException e) {
	            return "";
	        } finally {
	            closeStream(in);
	        }
	    }

	    /**
	     * Accepts null because am.open can throw before in is assigned.
	     */
	    private static void closeStream(Closeable stream) {
	        if (stream != null) {
	            try {
	                stream.close();
	            } catch (IOException e) {
	                // ignore
	            }
	        }
	    }

	    interface OnEulaAgreedTo {
	        void onEulaAgreedTo();
	    }
}
