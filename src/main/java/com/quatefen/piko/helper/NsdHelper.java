/*
 * Finds hosts on the local network that advertise the DNS-SD service type in SERVICE_TYPE, using
 * Android's NsdManager. A caller gets the shared instance, calls initializeNsd to create the
 * listeners and fetch the manager, then calls discoverServices. Each matching service the
 * discovery listener reports is resolved, and its host address is appended to ResolvedServices.
 * discoveryActive, set from the discovery callbacks, decides whether initializeNsd rebuilds the
 * listeners.
 */
package com.quatefen.piko.helper;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.net.InetAddress;
import java.util.ArrayList;

public class NsdHelper {

    public static final String TAG = "NsdHelper";
    public static final String SERVICE_TYPE = "_wr_http._tcp.";

    NsdManager mNsdManager = null;

    NsdManager.ResolveListener mResolveListener;
    NsdManager.DiscoveryListener mDiscoveryListener;
    /**
     * Set true only when the system reports that discovery started, and false when it stops or
     * fails, not when discoverServices is called.
     */
    boolean discoveryActive=false;

    /**
     * Replaced by a new empty list on every discoverServices call, so a reference taken earlier
     * stops receiving hosts; resolve callbacks append to whichever list the field holds when they
     * run.
     */
    public ArrayList<InetAddress> ResolvedServices;


    private static Context mContext=null;
    private static NsdHelper mInstance = null;


    private NsdHelper(Context context){
        mContext=context;
        this.ResolvedServices = new ArrayList<InetAddress>();
        Log.e(TAG, "CONST called");
    }

    public static NsdHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NsdHelper(context);
        } else mContext=context;
        Log.e(TAG, "getInstance");
        return mInstance;

    }


    public void initializeNsd() {
        // Initialize listeners
        if(!discoveryActive || mNsdManager == null)
        {


            // While discovery runs with a manager in hand, the listeners are left alone, because
            // stopDiscovery must pass the very listener that was registered; otherwise both
            // listeners are rebuilt and the manager is fetched again.
            initializeResolveListener();
            initializeDiscoveryListener();

            mNsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);

        }
        Log.e(TAG, "initialized...");
    }


    public void initializeDiscoveryListener() {

        mDiscoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String regType) {
                Log.d(TAG, "Service discovery started");
                discoveryActive=true;
            }
            @Override
            public void onServiceFound(NsdServiceInfo service) {
                Log.d(TAG, "Service discovery success" + service);
                if (!service.getServiceType().equals(SERVICE_TYPE)) {
                    Log.d(TAG, "Unknown Service Type: " + service.getServiceType());
                } else {
                    // Each found service gets a fresh resolve listener, since NsdManager refuses a
                    // listener object still busy with another request.
                    initializeResolveListener();
                    mNsdManager.resolveService(service, mResolveListener);
                }
            }
            @Override
            public void onServiceLost(NsdServiceInfo service) {
                Log.e(TAG, "service lost" + service);


            }
            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.i(TAG, "Discovery stopped: " + serviceType);
                discoveryActive=false;
            }
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "Discovery failed: Error code:" + errorCode);
                // A failed start leaves this listener unregistered, so there is nothing to stop;
                // discovery counts as stopped, as in onDiscoveryStopped.
                discoveryActive=false;
            }
            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "Stop Discovery failed: Error code:" + errorCode);
                // Dropping the manager makes discoverServices do nothing until initializeNsd
                // fetches it again.
                mNsdManager = null;
                discoveryActive=false;
            }
        };
    }


    public void initializeResolveListener() {
        mResolveListener = new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.e(TAG, "Resolve failed" + errorCode);
            }
            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {

                Log.e(TAG, "Resolve Succeeded. " + serviceInfo);

                InetAddress host = serviceInfo.getHost();
                ResolvedServices.add(host);

            }

        };
    }

    public void discoverServices() {
        ResolvedServices = new ArrayList<InetAddress>();
        Log.v(TAG, "Discover services");
        // Without a prior initializeNsd the manager is null and nothing starts, though the result
        // list has already been emptied.
        if(mNsdManager !=null)
           mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    public void stopDiscovery() {
        // Any exception from stopping, such as one for an unregistered listener, is ignored.
        try{
            Log.v(TAG, "Stop Discovery");
            if(mNsdManager !=null)
                mNsdManager.stopServiceDiscovery(mDiscoveryListener);
        }
        catch (Exception ex){

        }
    }

}
