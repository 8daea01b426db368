/*
 * Turns identifier strings into hex digests with WfSha256Converter.DigestToHex, and each public
 * method handles missing input its own way. ClientUniqueIdHash throws on null,
 * persistentDeviceIdHash returns "" on null or empty, and the subscriber and IMEI variants go
 * through a helper that trims and never throws.
 */
package com.bratenor.hessian;

import com.bratenor.enc.WfSha256Converter;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

public class WfPacketFieldHash
{




    private static final String module="WfPacketFieldHash";

    /**
     * Input is hashed untrimmed, so " a" and "a" give different digests.
     */
    public static String ClientUniqueIdHash(String uniqueID) throws WfException {
                    if(uniqueID==null)
            throw new  WfException("Unique ID is NULL");

        return WfSha256Converter.DigestToHex(uniqueID);

    }

    public static String SubscriberIdHash(String subscriberID) {
        return HashIfNotEmpty(subscriberID, "subscriber ID");
    }
    public static String ImeiHash(String imei) {
        return HashIfNotEmpty(imei, "IMEI");
    }

    /**
     * Unlike the helper it neither trims nor catches WfException, so a digest failure reaches the
     * caller.
     */
    public static String persistentDeviceIdHash(String subscriberID) throws WfException {
        if(subscriberID == null || subscriberID.isEmpty()) return "";
        return WfSha256Converter.DigestToHex(subscriberID);
    }

    /**
     * Null, blank after trimming, or a caught digest failure all yield WfStringUtils.NullString();
     * a failure is logged as a warning tagged with inField.
     */
    private static String HashIfNotEmpty(final String in, final String inField) {
        if(in==null)
            return WfStringUtils.NullString();
        String trimmed=in.trim();
        if(trimmed.length()==0)
            return WfStringUtils.NullString();
        // Preset so a caught failure falls through to the placeholder.
        String ret=WfStringUtils.NullString();
        try {
            ret=WfSha256Converter.DigestToHex(trimmed);
        }catch(final WfException x) {
            WfLog.Warn(module,new StringBuilder("Failed to digest ").append(inField).append(": ").append(x.toString()));
        }
        return ret;
    }
}
