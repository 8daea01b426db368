/*
 * Checks that the value types the jobs carry survive a Parcel round trip. Each object is written
 * to a fresh parcel, read back through its CREATOR, and compared with the original by its Gson
 * JSON form. Every field Gson serializes must therefore be written and read in the same order. The
 * helper also requires that reading consume exactly the bytes written. One test covers the job
 * values and their enum-like types; the other walks every WeFiRequests constant.
 */
package com.bratenor.sdk.common;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.types.netscore.MeasurementReply;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the speed-test, managed-account, tagging and preference jobs carry over the AIDL boundary
 * comes back whole from a parcel (the job tests' local binder does not parcel).
 */
@RunWith(RobolectricTestRunner.class)
public class JobParcelsTest {

    /**
     * Compares by JSON rather than equals, so types without their own equals are still compared
     * field by field; fields Gson leaves out, such as transient ones, are not checked here.
     */
    private static <T extends Parcelable> void roundTrip(T in, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        // Rewinds to the start; without this, createFromParcel would begin reading at the end of
        // the written data.
        p.setDataPosition(0);
        T out = creator.createFromParcel(p);
        // Position equal to size proves the reader consumed every byte the writer produced; a
        // writer that adds an int the reader skips would leave the position four bytes short.
        assertEquals("all read back", p.dataSize(), p.dataPosition());
        p.recycle();
        assertEquals(new Gson().toJson(in), new Gson().toJson(out));
    }

    @Test
    public void jobValuesSurviveTheParcel() {
        SpeedTestData speed = new SpeedTestData();
        speed.setLatency(12);
        speed.setLastRx(new SpeedTestData.DataListPojo(1, 4096, 300, -50, 20, -9, 0, "-1"));
        speed.setLastTx(new SpeedTestData.DataListPojo(1, 1024, 301, -51, 21, -8, 0, "-1"));
        // Builds the nested reply from lenient JSON, with unquoted keys and values, which
        // Gson.fromJson accepts, so the scores object arrives populated without calling its
        // setters.
        speed.setSpeedScores(new Gson().fromJson("{videoScoreDesc:HD,voipScoreDesc:Good,gamingScoreDesc:Fair,"
                + "totalScore:72.6,latency:12,rxSpeed:8.5,txSpeed:2.25}", MeasurementReply.class));
        speed.setLat(32.08);
        speed.setHorzAcc(5);
        speed.setSsid("CafeNet");
        speed.setMeasuredNetwork("Wi-Fi");
        speed.setIsDone(true);
        roundTrip(speed, SpeedTestData.CREATOR);

        WeFiOpnRealmInfo realm = new WeFiOpnRealmInfo();
        realm.setRealmId("opn.example");
        realm.setUserName("alice");
        realm.setPassword("secret");
        realm.setAutoLogin(true);
        realm.setHasCredentials(true);
        roundTrip(realm, WeFiOpnRealmInfo.CREATOR);

        WeFiSpotPreference pref = new WeFiSpotPreference();
        pref.setSsid("Airport Free");
        pref.setBssid("02:11:22:33:44:55");
        pref.setUserPreference(WeFiUserPreference.UPRF_BLACKLIST);
        pref.setAffinity(WeFiApAffinity.APA_PUBLIC);
        pref.setEncriptionType(WeANDSFEncryptionType.WPA2_ENCRYPTED);
        roundTrip(pref, WeFiSpotPreference.CREATOR);

        WeANDSFUgmCategory category = new WeANDSFUgmCategory();
        category.setCategory("COFFEESHOP");
        roundTrip(category, WeANDSFUgmCategory.CREATOR);
        // The last byte is above 127 once cast, so the parcel must carry signed bytes back
        // unchanged.
        roundTrip(new WeANDSFWifiInfoRequest("CafeNet", new byte[]{2, 0x11, 0x22, 0x33, 0x44, (byte) 0xF5}),
                WeANDSFWifiInfoRequest.CREATOR);
        for (WeFiSpocButton b : new WeFiSpocButton[]{WeFiSpocButton.SPB_YES, WeFiSpocButton.SPB_NO, WeFiSpocButton.SPB_LATER})
            roundTrip(b, WeFiSpocButton.CREATOR);
        // Every constant but NOT_SUPPORTED must come back from the parcel.
        for (UgmDialogType t : UgmDialogType.values())
            if (t != UgmDialogType.NOT_SUPPORTED)
                roundTrip(t, UgmDialogType.CREATOR);
        roundTrip(WeFiUserPreference.UPRF_BLACKLIST, WeFiUserPreference.CREATOR);
    }

    /** The request a reply or error names (onRequestError) comes back as itself. */
    @Test
    public void requestCodesSurviveTheParcel() {
        for (WeFiRequests r : WeFiRequests.values())
            roundTrip(r, WeFiRequests.CREATOR);
    }
}
