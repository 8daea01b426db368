/*
 * Converts three configuration enums to and from their text forms. Each parser falls back to a
 * fixed default when its input is null or unrecognized, so a missing or misspelled setting never
 * raises an error.
 */
package conf;

import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.types.hes.TConnFilter;

/**
 * This class is used to convert enums to string and vice versa
 */
public class WfConfEnumStr {
    /**
     * Matching is exact and case sensitive. Null or any other text yields CFU_SERVER, so "Server"
     * gives CFU_SERVER by fallback rather than by a match.
     */
    static public TConnFilterUser String2TConnFilterUser(final String str) {
        TConnFilterUser ret = TConnFilterUser.CFU_SERVER;

        if (str != null) {
            if (str.equals("none")) {
                ret = TConnFilterUser.CFU_NONE;
            } else if (str.equals("server")) {
                ret = TConnFilterUser.CFU_SERVER;
            }
        }

        return ret;
    }

    /**
     * A null val throws NullPointerException at the switch. The initial "server" survives only if
     * a constant outside the listed cases is passed.
     */
    static public String TConnFilterUser2String(TConnFilterUser val) {
        String ret = "server";

        switch(val) {
            case CFU_SERVER:
                ret = "server";
                break;
            case CFU_NONE:
                ret = "none";
                break;
        }

        return ret;
    }

    /**
     * Null or unknown text gives CFR_FAVORITE. For example, "WeSpot" (wrong case) yields
     * CFR_FAVORITE, not CFR_WESPOT.
     */
    static public TConnFilter String2TConnFilter(final String str) {
        TConnFilter ret = TConnFilter.CFR_FAVORITE;

        if (str != null) {
            if (str.equals("favorite")) {
                ret = TConnFilter.CFR_FAVORITE;
            } else if (str.equals("opn")) {
                ret = TConnFilter.CFR_OPN;
            } else if (str.equals("wespot")) {
                ret = TConnFilter.CFR_WESPOT;
            } else if (str.equals("none")) {
                ret = TConnFilter.CFR_NONE;
            }
        }

        return ret;
    }

    /**
     * The fallback here is "wespot", while the parser above falls back to CFR_FAVORITE, so the two
     * defaults differ. A null val throws NullPointerException at the switch.
     */
    static public String TConnFilter2String(TConnFilter val) {
        String ret = "wespot";

        switch(val) {
            case CFR_FAVORITE:
                ret = "favorite";
                break;
        case CFR_OPN:
            ret = "opn";
            break;
        case CFR_WESPOT:
            ret = "wespot";
            break;
        case CFR_NONE:
            ret = "none";
            break;
        }

        return ret;
    }

    /**
     * "none" and any unrecognized text, including "deny" and null, all give CHN_DENY. As a result,
     * the "deny" written by TSpotHandling2String reads back to CHN_DENY through the fallback.
     */
    static public TSpotHandling String2TSpotHandling(final String str) {
        TSpotHandling ret = TSpotHandling.CHN_DENY;

        if (str != null) {
            if (str.equals("none")) {
                ret = TSpotHandling.CHN_DENY;
            } else if (str.equals("connect")) {
                ret = TSpotHandling.CHN_CONNECT;
            } else if (str.equals("ask")) {
                ret = TSpotHandling.CHN_ASK;
            }
        }

        return ret;
    }

    /**
     * CHN_DENY is written as "deny", not "none". The parser still maps "deny" back to CHN_DENY
     * because that is its fallback.
     */
    static public String TSpotHandling2String(TSpotHandling val) {
        String ret = "deny";

        switch(val) {
            case CHN_CONNECT:
                ret = "connect";
                break;
            case CHN_DENY:
                ret = "deny";
                break;
            case CHN_ASK:
                ret = "ask";
                break;
        }
        return ret;
    }
}
