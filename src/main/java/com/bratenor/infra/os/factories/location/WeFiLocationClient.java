/*
 * Adapts the GoogleApiClient fused location API to WeFiLocationClientItf. The constructor builds
 * the client with this object as its connection and failure callback, sets a balanced-power
 * request, and connects only when Play Services is available. Each request and query first checks
 * isConnected; when not connected, request and last-location calls only start a connection
 * attempt, so callers must call again after onConnected. Listener-based updates arrive at
 * onLocationChanged here and are forwarded to the one stored android listener.
 */
package com.bratenor.infra.os.factories.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.bratenor.datapolling.playservices.PlayServicesUtil;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

public class WeFiLocationClient  implements  com.google.android.gms.location.LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, WeFiLocationClientItf{

    /**
     * Allows one automatic retry in onConnectionFailed; it is cleared on the first failure and
     * never set again.
     */
    private boolean                                 m_tryReconnect = true;
    private GoogleApiClient mGoogleApiClient;
    private static final LoggerWrapper              LOG = LoggerWrapper.getLogger(LogSection.Location);
    private static final String tag = "GoogleLocationService";
    private LocationRequest m_locationReq;
    private Context                                 m_context;
    /**
     * Holds only the latest listener given to a listener-based requestLocationUpdates, and is set
     * only when the client was connected at that call.
     */
    private android.location.LocationListener       m_locactionListener;

    public WeFiLocationClient(Context context){
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        m_context = context;
        setDefaultLocationRequest();
        connectIfPosible();
    }

    private void connectIfPosible(){
        if(isServiceAvailable())
            mGoogleApiClient.connect();
    }

    private void setDefaultLocationRequest()
    {
        m_locationReq = LocationRequest.create();
        m_locationReq.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // LocationRequest intervals are in milliseconds: updates are wanted every 75 ms and
        // accepted as often as every 50 ms.
        m_locationReq.setInterval(75);
        m_locationReq.setFastestInterval(50);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        int errCode = connectionResult.getErrorCode();
        String errString = PlayServicesUtil.getErrorString(errCode);
        //Try once more to reconnect
        if( m_tryReconnect){
            m_tryReconnect = false;
            if(errCode == ConnectionResult.INTERNAL_ERROR ||
                errCode == ConnectionResult.NETWORK_ERROR ||
                    errCode == ConnectionResult.DEVELOPER_ERROR) {
                LOG.d(tag + ": connction failed, errString= " + errString + " trying to connect one more time.");
                mGoogleApiClient.connect();
            }
        }
        else{
            LOG.d(tag + ": connction failed, errString= " + errString);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        LOG.d(tag + ": connected");
    }

    @Override
    public void onLocationChanged(Location loc) {
        if(m_locactionListener != null)
            m_locactionListener.onLocationChanged(loc);
    }

    private boolean isServiceAvailable(){
        return PlayServicesUtil.isGoogleServiceAvailable(m_context);
    }

    @Override
    public boolean isEnabled() {
        return mGoogleApiClient.isConnected();
    }

    @Override
    public Location getLastLocation() {
        Location loc = null;
        // A call made before onConnected returns null and only starts a connection attempt.
        if (mGoogleApiClient.isConnected()) {
            loc =  LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        else{
            connectIfPosible();
        }
        return loc;
    }

    @Override
    public void requestLocationUpdates(android.location.LocationListener listener, Looper looper) {
        if (mGoogleApiClient.isConnected()) {
            // The listener is recorded only on the connected path; when disconnected the request
            // is dropped after starting a connection.
            m_locactionListener = listener;
            LocationServices.FusedLocationApi.
                    requestLocationUpdates(mGoogleApiClient,  m_locationReq, this, looper);
        } else {
            connectIfPosible();
        }
    }

    @Override
    public void requestLocationUpdates(android.location.LocationListener listener){
        if (mGoogleApiClient.isConnected()) {
            m_locactionListener = listener;
            LocationServices.FusedLocationApi.
                    requestLocationUpdates(mGoogleApiClient,  m_locationReq, this);
        } else {
            connectIfPosible();
        }
    }

    @Override
    public void removeUpdates() {
        // When disconnected nothing is removed, since no updates could have been registered
        // through this client.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.
                    removeLocationUpdates(mGoogleApiClient,  this);
        }
    }

    @Override
    public void removeUpdates(PendingIntent pe) {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.
                    removeLocationUpdates(mGoogleApiClient,  pe);
        }
    }

    @Override
    public void requestLocationUpdates(@NonNull PendingIntent intent){
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.
                    requestLocationUpdates(mGoogleApiClient,  m_locationReq, intent);
        } else {
            connectIfPosible();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        String errString;
        switch (i){
            case CAUSE_NETWORK_LOST:
                errString = "NETWORK_LOST";
                break;
            case CAUSE_SERVICE_DISCONNECTED:
                errString = "SERVICE_DISCONNECTED";
                break;
            default:
                errString = "UNKNOWN";
        }
        // A suspension is only logged; no reconnect is attempted here.
        LOG.d(tag + ": ConnectionSuspended, err=", errString);
    }
}
