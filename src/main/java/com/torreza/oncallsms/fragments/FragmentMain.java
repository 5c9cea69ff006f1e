/*
 * Hosts the flashlight screen: a looping ViewPager picks one of twelve modes, and a power button
 * starts or stops the light in that mode through a FlashlightUtils created when the view is built.
 * The page index modulo 12 gives the mode, with 0 steady, 1 to 10 blinking at falling delays and
 * 11 SOS; turnOn and turnOff translate the mode into FlashlightUtils calls. While the light is on,
 * changing page stops the current pattern and starts the new one. Icons also open sharing, the
 * store page and settings.
 */
package com.torreza.oncallsms.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreza.oncallsms.R;
import com.torreza.oncallsms.SettingsActivity;
import com.torreza.oncallsms.extra.PreferenceHelper;

public class FragmentMain extends Fragment {
	
	/**
	 * Set together with flashlightOn by the power button; onPageSelected only restarts the light
	 * when it is true.
	 */
	public boolean isChecked = false;
	Context mContext;
	
	private ViewPager selectionWheel;
	
	/**
	 * Scales by density relative to the 160 dpi baseline: 10 dp at 480 dpi gives 10 × 3 = 30 px.
	 */
	public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return dp * (metrics.densityDpi / 160f);
	}
	/**
	 * The page last styled as selected, kept so its text can be reset when another page is chosen;
	 * null until one is found.
	 */
	private View currentPage;
	/**
	 * Current mode, position % 12 once a page is selected; 0 until then, matching the starting
	 * page.
	 */
	private int mode=0;
	/**
	 * Mirrors the power button state, not the flash itself; it stays true while a blink pattern is
	 * between flashes.
	 */
	private boolean flashlightOn=false;
	FlashlightUtils flashlightManager;

	
	TextView text_freq;
	ImageButton btn_start;
	LinearLayout lin_settings;
	ImageView iv_shareus,iv_settings,iv_rateus;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View v = inflater.inflate(R.layout.fragment_main,
				container, false);
		 mContext = getActivity();
		flashlightManager = new FlashlightUtils(getActivity()); 
		// Must run before any turnOn or turnOff below, since FlashlightUtils needs the camera or
		// manager it sets up.
		flashlightManager.initializeFlashlightManager(); 

		 Init(v);
		return v;
	}
	 
	 private void Init(View v) {
		 
		text_freq = v.findViewById(R.id.text_freq);
		btn_start = v.findViewById(R.id.btn_start);
		lin_settings = v.findViewById(R.id.lin_settings);
		
		iv_shareus = v.findViewById(R.id.iv_shareus);
		iv_settings = v.findViewById(R.id.iv_settings);
		iv_rateus = v.findViewById(R.id.iv_rateus);
		
		selectionWheel = v.findViewById(R.id.selection_wheel_view_pager);
		
		SelectionWheelAdapter adapter =
				new SelectionWheelAdapter(mContext,getActivity().getLayoutInflater());
		
		selectionWheel.setAdapter(adapter);
		// Starts near the middle of the huge page count at a multiple of 12, so mode 0 is shown
		// and the user can scroll far both ways: MAX_VALUE / 2 is 1073741823, and taking off its
		// remainder 3 gives 1073741820.
		selectionWheel.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2)%12);
		// Keeps seven pages on each side alive so neighbouring modes are already built when they
		// scroll into the padded side areas.
		selectionWheel.setOffscreenPageLimit(7);
		
		// Posted so it runs after layout, when getWidth returns the measured width instead of 0.
		selectionWheel.post(new Runnable() {
		    @Override
		    public void run() {
		        int width = selectionWheel.getWidth();
		        // Padding of 42.5% on each side leaves the middle 15% of the width for the current
		        // page, e.g. 1000 px wide gives 425 px each side and a 150 px page.
		        selectionWheel.setPadding((int) (width*0.425), 0, (int) (width*0.425), 0);
		    }
		});
		
		selectionWheel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		    @Override
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		    }

		    @Override
		    public void onPageSelected(int position) {
		    	
		    	// Positions are never negative, so the mode is 0 to 11; e.g. 1073741831 gives 11,
		    	// the SOS mode.
		    	mode=position % 12;
		    	Log.e("TAG", "onPageSelected: " + mode +"  >>>   "+position );

		    	if(isChecked){
		    		// Reinitializes the camera before switching; both branches below stop the
		    		// running mode, and the light is then started in the new mode, which works
		    		// because turnOn does nothing while a mode is still active.
		    		flashlightManager.initializeFlashlightManager();
		    		if(mode % 2 == 0){
		    			turnOff();
		    			Log.e("TAG", "onPageSelected:true " + mode );
		    		}
		    		else {
		    			turnOff();
		    			Log.e("TAG", "onPageSelected:false " + mode );
		    		}
		    		if(flashlightOn) turnOn();
		    		else turnOn();
		    	}

		        // Update the UI of the previously selected item
		        if(currentPage != null) {
		            // Reset the text color and typeface
		            ((TextView)currentPage.findViewById(R.id.selection_wheel_item_text))
		                                        .setTextColor(ContextCompat.getColor(mContext, R.color.colorModeText));
		            ((TextView)currentPage.findViewById(R.id.selection_wheel_item_text))
		                                        .setTypeface(null, Typeface.NORMAL);

		        }

		        // Update the UI of the item that is gaining focus
		        currentPage = selectionWheel.findViewWithTag(position);
		        // Null when the selected page's view is not built yet; then no highlight is
		        // applied until the next selection.
		        if(currentPage != null) {
		            TextView itemText = currentPage.findViewById(R.id.selection_wheel_item_text);

		            // SOS Mode gets a special treatment
		            if(mode == 11) {
		                itemText.setTextColor(ContextCompat.getColor(mContext, R.color.colorSOSModeText));
		                itemText.setTypeface(null,Typeface.BOLD);

		            }
		            // All other modes work the same
		            else {
		                itemText.setTextColor(ContextCompat.getColor(mContext, R.color.colorSelectedModeText));
		                itemText.setTypeface(null,Typeface.BOLD);
		            }
		        }
		    }

		    @Override
		    public void onPageScrollStateChanged(int state) {}
		});

		// Runs after the pager has built its first pages, so the starting page can be found by tag
		// and highlighted without a selection event.
		selectionWheel.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        // Grab the current page using its tag, which is just the view's position in the pager
		        currentPage = selectionWheel.findViewWithTag(selectionWheel.getCurrentItem());
		        if(currentPage != null) {
		            TextView itemText = currentPage.findViewById(R.id.selection_wheel_item_text);

		            // SOS Mode gets a special treatment
		            if(mode == 11) {
		                itemText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSOSModeText));
		                itemText.setTypeface(null,Typeface.BOLD);
		            }
		            // All other modes work the same
		            else {
		                itemText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSelectedModeText));
		                itemText.setTypeface(null,Typeface.BOLD);
		            }
		        }
		    }
		}, 0);
		
		 
		SetPrfData();
		 
		 
		  btn_start.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("TAG",  "onClick: sosclick");
					// Each press flips flashlightOn and isChecked together and swaps the icon; the
					// light itself follows the current mode through turnOn or turnOff.
					if(flashlightOn){
						isChecked = false;

						flashlightOn=false;
						btn_start.setImageResource(R.drawable.power_off);;

						turnOff();
					}else{
						flashlightOn=true;
						isChecked = true;
					    turnOn();
						btn_start.setImageResource(R.drawable.power_on);;
					}
					
				}
			});
		  
		  
		  
		  iv_shareus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareTextUrl();
				}
			});
		  
		  iv_rateus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RateMe();
				}
			});
		  
		  iv_settings.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SettingsActivity.class);
					// Started from the activity with request code 101, the value onActivityResult
					// checks for.
					getActivity().startActivityForResult(intent, 101);
				}
			});
		  
	 }

     private void turnOn() {
         Log.e("TAG", "turnOn:   >> " + flashlightManager.isBlinking() + ">>>> " +flashlightManager.isFlashlightOn() );
         // Does nothing while a pattern runs or the light is lit, so a mode change needs turnOff
         // first.
         if(!flashlightManager.isBlinking() && !flashlightManager.isFlashlightOn()) {
             // Blink delays fall by 100 ms per mode, 1200 − 100 × mode: mode 3 blinks every 900
             // ms.
             switch (mode) {
                 // Permanent Mode
                 case 0:
                     flashlightManager.turnOnFlashlight();
                     break;

                 // Blink Modes
                 case 1:
                     flashlightManager.startBlink(1100);
                     break;
                 case 2:
                     flashlightManager.startBlink(1000);
                     break;
                 case 3:
                     flashlightManager.startBlink(900);
                     break;
                 case 4:
                     flashlightManager.startBlink(800);
                     break;
                 case 5:
                     flashlightManager.startBlink(700);
                     break;
                 case 6:
                     flashlightManager.startBlink(600);
                     break;
                 case 7:
                     flashlightManager.startBlink(500);
                     break;
                 case 8:
                     flashlightManager.startBlink(400);
                     break;
                 case 9:
                     flashlightManager.startBlink(300);
                     break;
                 case 10:
                     flashlightManager.startBlink(200);
                     break;

                 // SOS Modes
                 case 11:
                     flashlightManager.startSOS();
                     break;

                 default:
                     Log.e("TAG", "turnOn: " + 1000);
                     flashlightManager.startBlink(1000);
             }
         }
     }

     private void turnOff() {
         // A running pattern is stopped with stopBlink, which also turns the light off; otherwise
         // a steady light is switched off directly.
         if(flashlightManager.isBlinking()) {
             flashlightManager.stopBlink();
         }

         else if(flashlightManager.isFlashlightOn()) {
             flashlightManager.turnOffFlashlight();
         }
     }
	 
	private void shareTextUrl() {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		// Marks the chosen share activity to be cleared from the task when the task is reset.
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		// Add data to the intent, the receiving app will decide
		// what to do with it.
		String shareBody = "Download the best call alert flashlight app from https://play.google.com/store/apps/details?id="+getActivity().getPackageName();
		share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, shareBody);

		// A chooser lets the user pick any app that handles plain-text ACTION_SEND.
		startActivity(Intent.createChooser(share, "Share link!"));
	}
	
	private void RateMe() {
		// A market URI opens the store app; with no app to handle it, startActivity throws
		// ActivityNotFoundException and a toast is shown instead.
		Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName() );
		Intent goToMarket = new Intent( Intent.ACTION_VIEW, uri );
		try {
		    startActivity( goToMarket );
		  } catch (ActivityNotFoundException e) {
		    Toast.makeText( getActivity(),
		                    " unable to find market app",
		                    Toast.LENGTH_LONG ).show();
		  }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("TAG", "onActivityResult: " + requestCode + "   >>> " + resultCode);
		if(requestCode == 101){
			
			SetPrfData();
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		SetPrfData();
	}
	

	@Override
	public void onDestroy() {
		// Stops a blinking or steady light and releases the camera, which nothing else would.
		turnOff();
		flashlightManager.releaseFlashlightManager();
		super.onDestroy();
	}

	private void SetPrfData() {
		PreferenceHelper.getBooleanValue(mContext, PreferenceHelper.RREF_CALL_ONOFF, true);
		PreferenceHelper.getBooleanValue(mContext, PreferenceHelper.RREF_MES_ONOFF, true);
		PreferenceHelper.getBooleanValue(mContext, PreferenceHelper.RREF_NOTI_ONOFF, true);
	}
}
