/*
 * Handles a tap on the software update notification. onCreate reads the notification type and the
 * downloaded package path from the launching intent. Only for an auto update type with a non-null
 * path does it open the system package installer and send a click statistics event. The activity
 * finishes right away in every case.
 */
package com.bratenor.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.NotificationClickedEvent;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.File;

/**
 * The purpose of this class is to perform action for softwareUpdate notification.
 */
public class SoftwareUpdateNotificationIntenExecuter extends Activity
{
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Intent intent = getIntent();
        // The notification type arrives under the same key the general executer uses, and is -1
        // when absent.
        int actionInt = intent.getIntExtra( "notifTypeKey", -1 );
        String softwareUpdatePath = intent.getStringExtra( "softwareUpdatePath" );

        WeFiNotifClickType notifType=null;
        try
        {
            notifType = WeFiNotifClickType.fromIntToEnum( actionInt);
        } catch( Exception e )
        {
            // the integer could not be converted to the enum type
            LOG.e("error in converting to WeFiNotifClickType from ",actionInt );
        }

        // Other notification types and a failed conversion are ignored, apart from the log entry.
        if ( (notifType != null) && ( notifType.equals( WeFiNotifClickType.NCT_AUTO_UPDATE )) )
        {
            if( softwareUpdatePath != null )
            {
                // The installer is started before the statistics event, which carries no access
                // point.
                updateReady( softwareUpdatePath );

                NotificationClickedEvent event = new NotificationClickedEvent( notifType, null );
                SingleWeFiApp.getInstance().cmds().sendStatisticsEvent( event );
            }
            else
            {
                LOG.e("softwareUpdatePath is null - ignore update notification");
            }
        }

        finish();
    }

    /**
     * Opens the package installer for the downloaded update, through the app's FileProvider.
     *
     * @param softwareUpdatePath path of the downloaded package file
     */
    private void updateReady( String softwareUpdatePath )
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is exposed through the FileProvider authority made of the package name plus
        // ".provider"; the read grant flag lets the installer open the resulting content URI.
        intent.setDataAndType(FileProvider.getUriForFile( this, getPackageName() + ".provider", new File( softwareUpdatePath ) ),"application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        SingleWeFiApp.getInstance().startActivity( intent );
    }
}
