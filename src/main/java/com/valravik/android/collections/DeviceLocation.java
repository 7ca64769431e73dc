/*
 * Holds one shared device location and refreshes it from the LocationManager's last known fix.
 * checkAndGetNewDeviceLocation decides when to look again and picks providers by the granted
 * permission. It copies any fix it finds into the shared instance through setNewAddress, then
 * stores the check time in the Pyze preferences.
 */
package com.valravik.android.collections;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.valravik.android.PyzeManager;
import com.valravik.android.PyzeMetrics;
import com.valravik.android.utils.Log;

public class DeviceLocation
{
    /**
     * -1 means not set yet; isValid tests latitude and longitude against it, but never altitude.
     */
    private double mLatitude = -1;
    private double mLongitude = -1;
    private double mAltitude = -1;

    static private DeviceLocation sDeviceLocation = null;

    private DeviceLocation()
    {
    }

    /**
     * Created on the first call; every later call returns that same object, which setNewAddress
     * writes into.
     */
    public static DeviceLocation getInstance()
    {
        if (sDeviceLocation == null)
        {
            sDeviceLocation = new DeviceLocation();
        }
        return sDeviceLocation;
    }

    public double getLatitude()
    {
        return mLatitude;
    }

    private void setLatitude(double latitude)
    {
        mLatitude = latitude;
    }

    public double getLongitude()
    {
        return mLongitude;
    }

    private void setLongitude(double longitude)
    {
        mLongitude = longitude;
    }

    public double getAltitude()
    {
        return mAltitude;
    }

    private void setAltitude(double altitude)
    {
        mAltitude = altitude;
    }

    public boolean isValid()
    {
        if (mLatitude != -1 && mLongitude != -1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public DeviceLocation checkAndGetNewDeviceLocation(Context context)
    {
        //check for location update once every minute.
        if (PyzeMetrics.minutesSinceCalled(1, "l", context) || !isValid())
        {
            LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            // Fine permission tries GPS, then network if GPS has no fix; coarse permission alone
            // tries only network.
            if (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
            {
                //Try from GPS
                Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null)
                {
                    setNewAddress(location);
                }
                else
                {
                    location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null)
                    {
                        setNewAddress(location);
                    }
                }
            }
            else if (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
            {
                Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null)
                {
                    setNewAddress(location);
                }
            }
            // Stored even when no fix was found or no permission was granted.
            PyzeManager.getPyzePreferences(context).edit().putLong("l-msSince1970", System.currentTimeMillis()).commit();
        }
        // Keeps the earlier values, possibly -1, when no provider returned a fix.
        return sDeviceLocation;
    }

    /**
     * Writes the static instance, which exists here because only getInstance can create one.
     */
    private static void setNewAddress(Location location)
    {
        Log.d("New location updated");
        sDeviceLocation.setLatitude(location.getLatitude());
        sDeviceLocation.setLongitude(location.getLongitude());
        sDeviceLocation.setAltitude(location.getAltitude());
    }
    
}
