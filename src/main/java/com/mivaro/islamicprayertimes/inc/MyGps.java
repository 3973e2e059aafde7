package com.mivaro.islamicprayertimes.inc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the device's last known position. The caller has already checked the location
 * permission.
 */
public class MyGps {

    LocationManager locationManager;

    public MyGps(Context cx) {
        locationManager = (LocationManager) cx.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The last known location of the first enabled provider that has one, GPS before network;
     * null when there is none.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        }
        return null;
    }

    public boolean isGpsOn() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Opens the system's location settings, where the user can switch GPS on.
     */
    public void turnOnGps(Context cx) {
        cx.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
