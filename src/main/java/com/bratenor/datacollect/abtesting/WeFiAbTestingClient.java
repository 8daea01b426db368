/*
 * Static front for the A/B data-center variant: init hands the context to WeFiDatabase, and the
 * getter and setter pass straight through to its stored value.
 */
package com.bratenor.datacollect.abtesting;

import android.content.Context;

import com.bratenor.datacollect.database.WeFiDatabase;

/**
 * The data-center variant of the A/B test, kept in the data-collection database. -1 means none
 * stored yet.
 */
public class WeFiAbTestingClient {

    public static void init(Context ctx) {
        WeFiDatabase.init(ctx);
    }

    public static int getDataCenterVariant() {
        return WeFiDatabase.getVariant();
    }

    public static void setDataCenterVariant(int variant) {
        WeFiDatabase.setVariant(variant);
    }
}
