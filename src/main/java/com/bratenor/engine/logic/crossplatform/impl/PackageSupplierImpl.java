/*
 * Converts engine app records into the core's package form. The current app comes from the
 * multiple-instance helper, and every app comes from the service context's app map.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import com.bratenor.engine.logic.MultipleInstancesHelper;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.sdk.common.WeFiEngineAppInfo;
import com.bratenor.types.pkg.WfPackageItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;

import java.util.ArrayList;

/**
 * This app's package and those of the other apps on the device that run the engine, as the
 * multiple-instance list knows them.
 */
public class PackageSupplierImpl implements WfPackageSupplierItf {

    @Override
    public WfPackageItf GetCurrentPackage() {
        // The current app's record is looked up through the application context on each call, then
        // converted.
        return CrossConversion.fromWeFiEngineAppInfo(
                MultipleInstancesHelper.getCurrentEngineAppInfo(SingleServiceContext.getInstance().App()));
    }

    @Override
    public ArrayList<WfPackageItf> GetPackages() {
        ArrayList<WfPackageItf> res = new ArrayList<WfPackageItf>();
        // A new list is built on each call, with one converted entry per map value, in the map's
        // iteration order.
        for (WeFiEngineAppInfo info : SingleServiceContext.getInstance().getAppInfLst().values()) {
            res.add(CrossConversion.fromWeFiEngineAppInfo(info));
        }
        return res;
    }
}
