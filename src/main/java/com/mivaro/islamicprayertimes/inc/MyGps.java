package com.mivaro.islamicprayertimes.inc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

/**
 * Reads the device's last known position. The caller has already checked the location
 * permission.
 */
public class MyGps implements LocationListener {

    LocationManager locationManager;

    public MyGps(Context cx) {
        locationManager = (LocationManager) cx.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The last known location of the first enabled provider that has one, GPS before network.
     * When none has one, each enabled provider is asked for one new position, which a later call
     * reads back, and a location at 0,0 is returned.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        }
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            }
        }
        return new Location(LocationManager.GPS_PROVIDER);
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

    // The requested position is read back through getLastKnownLocation, so these do nothing.
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
