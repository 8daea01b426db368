/*
 * Handles a notification action's intent on the IntentService worker thread. It switches the
 * command layer to automatic mode, disconnects, then tries to close the notification shade.
 * Failures in those main steps go to the error-report manager, while failures during the collapse
 * are only logged at debug level.
 */
package com.bratenor.notifications.actions;

import android.app.IntentService;
import android.content.Intent;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TryNextNotificationActionService extends IntentService {
	private final LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.NotifMan);
	
	public TryNextNotificationActionService() {
		super("TryNextNotificationActionService");
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			LOG.d ("in TryNextNotificationActionService.onHandleIntent");
			String strInfo = "TryNextNotificationActionService.onHandleIntent - call to disconnect and setAutoMode(true)";
			FlowLogger.i(strInfo);
			// Auto mode is turned on before the disconnect is issued. If setAutoMode throws, both
			// disconnect and the collapse are skipped and the exception is reported.
			SingleWeFiApp.getInstance().cmds().setAutoMode(true);
			SingleWeFiApp.getInstance().cmds().disconnect();
			collapseStatusBar();
		} catch(Exception ex){
			ErrorReportsMngr.errorReport(ex);
		}
	}
	
	/**
	 * Reaches StatusBarManager.collapsePanels through reflection because it is not in the public
	 * SDK; the class and method are looked up by name on every call.
	 */
	private void collapseStatusBar() {

		try {

			Object service = getApplicationContext()
					.getSystemService("statusbar");

			Class<?> clazz = Class.forName("android.app.StatusBarManager");

			Method myMethod = clazz.getMethod("collapsePanels");
			myMethod.invoke(service);

		} catch (ClassNotFoundException e) {
			LOG.d("BlacklistActiveApService.collapseStatusBar - ClassNotFoundException");
		} catch (SecurityException e) {
			LOG.d("BlacklistActiveApService.collapseStatusBar - SecurityException");
		} catch (NoSuchMethodException e) {
			LOG.d("BlacklistActiveApService.collapseStatusBar - NoSuchMethodException");
		} catch (IllegalArgumentException e) {
			LOG.d("BlacklistActiveApService.collapseStatusBar - IllegalArgumentException");
		} catch (IllegalAccessException e) {
			LOG.d("BlacklistActiveApService.collapseStatusBar - IllegalAccessException");
		} catch (InvocationTargetException e) {
			LOG.d("BlacklistActiveApService.collapseStatusBar - InvocationTargetException");
		} catch (Throwable e) {
			LOG.d("BlacklistActiveApService.collapseStatusBar - ", e.toString());
		}
	}

}
