/*
 * Gets a behaviour report by letting the manager fill an empty ReqBehaviorV10, then turns it into
 * JSON with one shared Gson.
 */
package com.bratenor.engine;

import com.bratenor.behave.BehaviorMgrItf;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import wefi.cl.ReqBehaviorV10;

/**
 * The behaviour report as JSON, for the SDK's behaviour-request event and the measurement dump.
 */
public class BehaviorRequestHandler {

    /**
     * serializeSpecialFloatingPointValues makes Gson write NaN and Infinity instead of throwing
     * IllegalArgumentException on them.
     */
    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    /**
     * Only static methods, so no instances are made.
     */
    private BehaviorRequestHandler() {
    }

    /**
     * A behaviour request filled by the behaviour manager with what it holds now.
     */
    public static ReqBehaviorV10 getBehaviorRequest(BehaviorMgrItf behaviorMgr) {
        ReqBehaviorV10 req = new ReqBehaviorV10();
        behaviorMgr.BehaviorReport(req);
        return req;
    }

    public static String fromReqBehaviorToJsonStr(ReqBehaviorV10 req) {
        return GSON.toJson(req);
    }
}
