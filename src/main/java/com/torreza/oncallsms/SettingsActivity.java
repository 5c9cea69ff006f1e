/*
 * Settings screen that shows and toggles on/off flags for call, SMS, notifications, vibrate,
 * silent and normal modes and battery, plus sliders for a battery percentage and a frequency.
 * onCreate sets up the toolbar. Init then binds views, makes this activity the click listener for
 * each row and its switch image, paints the switches via SetPrfData and loads a banner, and an
 * interstitial follows. Each click flips one stored flag, then SetPrfData repaints every switch
 * from storage, so the images follow the stored values rather than any field here. Most flags go
 * through the SharePreferenceUtils instance, while the battery flag and the slider values go
 * through PreferenceHelper.
 */
package com.torreza.oncallsms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.torreza.oncallsms.Advertize.AdmobAds;
import com.torreza.oncallsms.Receiver.SharePreferenceUtils;
import com.torreza.oncallsms.Widgets.CustomTextView;
import com.torreza.oncallsms.extra.PreferenceHelper;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

	private Context mContext;
	private Toolbar toolbar;
	/**
	 * Static and assigned in Init; SetPrfData, onClick and the battery slider all read it, so Init
	 * must run first.
	 */
	private static SharePreferenceUtils pre;
	CustomTextView tv_batteryPer,tv_freq;
	private RelativeLayout keyboard_effect;
	ImageView iv_callonoff , iv_smsonoff,iv_notionoff,iv_vibranton,iv_silentonoff,iv_normalonoff,
	iv_batteryonoff;
	RelativeLayout rel_call,rel_sms,rel_noti,rel_vibrant,rel_silent,rel_normal,rel_battery,rel_notiselect;

	private ImageView switchonoff;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_settings);
		mContext = this;

		setupToolbar();
		Init();
		// Runs after Init; AdLoard shows the interstitial over this screen as soon as it loads.
		new AdmobAds(SettingsActivity.this).AdLoard();
	}


	private void Init() {
		pre = SharePreferenceUtils.getInstance(mContext);
		tv_batteryPer = findViewById(R.id.tv_batteryPer);
		tv_freq = findViewById(R.id.tv_freq);

		rel_call = findViewById(R.id.rel_call);
		rel_sms = findViewById(R.id.rel_sms);
		rel_noti = findViewById(R.id.rel_noti);
		rel_vibrant = findViewById(R.id.rel_vibrant);
		rel_silent = findViewById(R.id.rel_silent);
		rel_normal = findViewById(R.id.rel_normal);
		rel_battery = findViewById(R.id.rel_battery);
		rel_notiselect = findViewById(R.id.rel_notiselect);

		iv_callonoff = findViewById(R.id.iv_callonoff);
		iv_smsonoff = findViewById(R.id.iv_smsonoff);
		iv_notionoff = findViewById(R.id.iv_notionoff);
		iv_vibranton = findViewById(R.id.iv_vibranton);
		iv_silentonoff = findViewById(R.id.iv_silentonoff);
		iv_normalonoff = findViewById(R.id.iv_normalonoff);
		iv_batteryonoff = findViewById(R.id.iv_batteryonoff);

		rel_call.setOnClickListener(this);
		rel_sms.setOnClickListener(this);
		rel_noti.setOnClickListener(this);
		rel_vibrant.setOnClickListener(this);
		rel_silent.setOnClickListener(this);
		rel_normal.setOnClickListener(this);
		rel_battery.setOnClickListener(this);
		rel_notiselect.setOnClickListener(this);

		iv_callonoff.setOnClickListener(this);
		iv_smsonoff.setOnClickListener(this);
		iv_notionoff.setOnClickListener(this);
		iv_vibranton.setOnClickListener(this);
		iv_silentonoff.setOnClickListener(this);
		iv_normalonoff.setOnClickListener(this);
		iv_batteryonoff.setOnClickListener(this);

		 // Must follow the assignment of pre above, since SetPrfData reads it.
		 SetPrfData();

			new AdmobAds(mContext).LoadBanner(findViewById(R.id.adView));

		
		SeekBar s1 = findViewById(R.id.seekBar1);
		// Defaults to 30 when nothing is stored; onProgressChanged writes the same key, so the
		// slider reopens where it was left.
		int batteryPer = PreferenceHelper.getIntValue(mContext, "batteryper", 30);
		s1.setProgress(batteryPer);
		tv_batteryPer.setText(batteryPer+"%");
		// The listener is attached after setProgress, so restoring the saved value writes nothing
		// back.
		s1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_batteryPer.setText(progress+"%");
				// The percentage is saved twice, in pre and under "batteryper"; only "batteryper"
				// is read back to restore the slider.
				pre.setBattery(progress);
				PreferenceHelper.setIntValue(mContext, "batteryper", progress);
			}
		});


		SeekBar s2 = findViewById(R.id.seekBar2);
		int freq = PreferenceHelper.getIntValue(mContext, "freq", 30);
		s2.setProgress(freq);
		// Appending "" makes a String; TextView.setText(int) would take the number as a resource
		// id.
		tv_freq.setText(freq + "");
		s2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_freq.setText(""+progress);
				PreferenceHelper.setIntValue(mContext, "freq", progress);
			}
		});
	}

	private void SetPrfData() {

		boolean call = pre.isCall();
		boolean sms = pre.isSMS();
		// Read by key with default true, so notifications count as on until first toggled; onClick
		// uses the same key and default.
		boolean noti = pre.getBoolean("RREF_NOTI_ONOFF",true);
		boolean vibrant = pre.isVibrateMode();
		boolean silent = pre.isSilentMode();
		boolean normal = pre.isNormalMode();
		// The battery flag lives in PreferenceHelper, not pre, also defaulting to true.
		boolean Battery = PreferenceHelper.getBooleanValue(mContext, "RREF_BATTERY_ONOFF", true);

		if(call){
			iv_callonoff.setImageResource(R.drawable.switchon);
		}else {
			iv_callonoff.setImageResource(R.drawable.switchoff);
		}

		if(sms){
			iv_smsonoff.setImageResource(R.drawable.switchon);
		}else {
			iv_smsonoff.setImageResource(R.drawable.switchoff);
		}

		// Turning notifications off also hides the row that opens the app-selection screen.
		if(noti){
			rel_notiselect.setVisibility(View.VISIBLE);
			iv_notionoff.setImageResource(R.drawable.switchon);
		}else {
			rel_notiselect.setVisibility(View.GONE);
			iv_notionoff.setImageResource(R.drawable.switchoff);
		}

		if(vibrant){
			iv_vibranton.setImageResource(R.drawable.switchon);
		}else {
			iv_vibranton.setImageResource(R.drawable.switchoff);
		}
		if(silent){
			iv_silentonoff.setImageResource(R.drawable.switchon);
		}else {
			iv_silentonoff.setImageResource(R.drawable.switchoff);
		}

		if(normal){
			iv_normalonoff.setImageResource(R.drawable.switchon);
		}else {
			iv_normalonoff.setImageResource(R.drawable.switchoff);
		}
		if(Battery){
			iv_batteryonoff.setImageResource(R.drawable.switchon);
		}else {
			iv_batteryonoff.setImageResource(R.drawable.switchoff);
		}


	}

	private void setupToolbar() {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Setting");

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow returns RESULT_OK like onBackPressed, so the caller sees the same
			// result either way.
			setResult(RESULT_OK);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View view) {
		// Each row and its switch image share a case, so tapping either one toggles the flag once.
		switch (view.getId()) {
			case R.id.iv_callonoff:
			case R.id.rel_call:
				if (pre.isCall()) {
					pre.setCall(false);
				} else {
					pre.setCall(true);
				}
				break;
			case R.id.iv_smsonoff:
			case R.id.rel_sms:
				if (pre.isSMS()) {
					pre.setSMS(false);
				} else {
					pre.setSMS(true);
				}
				break;
			case R.id.iv_notionoff:
			case R.id.rel_noti:
				// Reads with the same default SetPrfData uses and writes the opposite, so an unset
				// key goes from on to off.
				if (pre.getBoolean("RREF_NOTI_ONOFF",true)) {
					pre.setBoolean("RREF_NOTI_ONOFF", false);
				} else {
					pre.setBoolean("RREF_NOTI_ONOFF", true);
				}
				break;
			case R.id.iv_vibranton:
			case R.id.rel_vibrant:
				if (pre.isVibrateMode()) {
					pre.setVibrateMode(false);
				} else {
					pre.setVibrateMode(true);
				}
				break;
			case R.id.iv_silentonoff:
			case R.id.rel_silent:
				if (pre.isSilentMode()) {
					pre.setSilentMode(false);
				} else {
					pre.setSilentMode(true);
				}
				break;
			case R.id.iv_normalonoff:
			case R.id.rel_normal:
				if (pre.isNormalMode()) {
					pre.setNormalMode(false);
				} else {
					pre.setNormalMode(true);
				}
				break;
			case R.id.iv_batteryonoff:
			case R.id.rel_battery:
				// Uses PreferenceHelper with default true, matching how SetPrfData reads this
				// flag.
				if (PreferenceHelper.getBooleanValue(mContext, "RREF_BATTERY_ONOFF", true)) {
					PreferenceHelper.setBooleanValue(mContext,"RREF_BATTERY_ONOFF",false);
				} else {
					PreferenceHelper.setBooleanValue(mContext,"RREF_BATTERY_ONOFF",true);

				}
				break;
			// Changes no flag; the repaint below still runs.
			case R.id.rel_notiselect:
				startActivity(new Intent(getApplicationContext(),ManageAppActivity.class));
				break;

		}

        // Repaints all seven switches from storage. For example, with call stored true, a tap runs
        // setCall(false), and this call then shows switchoff.
        SetPrfData();
	}


	@Override
	public void onBackPressed() {
		// Sets the result before super, which finishes the activity.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

}
