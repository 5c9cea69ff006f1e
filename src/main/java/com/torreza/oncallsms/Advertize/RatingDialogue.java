/*
 * Builds and shows a rating prompt from the lout_rate layout, with its title filled with the app
 * name. "Rate us" opens the app's Play Store page by package name, and "Exit" only dismisses the
 * prompt. The other helpers format dates as dd-MM-yyyy: one for today, one shifted by a day count,
 * and compareDate, which checks a date string against today.
 */
package com.torreza.oncallsms.Advertize;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torreza.oncallsms.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RatingDialogue 
{
	 Context context;
	 /**
	  * Holds the dialog last built by displayRatingDialogue; null until that method first runs.
	  */
	 public AlertDialog alertDialog;
	public RatingDialogue(Context ctx) 
	{
		this.context = ctx;
	}

	public void displayRatingDialogue()
	{

		try {

			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View promptView = layoutInflater.inflate(R.layout.lout_rate, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setView(promptView);
			TextView title1 = promptView.findViewById(R.id.title1);
			title1.setText("Love " + context.getResources().getString(R.string.app_name) + "?");


			// Not cancelable, so back presses and outside taps leave it open; only the two buttons
			// close it.
			alertDialogBuilder.setCancelable(false)
					.setPositiveButton("Rate us", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The package name is the app id the Play Store details URL takes as
							// its id parameter.
							final String appName = context.getPackageName();// application package name for the play store url
								String url = "https://play.google.com/store/apps/details?id="
										+ appName;

								Intent viewIntent = new Intent("android.intent.action.VIEW",
										Uri.parse(url));
								context.startActivity(viewIntent);
								dialog.cancel();
						}
					})
					.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

						}
					});


			alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			// Colours are set after show() because AlertDialog.getButton returns null until the
			// dialog has been created.
			alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.dialogue_text));

		}
		catch (Exception e){

		}
	}


	public boolean compareDate() {
		String showDate = "";
		if (showDate.equalsIgnoreCase("")) {
			return true;
		}
		String currentDay = getCurrentDate();

		boolean isEarlier = false;
		try {
			// The pattern must match getCurrentDate's, or parsing today's string fails.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			Date firstDate = sdf.parse(showDate);
			Date secondDate = sdf.parse(currentDay);
			// Strictly earlier: a date equal to today yields false.
			isEarlier = firstDate.compareTo(secondDate) < 0;

		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure counts as true.
			return true;
		}

		return isEarlier;
	}

	public String getCurrentDate() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		return df.format(cal.getTime());
	}

	public String  getCurrentDateWithAddDays(int value){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		Date date = new Date();
		cal.setTime(date);
		// Calendar.add rolls over month and year ends, and a negative value moves back in time.
		cal.add(Calendar.DATE, value);
		return df.format(cal.getTime());
	}



}
