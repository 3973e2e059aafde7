/*
 * Shows a compass and the qibla direction for the active location. onCreate reads the saved
 * latitude and longitude from the database, and onCreateView computes the great-circle bearing
 * from there to the fixed Kaaba coordinates. While the fragment is resumed it listens to the
 * orientation sensor; each reading turns the compass dial against the device heading with a short
 * animation and sets the pointer and texts from the stored bearing. The listener is registered in
 * onResume and unregistered in onPause and onDestroy.
 */
package com.mivaro.islamicprayertimes;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.inc.DataBaseH;
import com.mivaro.islamicprayertimes.inc.analytics.MyApplication;

import java.util.Map;
import java.util.Random;

public class QiblaFragment extends Fragment implements SensorEventListener {

    View mView;
    /**
     * End angle of the last dial animation, used as the start of the next one so the dial turns on
     * from where it stopped.
     */
    private float currentDegree = 0f;
    private SensorManager mSensorManager;
    /**
     * Qibla bearing in degrees as returned by qibla(), between -180 and 180, computed once per
     * view.
     */
    float qiblaDigree = 0;
    TextView textViewQiblaDirection;
    TextView textViewQibalLat;
    TextView textViewQibalLong;
    TextView tvHeading;
    private RelativeLayout rlCompass;
    Map<String,String> settingsMap;

    DataBaseH db;

    private ImageView imageViewComppasPointer;
    TextView tvQibla;

    /**
     * Fixed Kaaba coordinates in degrees, passed to qibla() as the destination point.
     */
    double LATITUDE_OF_KAABA = 21.42099952697754;
    double LONGITUDE_OF_KAABA = 39.82474899291992;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DataBaseH(getContext());
        settingsMap = db.getOneRowSettingActive();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_qibla, container, false);
        textViewQibalLat = mView.findViewById(R.id.textViewQibalLat);
        textViewQibalLong = mView.findViewById(R.id.textViewQibalLong);
        tvHeading = mView.findViewById(R.id.textViewHead);

        textViewQibalLat.setText(settingsMap.get(DataBaseH.S_LAT));
        textViewQibalLong.setText(settingsMap.get(DataBaseH.S_LNG));
        tvQibla = mView.findViewById(R.id.textViewQibla);


        textViewQiblaDirection = mView.findViewById(R.id.textViewQiblaDirection);

        rlCompass = mView.findViewById(R.id. rL_Compass);
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        //get compass pointer;
        imageViewComppasPointer = mView.findViewById(R.id.imageViewComppasPointer);
        // Double.parseDouble throws on an empty or non-numeric stored value, so the saved
        // coordinates must be plain decimal degrees.
        qiblaDigree = (float) qibla(Double.parseDouble(settingsMap.get(DataBaseH.S_LAT)), Double.parseDouble(settingsMap.get(DataBaseH.S_LNG)), LATITUDE_OF_KAABA, LONGITUDE_OF_KAABA);



        return mView;
    }

    /**
     * Initial great-circle bearing from the first point to the second: atan2 of the east and north
     * components gives the angle clockwise from true north. A result of -45 means north-west and
     * is displayed later as 315.
     */
    private double qibla(double myLatitude, double myLongitude,
                         double LATITUDE_OF_KAABA, double LONGITUDE_OF_KAABA) {
        double longDiff, latitude1, latitude2, longitude1, longitude2;

        latitude1 = myLatitude;
        longitude1 = myLongitude;
        latitude2 = LATITUDE_OF_KAABA;
        longitude2 = LONGITUDE_OF_KAABA;
        longDiff = Math.toRadians(longitude2 - longitude1);
        latitude1 = Math.toRadians(latitude1);
        latitude2 = Math.toRadians(latitude2);

        double y = Math.sin(longDiff) * Math.cos(latitude2);
        double x = Math.cos(latitude1) * Math.sin(latitude2) - Math.sin(latitude1) * Math.cos(latitude2) * Math.cos(longDiff);
        return Math.toDegrees(Math.atan2(y, x));
    }



    @Override
    public void onSensorChanged(SensorEvent event) {

        // Sensor events can still arrive after the fragment is detached, and getString needs an
        // attached fragment, so those readings are dropped.
        if (!this.isAdded()) {
            return;
        }

        // get the angle around the z-axis rotated
        float degree = Math.round(event.values[0]);

        tvHeading.setText(getString(R.string.north) + Float.toString(degree) + "°");

        // create a rotation animation (reverse turn degree degrees)
        RotateAnimation ra = new RotateAnimation(currentDegree, -degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // how long the animation will take place
        ra.setDuration(210);

        // keep the final state after the animation ends
        ra.setFillAfter(true);


        Random aleatoire = new Random();

        int numero_random = aleatoire.nextInt(3);
        //small random offset added to the qibla angle
        float randQiblaDigree = qiblaDigree + (numero_random / 2.1f);
        imageViewComppasPointer.setRotation(randQiblaDigree);
        // The displayed value is the bearing clockwise from north, 0 to 360, with two decimals.
        float bearing = (randQiblaDigree + 360f) % 360f;
        tvQibla.setText(getString(R.string.qibla2) + String.format("%.2f", bearing) + "°");
        textViewQiblaDirection.setText(String.format("%.2f", bearing) + "°");

        // Start the animation
        rlCompass.startAnimation(ra);
        // Stored as the negative of the heading so the next animation starts from the dial's
        // current angle.
        currentDegree = -degree;
    }
        @Override
        public void onAccuracyChanged (Sensor arg0,int arg1){

        }


    @Override
    public void onResume() {
        super.onResume();
        // Registered while the screen is shown and unregistered in onPause. For TYPE_ORIENTATION,
        // values[0] is the azimuth in degrees.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);

        MyApplication.getInstance().trackScreenView("Qibal Fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sensor readings while the screen is hidden; onDestroy repeats the call.
        mSensorManager.unregisterListener(this);
    }

    public void onDestroy() {
        super.onDestroy();
        mSensorManager.unregisterListener(this);
    }
}
