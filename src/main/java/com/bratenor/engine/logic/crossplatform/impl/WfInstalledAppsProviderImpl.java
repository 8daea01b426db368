/*
 * Lists every installed package from the package manager and sorts each name into a user list or a
 * system list by its application flags; the save callback only logs its two success flags.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.ArrayList;
import java.util.List;

import uxt.WfInstalledAppsHolder;
import uxt.WfInstalledAppsProviderItf;

/**
 * The installed packages, split into user and system applications, for the UXT report.
 */
public class WfInstalledAppsProviderImpl implements WfInstalledAppsProviderItf {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CROSS_IMPL);

    @Override
    public void OnInstalledAppsSaved(boolean appsSucceeded, boolean systemAppsSucceeded) {
        LOG.d("installed apps saved: apps=", appsSucceeded, ", system apps=", systemAppsSucceeded);
    }

    @Override
    public WfInstalledAppsHolder GetInstalledApplications() {
        ArrayList<String> apps = new ArrayList<String>();
        ArrayList<String> systemApps = new ArrayList<String>();
        PackageManager pm = SingleServiceContext.getInstance().App().getPackageManager();
        // Flags 0 asks for no extra metadata; only package names and flags are used.
        List<ApplicationInfo> installed = pm.getInstalledApplications(0);
        for (ApplicationInfo ai : installed) {
            // An updated system app counts as system too, so a preinstalled app that was later
            // updated stays in the system list; only packages with neither flag go to the user
            // list.
            if ((ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                systemApps.add(ai.packageName);
            } else {
                apps.add(ai.packageName);
            }
        }
        return new WfInstalledAppsHolder(apps, systemApps);
    }
}
