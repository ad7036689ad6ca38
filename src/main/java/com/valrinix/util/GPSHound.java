package com.valrinix.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Listens to every enabled location provider from construction until stopGPSUpdates. The cache
 * starts as the newest fix the providers know, or a place at 0, 0 when there is none, so it is
 * never null.
 */
public class GPSHound implements LocationListener {

    private final LocationManager locationManager;
    private Location locationCache;

    public GPSHound(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationCache = new Location(LocationManager.GPS_PROVIDER);
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                if (lastKnownLocation != null && lastKnownLocation.getTime() >= locationCache.getTime())
                    locationCache = lastKnownLocation;
                locationManager.requestLocationUpdates(provider, 0, 0, this);
            }
        } catch (SecurityException se) {
            // Without the location permission the place stays unknown.
            se.printStackTrace();
        }
    }

    public Location getLocationCache() {
        return locationCache;
    }

    public void stopGPSUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        locationCache = location;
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
