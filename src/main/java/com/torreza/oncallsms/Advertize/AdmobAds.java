package com.torreza.oncallsms.Advertize;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.torreza.oncallsms.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.Random;

/**
 * Loads AdMob interstitial, banner and native ads, and can show the rating dialog at random.
 */
public class AdmobAds {
	
	private static final String TAG = "LoadsAds";
	private Context context;
	private boolean isAppInPurchased = false;
	RatingDialogue ratingDialogue;

	public AdmobAds (Context context){
		this.context = context;
		ratingDialogue = new RatingDialogue(context);
	}


	/* Logs a random value below bound and always shows the rating dialog.
	 */
	public void ratingDialogRandom(int bound){
		// nextInt throws IllegalArgumentException when bound is zero or negative.
		int ran =new Random().nextInt(bound);
		 Log.d(TAG, "ratingDialogRandom: "+ran);
		ratingDialogue.displayRatingDialogue();
	}

	/* Shows the rating dialog when bound is 1 or the random value below bound is 1.
	 */
	public void ratingDialog(int bound){
		// bound must be positive. With bound 2, ran is 0 or 1, so the dialog shows about half the
		// time. With bound 1, ran is always 0, so the first branch handles it.
		int ran = new Random().nextInt(bound);
		if (bound == 1)
		{
			ratingDialogue.displayRatingDialogue();
			}
			else if (ran == 1)
		{
			ratingDialogue.displayRatingDialogue();
			}
		}


    /* Loads an interstitial ad and shows it as soon as it is loaded.
     */
	public void AdLoard() {

		// Final so the listener below can show this same instance.
		final InterstitialAd interstitialAds  = new InterstitialAd(context);
		interstitialAds.setAdUnitId(context.getResources().getString(R.string.intersial_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAds.loadAd(adRequest);
		interstitialAds.setAdListener(new AdmobAdListener(context) {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Shows right on load, over whichever screen is on top at that moment.
				if (interstitialAds.isLoaded()) {
					interstitialAds.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorcode) {
				super.onAdFailedToLoad(errorcode);

			}
		});

	}
	/* Loads the interstitial ad when bound is 1 or the random value below bound is 2.
	 */
	public void LoadFullScreenAdd(int bound){

		// With bound 3, the ad loads only when ran is 2, one chance in three. Bound 1 always
		// loads; with bound 2, ran never reaches 2.
		int ran= new Random().nextInt(bound);
        Log.d("Advert random", "Ads num :- "+ran);
			if (bound == 1)
			{
					AdLoard();
			}
			else if (ran == 2)
			{
				AdLoard();
			}

	}

	/* Loads the banner ad if the app is not purchased;
	   the banner stays hidden until the ad has loaded.
	 */
	public void LoadBanner( final AdView mAdView) {

		if (!isAppInPurchased) {

				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
				// Hidden until onAdLoaded, so a failed request leaves no empty gap.
				mAdView.setVisibility(View.GONE);
				mAdView.setAdListener(new AdListener() {
					@Override
					public void onAdOpened() {
						super.onAdOpened();

					}
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
                        mAdView.setVisibility(View.VISIBLE);
					}
				});

		}


	}


	/* Loads a native ad into the frame, which is shown once the ad has loaded.
	 */

	public void LoardNativeAd(final FrameLayout frameLayout){
			// Any exception is swallowed. The frame then keeps whatever state it had reached.
			try
			{
				final NativeExpressAdView view=new NativeExpressAdView(context);
				view.setAdUnitId(context.getResources().getString(R.string.native_ad_id));	 		 		 		 
					// Full width, 82 dp high.
					view.setAdSize(new AdSize(AdView.LayoutParams.MATCH_PARENT, 82));
		 		 
		 		frameLayout.addView(view); 
		 		AdRequest adRequest = new AdRequest.Builder().build();
		 		view.loadAd(adRequest);		 		 		 
		 		frameLayout.setVisibility(View.GONE);		 		 		 
		 		view.setAdListener(new AdListener() {
		 			@Override
		 			public void onAdOpened() {
		 			
		 				super.onAdOpened();
		 			}
		 			@Override
		 			public void onAdLoaded() {
		 				super.onAdLoaded();
		 				frameLayout.setVisibility(View.VISIBLE);
		 			}
		 			});
			}
		 	catch(Exception e){
			   							
				}
		
	}

	// Load largeImage Ads.
	public void LoardLargeNativeAd(final FrameLayout frameLayout){
	  	 
		 try
		 		 {
			
				 final NativeExpressAdView view=new NativeExpressAdView(context);
				 view.setAdUnitId(context.getResources().getString(R.string.large_native_id));
				 // 250 dp high; otherwise the same flow as LoardNativeAd.
				 view.setAdSize(new AdSize(AdView.LayoutParams.MATCH_PARENT, 250));

		 		 frameLayout.addView(view); 
		 		 AdRequest adRequest = new AdRequest.Builder().build();
		 		 view.loadAd(adRequest);		 		 		 
		 		 frameLayout.setVisibility(View.GONE);		 		 		 
		 		 view.setAdListener(new AdListener() {
		 			
		 			@Override
		 			public void onAdLoaded() {
		 				super.onAdLoaded();		 				
		 				frameLayout.setVisibility(View.VISIBLE);
		 			}
		 			});
		    
		 	}
		 	catch(Exception e){
				}
	}	

}
