package com.bratenor.notifications;

/**
 * The strings and icons of the notifications, as resource ids. WeFiNotifResFactory gives the
 * instance in use.
 */
public interface WeFiNotifResItf
{
    /** drawable: icon of a notification that recommends an action */
    int icStatActionRecommended();

    /** drawable: icon of a notification that requires an action */
    int icStatActionRequired();

    /** drawable: icon of the connected notification */
    int icStatNotifyConnected();

    /** drawable: icon of the opa message notification */
    int icStatNotifyOpa();

    /** drawable: icon of the software update notification */
    int icStatNotifyUpdate();

    /** drawable: animated icon while the internet is checked */
    int checkingInternetAnim();

    /** string: "Checking internet on Wi-Fi" */
    int checkingInternetOnWifi();

    /** string: "Tap to connect and log in" */
    int connect2cpNotifContent();

    /** string: "Connected to cellular network" */
    int connectedToCellularNetwork();

    /** string: "Connected to WiMAX network" */
    int connectedToWimaxNetwork();

    /** string: "Connecting to Wi-Fi" */
    int connectingToWifi();

    /** string: "Wi-Fi connected, no internet" */
    int defaultWeFiNoInternetNotifContent();

    /** string: "Wi-Fi assistant is running" */
    int defaultWeFiNotifTitle();

    /** string: "Could not open the app" */
    int failedOpenWeFi();

    /** string: "Could not connect to " */
    int failToConnectToastNotif();

    /** string: "A new version of %s is ready to install" */
    int notificationUpdateDescription();

    /** string: "Update available" */
    int notificationUpdateTitle();

    /** string: "Tap to connect" */
    int openWiFiNotifContent();

    /** string: "Open Wi-Fi networks available" */
    int openWiFiNotifTitle();

    /** string: "Wrong login for this network" */
    int opnWrongCredsNotifTitle();

    /** string: "Suggested Wi-Fi nearby" */
    int spocNotifTitle();

    /** string: "Home" */
    int ugmHome();

    /** string: "Public" */
    int ugmPublic();

    /** string: "Work" */
    int ugmWork();

    /** string: "Tap to mark this network as home, work or public" */
    int ugmNotifContent();

    /** string: "Unknown network" */
    int unknownSsid();

    /** string: "Tap to let Wi-Fi turn on by itself near known networks" */
    int wakeUpWifiIsDisabledNotifContent();

    /** string: "Automatic Wi-Fi is off" */
    int wakeUpWifiIsDisabledNotifTitle();

    /** string: "Wi-Fi will be turned on automatically" */
    int wakeUpWifiIsEnabledToast();

    /** string: "Wi-Fi available" */
    int wifiAvailableNotifTitle();

    /** string: "Tap to save your login for this network" */
    int wisprOpnNotifContent();

    /** string: "login" */
    int wisprOpnNotifTitleEnd();

    /** string: "Save" */
    int wisprOpnNotifTitleStart();
}
