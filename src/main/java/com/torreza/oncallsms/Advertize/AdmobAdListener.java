/*
 * An AdMob ad listener whose callbacks do nothing; it keeps the given Context, and AdmobAds
 * subclasses it for interstitials, overriding onAdLoaded to show the ad.
 */
package com.torreza.oncallsms.Advertize;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class AdmobAdListener extends AdListener {

	private Context mContext;
	public AdmobAdListener(Context context){
		this.mContext=context;
	}

	public  void onAdClosed() {
	    

	}

	/**
	 * Every error-code branch, default included, only breaks, so a failed load has no effect here.
	 */
	public void onAdFailedToLoad(int errorcode) {
	    switch (errorcode) {
	    case AdRequest.ERROR_CODE_INTERNAL_ERROR:

	        break;
	    case AdRequest.ERROR_CODE_INVALID_REQUEST:
	        break;
	    case AdRequest.ERROR_CODE_NETWORK_ERROR:
	        break;
	    case AdRequest.ERROR_CODE_NO_FILL:
	        break;
	    default:
	        break;
	    }

	}

	public void onAdLeftApplication() {
	    

	}

	public void onAdLoaded() {
		

	}

	public void onAdOpened() {
	    // Code to be executed when the ad is displayed.

	}
}
