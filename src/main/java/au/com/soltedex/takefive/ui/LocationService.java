package au.com.soltedex.takefive.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**. ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** *
 * Location service context for the MainActivity.
 * A controller for location based services.
 * It may be used with an Activity to register for location updates using both the GPS and
 * Network provider.
 * The last known location will be sent to the main Activity via {@link MainActivity#onLocationChanged(Location)}.
 * <p>
 * The class must be instantiated with a valid Activity context but will be offline until it
 * is resumed by calling {@link LocationService#resume()} and paused by calling {@link LocationService#pause()}.
 **. ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** **/

public class LocationService implements LocationListener
{
    private MainActivity mMainActivity;
    public double latitude; // latitude
    public double longitude; // longitude
    public Location location; // location
    private boolean locationServiceAvailable = false;
    private static final boolean forceNetwork = false;
    private LocationManager locationManager;
    private boolean isGPSEnabled = false;  // Flag for GPS status
    private boolean isNetworkEnabled = false;  // Flag for network status
    // The minimum distance to change updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100; // 100 meters
    
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
    
    /**
     * The constructor only looks up the LocationManager. No updates are requested until resume is
     * called.
     */
    public LocationService(MainActivity mainActivity) {
        mMainActivity = mainActivity;
        locationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
    }
    
    /**. ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** *
     * Stop using GPS/network listener.
     * Call this function to stop using GPS and network listener in your application.
     * This will stop fetching your coordinates.
     **. ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** **/

    public void pause(){
        //stop using when pause
        locationManager.removeUpdates(LocationService.this);
    }
    
    
    /**. ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** *
     * Resume the service class by using the GPS/network listener.
     **. ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** **/

    public void resume() {
        // This needs fine or coarse location permission. With neither, nothing is registered and
        // locationServiceAvailable keeps its previous value. Any exception is printed and
        // swallowed, so resume never throws.
        try{
            if ((ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                
                // getting network status
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // With both providers disabled no listener is registered, and no locations arrive
                // until a later resume finds a provider enabled.
                if (!isNetworkEnabled && !isGPSEnabled) {
                    locationServiceAvailable = false;
                } else {
                    this.locationServiceAvailable = true;
                    
                    // Network provider first, then GPS
                    if (isNetworkEnabled) {
                        // The network provider is registered and reported before GPS. When both
                        // have a last known fix, the activity receives the GPS one last, and the
                        // location field ends up holding the GPS result even when that result is
                        // null. Both providers get MIN_TIME_BW_UPDATES (60,000 ms) and
                        // MIN_DISTANCE_CHANGE_FOR_UPDATES (100 m) as their thresholds.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            updateCoordinates();
                        }
                    }
                    if (isGPSEnabled) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            updateCoordinates();
                        }
                    }
                }
            }
        }
        catch(Exception ex){
            System.out.println(ex);
        }
    }
    
    private void initLocationService(MainActivity mainActivity) {
        if ( (ContextCompat.checkSelfPermission( mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED )
                || (ContextCompat.checkSelfPermission( mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED )) {
            
            
            try  {
                this.longitude=0.0;
                this.latitude=0.0;
                
                this.locationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
                
                // getting GPS status
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                
                // getting network status
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                
                if (!isNetworkEnabled && !isGPSEnabled) {
                    // no network provider is enabled
                    this.locationServiceAvailable = false;
                } else {
                    this.locationServiceAvailable = true;
                    // First get location from Network Provider
                    if (isNetworkEnabled) {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager!=null){
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            updateCoordinates();
                        }
                    }
                    // if GPS Enabled get lat/long using GPS Services
                    if (isGPSEnabled) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager!=null){
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            updateCoordinates();
                        }
                    }
                }
                
            } catch (Exception e)  {
            }
        }
    }
    
    /**
     * Only non-null locations reach the activity. Exceptions from the activity callback are
     * swallowed here, so they never reach the LocationManager.
     */
    private void updateCoordinates() {
        try {
            if (location != null) {
                mMainActivity.onLocationChanged(location);
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * The LocationManager calls this for either registered provider, and the newest fix from
     * either one replaces location.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        updateCoordinates();
    }
    
    /**
     * Changes in provider state are ignored here; the enabled providers are only checked again
     * when resume is called.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }
    
    @Override
    public void onProviderEnabled(String provider) {
    }
    
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
