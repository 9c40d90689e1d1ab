// Stand-in for the Google AdMob ads SDK (com.google.ads): a plain view that layouts inflate.
// It loads and shows no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		// No ad ever loads, so the listener is never called.
	}

	@Override
	public void stopLoading() {
		// Nothing is ever loading.
	}
}
