/*
 * Turns the venue dialog's answer into an access point category, remembers the last successful
 * marking and always reports the outcome to the given ConnectionMode listener. ugmVenueWebUpdate
 * maps the category through toApCategory and checks that an affinity is present. Only on success
 * does it record the marking and count it in analytics; it then calls onUGMUpdateFinished in every
 * case. All state access is synchronized on the instance.
 */
package com.bratenor.engine;

import android.text.TextUtils;

import com.bratenor.infra.AnalyticsManager;
import com.bratenor.sdk.common.UgmDialogType;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFUgmCategory;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.Locale;

/**
 * User-generated marking (UGM) of the connected network: the user's relationship to it
 * (affinity) and its venue category, given through the app's venue dialog. The marking is handed
 * to the connection switcher, which stores it on the access point in the core.
 */
public class UgmManager {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

    /**
     * These three are written together and only on success, so they always describe one marking. A
     * failed update leaves the previous marking in place.
     */
    private WeFiAPInfo m_lastTaggedAp;
    private WeANDSFApCategories m_lastCategory;
    private WeFiApAffinity m_lastAffinity;

    /**
     * The update succeeds when both the affinity and a known category are given; an unknown or
     * missing category fails it, and nothing is then stored on the access point.
     */
    public synchronized void ugmVenueWebUpdate(WeFiAPInfo activeAp, WeFiApAffinity affinity, UgmDialogType ugmType,
                                               WeANDSFUgmCategory ugmCategory, ConnectionMode listener) {
        WeANDSFApCategories category = toApCategory(ugmCategory);
        boolean succeeded = category != null && affinity != null;
        LOG.i("ugmVenueWebUpdate: type=", ugmType, ", category=", ugmCategory, " -> ", category,
                ", affinity=", affinity, ", succeeded=", succeeded);
        if (succeeded) {
            m_lastTaggedAp = activeAp;
            m_lastCategory = category;
            m_lastAffinity = affinity;
            AnalyticsManager.getInstance().trackEvent("UgmTag", 1, String.valueOf(ugmType));
        }
        // Called on both outcomes, and on failure the category passed may be null. The listener
        // must be non-null.
        listener.onUGMUpdateFinished(succeeded, activeAp, category, affinity);
    }

    /**
     * The category named by the dialog, matched to the SDK's categories by name; null when empty or
     * unknown.
     */
    static WeANDSFApCategories toApCategory(WeANDSFUgmCategory ugmCategory) {
        if (ugmCategory == null || TextUtils.isEmpty(ugmCategory.getCategory())) {
            return null;
        }
        // Locale.US keeps upper-casing independent of the device language. For example " coffee
        // shop " becomes COFFEE_SHOP, while other punctuation stays as it is and then fails to
        // match.
        String name = ugmCategory.getCategory().trim().toUpperCase(Locale.US).replace(' ', '_');
        try {
            return WeANDSFApCategories.valueOf(name);
        } catch (IllegalArgumentException e) {
            LOG.w("unknown UGM category: ", ugmCategory.getCategory());
            return null;
        }
    }

    /**
     * Each getter takes the lock separately, so reading all three in turn can straddle an update.
     */
    public synchronized WeFiAPInfo lastTaggedAp() {
        return m_lastTaggedAp;
    }

    public synchronized WeANDSFApCategories lastCategory() {
        return m_lastCategory;
    }

    public synchronized WeFiApAffinity lastAffinity() {
        return m_lastAffinity;
    }

    @Override
    public synchronized String toString() {
        return "lastTagged=" + m_lastTaggedAp + ",category=" + m_lastCategory + ",affinity=" + m_lastAffinity;
    }
}
