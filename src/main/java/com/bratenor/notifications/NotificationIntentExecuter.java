/*
 * Acts as an invisible activity for notification taps. onCreate reads the notification type and
 * action type integers from the launching intent and dispatches on the action. Depending on the
 * action it opens a screen, enables automatic Wi-Fi, or starts a connection, and the activity then
 * finishes at once. Headless packages skip all of this and only open the EULA screen. For the
 * actions that count, the access point involved is looked up from the notification manager's
 * current state and sent with the notification type as a click statistics event.
 */
package com.bratenor.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bratenor.Util;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.intnt.WeFiIntentExtra;
import com.bratenor.infra.intnt.WeFiIntentsMgr;
import com.bratenor.sdk.common.BatteryOptimizationStatus;
import com.bratenor.sdk.common.NotificationClickedEvent;
import com.bratenor.sdk.common.UgmDialogType;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifActionType;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * The purpose of this class is to perform action (start an activity, show ugm etc)
 * for a notification pressed, according to the intent (containing action type and notif type).
 */

public class NotificationIntentExecuter extends Activity
{
    private final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.NotifMan);
    /**
     * Supplies the resource ids for toast text and the home screen failure message, resolved once
     * from the factory when the class loads.
     */
    private static final WeFiNotifResItf NOTIF_RES = WeFiNotifResFactory.getNotifRes();

    // connect types used by connectToAP
    private static final int CAPTIVE = 4;
    /**
     * Any connectType other than these two matches no case in connectToAP's switch, so doConnect
     * stays false and the spots list is shown.
     */
    private static final int ACCEPT_TERMS_OPN = 5;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Handling runs synchronously, and finish follows in every case, so the activity never
        // stays visible, even when handling returns early or throws.
        notificationClickHandle( getIntent() );
        finish();
    }

    /**
     * Opens the EULA dialog for headless applications.
     */
    private void openEula()
    {
        // The explicit class name, CLEAR_TASK and NEW_TASK start the EULA at the root of a fresh
        // task, with acceptRequiredExtraKey set to true.
        Intent intent = new Intent();
        intent.setClassName( getApplicationContext().getPackageName(), "com.bratenor.ui.base.WeFiEulaActivity" );
        intent.putExtra( "acceptRequiredExtraKey", true );
        intent.setAction( "wefi.action.HomeActivity" );
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        LOG.d("Activating EULA");
        SingleWeFiApp.getInstance().startActivity( intent, true );
    }

    /**
     * Checks whether the running application is a headless one.
     */
    private boolean checkIfHeadless()
    {
        String packageName = getApplicationContext().getPackageName();

        // Only the four listed package names count as headless; any other package takes the full
        // notification handling path.
        return packageName.equals( "com.bratenor.qlink" ) ||
                packageName.equals( "com.bratenor.access.wireless" ) ||
                packageName.equals( "com.bratenor.tc.headless" ) ||
                packageName.equals( "com.bratenor.standup" );
    }

    private void notificationClickHandle( Intent intent )
    {
        try
        {
            // Both extras default to -1 when absent; that value then goes through the enum
            // conversions below, whose failure or null result is logged instead of acted on.
            int notifType = intent.getIntExtra( "notifTypeKey", -1 );
            int actionType = intent.getIntExtra( "actionTypeKey", -1 );
            LOG.d("notificationClickHandle,notifInt= ",notifType,",actionInt= ",actionType);

            boolean addToStatistics = false;
        
            WeFiNotifActionType notifActionType;

            // This check runs before the action type is used, so for headless packages no action
            // runs and no statistics event is sent.
            if( checkIfHeadless() )
            {
                LOG.d("Hdls app - NotificationIntentExecuter opening EULA");
                openEula();
                return;
            }

            // ap stays null for actions that do no lookup (home screen, auto update, default), so
            // their statistics event carries no access point.
            WeFiAPInfo ap = null;
            // The conversion exception is caught here so it is logged and treated as a null action
            // instead of reaching the outer catch.
            try
            {
                notifActionType = WeFiNotifActionType.fromIntToEnum( actionType);
            } catch( Exception e )
            {
                // the integer could not be converted to the enum type
                LOG.e("error in converting to WeFiNotifActionType from ",Integer.toString( actionType ));
                notifActionType = null;
            }

            FlowLogger.i("NotificationIntenExecuter type ",null);
            if(  notifActionType == null )
            {
                LOG.e("NotificationIntenExecuter : actionType is null");
            }
            else
            {
                // Every case except ACTION_NO_ACTION sets addToStatistics, so only that no-op
                // click and a null action are left out of the statistics.
                switch( notifActionType )
                {
                	case ACTION_NO_ACTION:
                		break;
                		
                    case ACTION_CONNECT_CAPTIVE:
                        // connectToAP does its own lookup of the recommended AP; the same lookup
                        // is repeated afterwards only to fill the statistics event.
                        connectToAP( CAPTIVE);
                        addToStatistics = true;
                        ap = getMostAvailableAP();
                        break;

                    case ACTION_SPOTS_LIST_MOST_AVAILABLE_AP:
                        ap = getMostAvailableAP();
                        addToStatistics = true;
                        WeFiIntentsMgr.showSpotsList( this );
                        break;

                    case ACTION_SPOTS_LIST_ACTIVE_AP:
                        ap = getActiveAP();
                        addToStatistics = true;
                        WeFiIntentsMgr.showSpotsList( this );
                        break;

                    case ACTION_ACCOUNTS_ACTIVITY:
                        ap = getMostAvailableAP();
                        addToStatistics = true;
                        showAccountsActivity();
                        break;

                    case ACTION_ENABLE_AUTO_WIFI_ON_MOST_AVAILABLE_AP:
                    case ACTION_ENABLE_AUTO_WIFI_ON_ACTIVE_AP:
                        // Both auto Wi-Fi actions share one body; the only difference is which AP
                        // goes into the statistics event.
                        ap = (notifActionType == WeFiNotifActionType.ACTION_ENABLE_AUTO_WIFI_ON_MOST_AVAILABLE_AP) ? getMostAvailableAP() : getActiveAP(); 
                        addToStatistics = true;
                        autoWifiOnAndToast();
                        break;

                    case ACTION_BROWSER_LOGIN:
                        ap = getActiveAP();
                        addToStatistics = true;
                        openBrowserToLogin();
                        break;
                        
                    case ACTION_HOME_SCREEN:
                        addToStatistics = true;
                        showHomeScreen();
                        break;
                        
                    case ACTION_UGM:
                        ap = getActiveAP();
                        addToStatistics = true;
                        showUgm();
                        break;
                        
                    case ACTION_SAVE_ACCOUNT_CRED_CONNECTED:
                        ap = getActiveAP();
                        addToStatistics = true;
                        showSaveAccountCred( ap );
                        break;
                        
                    case ACTION_SAVE_ACCOUNT_CRED_AVAILABLE:
                        ap = getMostAvailableAP();
                        addToStatistics = true;
                        showSaveAccountCred( ap );
                        break;

                    case ACTION_CONNECT_ACCEPT_TERMS_OPN:
                        // Handle OPN_ACCEPT_TERMS same as Captive.
                        ap = getMostAvailableAP();
                        connectToAP( ACCEPT_TERMS_OPN );
                        addToStatistics = true;
                        break;
                    case ACTION_AUTO_UPDATE:
                        // Software update clicks are handled by
                        // SoftwareUpdateNotificationIntenExecuter; here the mismatch is only
                        // logged, yet the click is still counted.
                        LOG.e("NotificationIntenExecuter got notifType NCT_SOFTWARE_UPDATE - should be called to SoftwareUpdateNotificationIntenExecuter");
                        addToStatistics = true;
                        break;

                    default:
                        // Action types with no case of their own fall back to the home screen and
                        // are still counted.
                        LOG.e("NotificationIntenExecuter actionType unknown, notifInt is",Integer.toString(notifType),",actionType=",notifActionType);
                    	showHomeScreen();
                    	addToStatistics = true;
                    	break;
                }

                if( addToStatistics )
                {
                    // Statistics are keyed on the notification type, not the action type. A null
                    // result drops the event with a log entry, while an exception is not caught
                    // locally and reaches the outer Throwable catch.
                    WeFiNotifClickType notifType1 = WeFiNotifClickType.fromIntToEnum( notifType);

                    if(  notifType1 == null )
                    {
                        LOG.e("NotificationIntenExecuter : notifType is null");
                    }
                    else
                    {
                        NotificationClickedEvent event = new NotificationClickedEvent( notifType1, ap );
                        SingleWeFiApp.getInstance().cmds().sendStatisticsEvent( event );
                    }
                }
            }
        } catch( Throwable t )
        {
            // Because Throwable is caught, errors from any started screen or command are reported
            // and onCreate still reaches finish.
            ErrorReportsMngr.errorReport( t );
        }
    }

    /**
     * Get most available ap from state
     */
    private WeFiAPInfo getMostAvailableAP()
    {
        WeFiExtendedState state = NotifMan.getInstance().getCurrentState();
        // Returns null when the notification manager has no state yet; connectToAP and
        // showSaveAccountCred then fall back to the spots list.
        return (state != null) ? state.getWiFiAvailability().RecommendedAccessPoint()
                               : null;
    }

    private WeFiAPInfo getActiveAP()
    {
        WeFiAPInfo ap;
        WeFiBasicState state = NotifMan.getInstance().getCurrentState();
        if( state != null )
        {
            ap = state.getActiveAP();
        }
        else
        {
            // A missing state gives a null AP, which callers handle as a statistics event without
            // an AP or as the spots list fallback in showSaveAccountCred.
            LOG.e("NotificationIntenExecuter.getActiveAP - WeFiActivity.getState() is null");
            ap = null;
        }
        return ap;
    }

    private void autoWifiOnAndToast()
    {
        // Turns on automatic Wi-Fi and records ENABLE as the last battery optimisation status
        // requested through the API, then confirms with a toast from the resource id.
        SingleWeFiApp.getInstance().cmds().getSettingChanger().setWfAutomaticWiFiOnEnabled( true );
        SingleWeFiApp.getInstance().cmds().getSettingChanger().setLastBatteryOptRequestedByApi( BatteryOptimizationStatus.ENABLE);
        LOG.d("Enable wake up Wi-Fi due to notification pressed");

        String toastStr = SingleWeFiApp.getInstance().App().getString( NOTIF_RES.wakeUpWifiIsEnabledToast() );
        SingleWeFiApp.toast( toastStr, true );
    }

    private void showAccountsActivity()
    {
        WeFiIntentsMgr.startActivityUsingAction( "wefi.action.AccountsActivity", null, true, -1, this);
    }

    private void showUgm()
    {
        WeFiBasicState state = NotifMan.getInstance().getCurrentState();
        // The UGM screen receives the whole state and the notification dialog type. Without a
        // state or an active AP only an error is logged, though the caller still counts the click.
        if( (state != null) && ( state.getActiveAP() != null ) )
        {
            WeFiIntentExtra[] intentExtras = new WeFiIntentExtra[] {
                    new WeFiIntentExtra( "wefiextendedstate", state ),
                    new WeFiIntentExtra( "ugmtype", UgmDialogType.UGM_DIALOG_NOTIFICATION.getValue() )
            };

            WeFiIntentsMgr.startActivityUsingAction( "wefi.action.UgmActivity", intentExtras, true, -1, this);
        }
        else
        {
            LOG.e("NotificationIntentExecuter.showUgm - state is null or active AP is null");
        }
    }

    private void showHomeScreen()
    {
        // Unlike the other screens opened through the intents manager, this one passes a failure
        // message resource instead of -1.
        WeFiIntentsMgr.startActivityUsingAction( "wefi.action.HomeActivity", null, true, NOTIF_RES.failedOpenWeFi(), this);
    }
    
    private void showSaveAccountCred( WeFiAPInfo ap )
    {
        // Without an AP there is nothing to save credentials for, so the spots list is shown
        // instead.
        if( ap == null ) 
        {
            LOG.e("ignoring,showSaveAccountCred.availableAP: ap is null - display spots list");
            WeFiIntentsMgr.showSpotsList( this );
        }
        else
        {
            WeFiIntentsMgr.showSaveAccountCred( this, ap );
        }
    }
    
    private void openBrowserToLogin()
    {
        // The intent action string is the captive browser activity's fully qualified name, and
        // NEW_TASK is set on it.
        Intent intent = new Intent( "com.bratenor.ui.base.cptv.WeFiCaptiveBrowserActivity" );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        SingleWeFiApp.getInstance().startActivity( intent , true );
    }

    private void connectToAP( int connectType )
    {
        WeFiAPInfo ap = getMostAvailableAP();
        WeFiExtendedState state = NotifMan.getInstance().getCurrentState();
        // The AP is the recommended one, while the availability is the most important category;
        // the checks below need the two to agree before connecting.
        WeFiWiFiAvailabilities wifiAvailabilities = ( state != null ) ? state.getWiFiAvailability().MostImportant() : null;
        boolean doConnect = false;

        if( ap == null )
        {
            LOG.e("ignoring,NotificationIntenExecuter.connectToAP: ap is null");
            WeFiIntentsMgr.showSpotsList( this );
            return;
        }
        
        switch ( connectType ) 
        {

            case CAPTIVE:
                // Example: a CAPTIVE availability whose recommended AP has its captive flag false
                // is logged, and the method ends at the spots list.
                if( ( wifiAvailabilities == WeFiWiFiAvailabilities.CAPTIVE) && ( ap.getIsCaptivePortal()) )
                {
                    doConnect = true;
                }
                else
                {
                    LOG.e("ignoring,NotificationIntenExecuter.connectToAP: most available ap is",wifiAvailabilities.toString(),"should be - CAPTIVE","isCaptivePortal=",Boolean.toString( ap.getIsCaptivePortal() ) );
                }
                break;

            case ACCEPT_TERMS_OPN:
                if( ( wifiAvailabilities == WeFiWiFiAvailabilities.OPN_ACCEPT_TERMS) && ( ap.getIsAcceptTermsOpn()) )
                {
                    doConnect = true;
                }
                else
                {
                    LOG.e("ignoring,NotificationIntenExecuter.connectToAP: most available ap is",wifiAvailabilities.toString(),"should be - OPN_ACCEPT_TERMS","isAcceptTermsOpn=",Boolean.toString( ap.getIsAcceptTermsOpn()) );
                }
                break;
        }

        // An encrypted AP without a saved profile is not connected from here, even when doConnect
        // is true; it goes to the spots list.
        boolean isEncriptedNoProfile = !ap.isUnencrypted() && !ap.getHasProfile();
        LOG.d("connectToAP,doConnect=" , doConnect , ",isEncriptedNoProfile=" , isEncriptedNoProfile , ",ap=" , ap );
        
        // Only the connecting path shows a toast and records the display name as the last
        // connected AP; every other outcome shows the spots list.
        if( doConnect && !isEncriptedNoProfile )
        {
            String apName = Util.getDisplayName( ap );
            SingleWeFiApp.toast("Connecting to " + apName, true);
            SingleWeFiApp.getInstance().cmds().connect( ap, null, true );
            NotifMan.setLastConnectedAP( apName );
        } 
        else
        {
            WeFiIntentsMgr.showSpotsList(this);
        }
    }
}
