/*
 * Registry of connected SDK clients, keyed by identity, where each entry holds a callback,
 * certificate info, SDK version and calling-app details. Every map access goes through one static
 * lock shared by all instances. Actions go either to one client through executeDirectAction, or to
 * every client whose level flags share a bit with a given flag through broadcast. A
 * RemoteException from an action marks that client as dead and removes it. Adding or removing a
 * client that has the onGetTechInfo bit also rewrites the EnginePrefs tech-application flag.
 */
package com.bratenor.engine.sdk;

import android.os.RemoteException;
import android.os.SystemClock;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.sdk.callback.ServiceDisconnectAction;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class SdkClientsSmartCollection
{
    private  static LoggerWrapper                                                       LOG               = LoggerWrapper.getLogger(LogSection.SdkClientsCollection);
    /**
     * Static, so all instances serialize on this one lock even though each has its own map.
     */
    private  static final Object s_lockObject =new Object();
    
    private  Map<WeFiSdkClientIdentity, SdkClient> m_clientsMap = BaseUtilExt.<WeFiSdkClientIdentity, SdkClient> createMap();

    /**
     * add a callback to start receiving events
     * 
     * @param callback     the callback object 
     * @param clntId      the client identity 
     */
    public void addCallback(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, SdkCertificateInfo callingPackagseCertificateInfo, WeFiSdkClientVersion wifiSdkVersion, WeANDSFCallingAppInfo callingAppInfo)
    {
        addCallback(clntId , new SdkClient(callback, callingPackagseCertificateInfo, wifiSdkVersion, callingAppInfo));
    }
    
    public void addCallback(WeFiSdkClientIdentity clntId, SdkClient SdkClient)
    {
        if(clntId == null)
        {
            LOG.e("clntId given null inside addCallback! aborting...");
            return;
        }
        
        synchronized(s_lockObject)
        {
            // An identity that has a nonzero unique id and is already mapped is left alone.
            // Otherwise it is stamped with the current elapsedRealtime as its unique id before
            // being stored, which getClient needs because it rejects id 0.
            if(clntId.uniqueId() != 0 && m_clientsMap.get(clntId) != null)
            {
                LOG.d("Client already exists, nothing to do");
            }
            else
            {
                clntId.setUniqueId(SystemClock.elapsedRealtime());
                LOG.d("Adding client=", SdkClient, ", clientId=",clntId);
                m_clientsMap.put(clntId, SdkClient);
                updateIsTechApplicationActive(clntId, true);
            }
        }
    }
    
    public void executeDirectAction(WeFiSdkClientIdentity clntId, SdkAction action)
    {
        try
        {
            LOG.ds("SdkClientsSmartCollection.executeDirectAction called ");
            String clientIdString = "null";
            if(clntId != null)
            {
                clientIdString = clntId.toString();
            }
            // getClient returns null for a null identity or one with zero flags or id. Such a call
            // then goes ahead only for actions whose nullCallbackAllowed is true, and the action
            // receives the null client.
            SdkClient sdkClient = getClient(clntId);
            IWeANDSFCallback callback = null;
            if(sdkClient != null && sdkClient.callback() != null)
            {
                callback = sdkClient.callback();
            }
            if(callback == null && !action.nullCallbackAllowed())
            {
                LOG.e("executeDirectAction: execution not allowed! nullCallbackAllowed=",action.nullCallbackAllowed(),", SdkClient=null or callback=null, action=",action.getClass().getName(),", ClientId=",clientIdString);
                return;
            }
            else
            {
                action.activate(sdkClient, clntId);
            }
        }
        catch (android.os.RemoteException e)
        {
            // A RemoteException means the remote callback is gone; removeClient drops the entry
            // under the lock and clears the tech flag if needed.
            LOG.i("Client is dead - removing it: " + clntId.toString());
            removeClient(clntId);
        }
    }

    public void broadcast(SdkAction action, WeFiCallbackBitFlags flag)
    {
        synchronized(s_lockObject)
        {
            LOG.ds("SdkClientsSmartCollection.broadcast called ");
            Set<WeFiSdkClientIdentity> set = m_clientsMap.keySet();
            ArrayList<WeFiSdkClientIdentity> deadClients = new ArrayList<WeFiSdkClientIdentity>();
            for(WeFiSdkClientIdentity clntId: set)
            {
                // Selection is by shared bits. For example, levelFlags 0b0101 matches a flag value
                // of 0b0100 but not 0b0010.
                if((clntId.levelFlags() & flag.getValue()) > 0)
                {
                    SdkClient sdkClient = m_clientsMap.get(clntId);
                    try
                    {
                        if(sdkClient.callback() == null && !action.nullCallbackAllowed())
                        {
                            LOG.e("SdkClientsMap.broadcast: execution not allowed! nullCallbackAllowed=",action.nullCallbackAllowed(),", callback=null, action=",action.getClass().getName());
                            continue;
                        }
                        else
                        {
                            action.activate(sdkClient, clntId);
                        }
                    }
                    catch (android.os.RemoteException e)
                    {
                        // Dead clients are collected and removed only after the loop, so the key
                        // set is not changed while it is being iterated. removeClient re-enters
                        // the same lock, which Java monitors allow.
                        deadClients.add(clntId);
                    }
                }
            } 
            for(WeFiSdkClientIdentity remove : deadClients)
            {
                removeClient(remove);
            }
            // Once a ServiceDisconnectAction has been sent, every client is dropped, including
            // those whose flags did not match this broadcast.
            if(action instanceof ServiceDisconnectAction)
            {
                LOG.i("SdkClientsMap.broadcast: ServiceDisconnectAction - clear all clients");
                m_clientsMap.clear();
            }
        }
    }
    
    public SdkClient getClient(WeFiSdkClientIdentity clntId)
    {
        // Id 0 marks an identity that addCallback has not stamped yet, so it is refused before the
        // lock is taken.
        if(clntId == null || clntId.levelFlags() == 0 || clntId.uniqueId() == 0)
        {
            LOG.i("getClient: one of the values is null - clntId=",clntId);
            LOG.i("getClient: returning null");
            return null;
        }
        SdkClient response = null;
        synchronized(s_lockObject)
        {
            response = m_clientsMap.get(clntId);
        }
        if(response!= null)
        {
            LOG.i("getClient: client found ",clntId);
        }
        else
        {
            LOG.i("getClient: didn't find client ",clntId);
        }
        return response;
    }
    
    public void setRequiredInternet(WeFiSdkClientIdentity clntId, boolean isRequired)
    {
        SdkClient SdkClient = getClient(clntId);
        if(SdkClient != null)
        {
            // The client's flag is written only when the requested value differs; unknown clients
            // are ignored.
            if(SdkClient.requiresInternet() != isRequired)
            {
                SdkClient.setRequiresInternet(isRequired);
            }
        }
    }

    public SdkClient removeClient(WeFiSdkClientIdentity clntId)
    {
        synchronized(s_lockObject)
        {
            LOG.d("Removing client: ",clntId);
            SdkClient wrapper = null;
            // The containsKey check keeps the tech flag untouched for identities that were never
            // registered. The method returns the removed client, or null.
            if(m_clientsMap.containsKey(clntId))
            {
                wrapper = m_clientsMap.remove(clntId);
                updateIsTechApplicationActive(clntId, false);
            }
            return wrapper;
        }
    }

    public int numOfInetRequiring()
    {
        LOG.ds("SdkClientsSmartCollection.numOfInetRequiring called ");
        int res = 0;
        synchronized(s_lockObject)
        {
	        // Counted under the lock, so adds and removals cannot change the values view during
	        // the loop.
	        Collection<SdkClient> clients = m_clientsMap.values();
	        for(SdkClient SdkClient : clients)
	        {
	            if(SdkClient.requiresInternet())
	            {
	                res ++;
	            }
	        }
        }
        return res;
    }
    
    public int size()
    {
        synchronized(s_lockObject)
        {
            return m_clientsMap.size();
        }
    }
    
    /**
     * The preference is a single boolean written on each add or remove of a client with the
     * onGetTechInfo bit, so it follows the most recent such change.
     */
    private void updateIsTechApplicationActive(WeFiSdkClientIdentity clntId, boolean toBeAdded)
    {
        if((clntId.levelFlags() & WeFiCallbackBitFlags.onGetTechInfo.getValue()) > 0)
        {
            EnginePrefs.getInstance().setIsTechApplicationActive(toBeAdded);
        }
    }
    
}
