/*
 * Carries one internal command from the SDK to the service as a task on the SDK task pool. onRun
 * switches on the command and makes the matching call on the service commands object, passing a
 * fixed event value for the VoIP and stay-connected start and end commands. Only the two offline
 * cache commands report failure, through the callback given to the constructor, with a request id
 * and a result code. For the rest, an exception from the call leaves onRun, and an unknown command
 * is only logged.
 */
package com.bratenor.engine.sdk.action;

import cache.findwifi.WfFindWifiException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.sdk.common.WeFiVoipCallEvent;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

public class InternalCmdAction  extends WeFiRunnable 
{
	private WeFiInternalCmds m_cmd;
	/**
	 * Used only by the SAVE_APS_TO_OFFLINE_CACHE and CLEAN_OFFLINE_CACHE cases to report errors.
	 */
	private IWeANDSFCallback m_callback;
	
	//---------------------------------------------------------------------------------
	public InternalCmdAction(WeFiInternalCmds cmd, IWeANDSFCallback callback)
	{
		super(PoolExecutor.SDK_TASKS,"internalCmd");
		m_cmd=cmd;
		m_callback=callback;
	}
	
	
	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("sending internal cmd: ",m_cmd);
		// A null m_cmd makes this switch throw NullPointerException before any command runs.
		switch(m_cmd)
		{
			case NOTIFY_NOTIF_CLEARED:
				SingleServiceContext.getInstance().cmds().notifyNotificationCleared();
				break;
			case NOTIFY_SPOC_DISPLAYED:
				SingleServiceContext.getInstance().cmds().notifySpocDisplayed();
				break;
			case FORCE_WISPR_LOGIN:
				SingleServiceContext.getInstance().cmds().ForceWisprLogin();
				break;
			case REQUEST_REALM_LIST:
				SingleServiceContext.getInstance().cmds().requestRealmsList();
				break;
			case SET_DEFAULT_NOTIF_SETTINGS:
				SingleServiceContext.getInstance().cmds().setDefaultNotifSettings();
				break;
			case STOP_FOREGROUND_SERVICE:
				SingleServiceContext.getInstance().cmds().stopForegroundService();
				break;
			case REQUEST_LOCATION:
				SingleServiceContext.getInstance().cmds().requestLocation();
				break;
			case DO_INTERNET_TEST :
				SingleServiceContext.getInstance().cmds().doInternetTest();
				break;
			case GET_PREFERENCE_LIST:
				SingleServiceContext.getInstance().cmds().getPreferncesList();
				break;
			case DISCONNECT :
				SingleServiceContext.getInstance().cmds().disconnect();
				break;
			// This case alone takes cmds() from SingleWeFiApp rather than SingleServiceContext.
			// Wherever cmds() is cast to ServiceCmds, an instance of another type makes the cast
			// throw ClassCastException out of onRun.
			case GET_PROFILE_LIST:
				((ServiceCmds) SingleWeFiApp.getInstance().cmds()).getProfilesList();
				break;
			case CLEAR_REPORTED_AP_LIST:
				((ServiceCmds) SingleServiceContext.getInstance().cmds()).clearReportedApList();
				break;
			case FORCE_BANDWIDTH_TEST:
				SingleServiceContext.getInstance().cmds().ForceBandwidthTest();
				break;
			// Maps failures to result codes under request id SAVE_APS_TO_OFFLINE_CACHE: reason
			// FWR_USER_CACHE_ERROR gives USER_CACHE_OFFLINE_ERROR, and any other reason or any
			// other Exception gives GENERAL_ERROR. Nothing is sent on success.
			case SAVE_APS_TO_OFFLINE_CACHE:
				try 
				{
					((ServiceCmds) SingleServiceContext.getInstance().cmds()).saveAPstoOfflineCache();
				}
				catch(WfFindWifiException ex)
				{
					switch (ex.GetReason())
					{
						case FWR_USER_CACHE_ERROR:
							m_callback.onRequestError(WeFiRequests.SAVE_APS_TO_OFFLINE_CACHE, WeANDSFResults.USER_CACHE_OFFLINE_ERROR);
							break;
						default:
							m_callback.onRequestError(WeFiRequests.SAVE_APS_TO_OFFLINE_CACHE, WeANDSFResults.GENERAL_ERROR);
							break;
					}	
				} 
				catch (Exception e) 
				{
					m_callback.onRequestError(WeFiRequests.SAVE_APS_TO_OFFLINE_CACHE, WeANDSFResults.GENERAL_ERROR);
				}
				break;
			// Same error mapping as the save case, reported under request id CLEAN_OFFLINE_CACHE.
			case CLEAN_OFFLINE_CACHE:
				try 
				{
					((ServiceCmds) SingleServiceContext.getInstance().cmds()).cleanOfflineCache();
				}
				catch(WfFindWifiException ex)
				{
					switch (ex.GetReason())
					{
						case FWR_USER_CACHE_ERROR:
							m_callback.onRequestError(WeFiRequests.CLEAN_OFFLINE_CACHE, WeANDSFResults.USER_CACHE_OFFLINE_ERROR);
							break;
						default:
							m_callback.onRequestError(WeFiRequests.CLEAN_OFFLINE_CACHE, WeANDSFResults.GENERAL_ERROR);
							break;
					}	
				} 
				catch (Exception e) 
				{
					m_callback.onRequestError(WeFiRequests.CLEAN_OFFLINE_CACHE, WeANDSFResults.GENERAL_ERROR);
				}
				break;
			case UPLOAD_ALL_UXT_FILES:
				((ServiceCmds) SingleServiceContext.getInstance().cmds()).uploadAllUxtFiles();
				break;
			case LAUNCH_UXT_FILE_CREATION:
				((ServiceCmds) SingleServiceContext.getInstance().cmds()).launchUxtFileCreation();
				break;
			case SEND_DEBUG_INFO:
				((ServiceCmds) SingleServiceContext.getInstance().cmds()).sendDebugInfo();
				break;
			// Start and end of a VoIP call share one service method and differ only in the event
			// value passed.
			case VOIP_CALL_START:
				((ServiceCmds) SingleServiceContext.getInstance().cmds()).notifyVoipCallEvent(WeFiVoipCallEvent.VOIP_START);
				break;
			case VOIP_CALL_END:
				((ServiceCmds) SingleServiceContext.getInstance().cmds()).notifyVoipCallEvent(WeFiVoipCallEvent.VOIP_END);
				break;
			case STAY_CONNECTED_START:
				((ServiceCmds) SingleServiceContext.getInstance().cmds()).notifyStayConnectedEvent(WeFiStayConnectedEvent.SCE_START);
				break;
			case STAY_CONNECTED_END:
				((ServiceCmds) SingleServiceContext.getInstance().cmds()).notifyStayConnectedEvent(WeFiStayConnectedEvent.SCE_END);
				break;
			// Full test plus upload, download and ping variants, each a separate service call with
			// no callback here.
			case GET_SPEED_TEST:
				((ServiceCmds) SingleServiceContext.getInstance().cmds()).doSpeedTest();
				break;
			case GET_SPEED_TEST_UPLOAD:
				((ServiceCmds) SingleServiceContext.getInstance().cmds()).doSpeedTestUpload();
				break;
			case GET_SPEED_TEST_DOWNLOAD:
				((ServiceCmds) SingleServiceContext.getInstance().cmds()).doSpeedTestDownload();
				break;
			case GET_SPEED_TEST_PING:
				((ServiceCmds) SingleServiceContext.getInstance().cmds()).doSpeedTestPing();
				break;
			// Any enum value not listed above is logged and dropped; no callback is sent.
			default:
				LOG.w("internalCmd.onRun: cant find cmd,value: ",m_cmd);
				break;
		}
	}
}
