/*
 * Alert dialog that shows a prayer's title, its display time and an analog clock set from a
 * 24-hour "hour:minute" string. One button opens MainActivity in a new task, and the other calls
 * setAlarSecual on GlobalFunctions; both then dismiss the dialog. If neither is pressed, a delayed
 * Handler callback dismisses it 15 minutes after onCreate.
 */
package com.mivaro.islamicprayertimes.inc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.MainActivity;
import com.mivaro.islamicprayertimes.R;
import com.mivaro.islamicprayertimes.inc.clock_view.CustomAnalogClock;

import java.util.Calendar;

public class CustomDialogClass extends AlertDialog {
       /**
        * The constructor's context, used to start MainActivity and to build GlobalFunctions.
        */
       public Context c;
        /**
         * time24 sets the clock hands, title fills the name label, and prayerTime is shown exactly
         * as given.
         */
        String time24 , title , prayerTime;


        public CustomDialogClass(Context context, String time24, String title, String prayerTime) {
            super(context);
            this.c = context;
            this.time24 = time24;
            this.title = title;
            this.prayerTime = prayerTime;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // AlertDialog installs its view inside super.onCreate, so setView has to run first,
            // and findViewById only finds the views after that call.
            setView(getLayoutInflater().inflate(R.layout.custom_dialog, null));
            super.onCreate(savedInstanceState);
            // Taps outside the dialog no longer close it; the cancelable flag is left as it is, so
            // the back key still may.
            setCanceledOnTouchOutside(false);
            // Split on ':' into hour and minute: for "17:05" the clock gets hour 17 and minute 5
            // on today's date, with seconds left at their current value.
            int[] timeArray  = new GlobalFunctions().exploadArray(time24,":");
            CustomAnalogClock dialog_analog_clock = findViewById(R.id.dialog_analog_clock);
            Calendar ca = Calendar.getInstance();
            ca.set(Calendar.HOUR_OF_DAY, timeArray[0]);
            ca.set(Calendar.MINUTE, timeArray[1]);
            dialog_analog_clock.setTime(ca);

            CustomTextView textViewPrayNameDialog = findViewById(R.id.textViewPrayNameDialog);
            textViewPrayNameDialog.setText(this.title);
            TextView textViewPrayTimeDialogAlert = findViewById(R.id.textViewPrayTimeDialogAlert);
            textViewPrayTimeDialogAlert.setText(prayerTime);
            Button buttonAlertDialogOpenApp = findViewById(R.id.buttonAlertDialogOpenApp);
            buttonAlertDialogOpenApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(c, MainActivity.class);
                    // Needed because c may not be an Activity, and starting an activity from a
                    // non-Activity context requires a new task.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(i);
                    dismiss();
                }
            });
            Button buttonAlertDialogClose = findViewById(R.id.buttonAlertDialogClose);
            buttonAlertDialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GlobalFunctions gf = new GlobalFunctions(c);
                    gf.setAlarSecual();
                    dismiss();
                }
            });

            // close the dialog automatically after 15 minutes
            Handler handler = new Handler();
            // 15 * 60 * 1000 is 900000 ms; the Handler posts to the looper of the thread that ran
            // onCreate.
            handler.postDelayed(new Runnable(){
                public void run(){
                    CustomDialogClass.this.dismiss();
                }
            }, 15 * 60 * 1000);

        }



}
