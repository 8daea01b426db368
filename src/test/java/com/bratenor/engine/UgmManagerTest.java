/*
 * Checks how UgmManager.toApCategory maps a UGM category name to a WeANDSFApCategories value:
 * matching ignores case, trims outer spaces and treats an inner space like an underscore, while an
 * unknown, empty or null name, or a null category, gives null.
 */
package com.bratenor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFUgmCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The venue category a network's tag names, as the UGM manager reads it. */
@RunWith(RobolectricTestRunner.class)
public class UgmManagerTest {

    /**
     * Wraps a name in the category object toApCategory takes.
     */
    private static WeANDSFApCategories read(String name) {
        WeANDSFUgmCategory category = new WeANDSFUgmCategory();
        category.setCategory(name);
        return UgmManager.toApCategory(category);
    }

    @Test
    public void categoryIsMatchedByNameElseTheTagFails() {
        assertEquals(WeANDSFApCategories.COFFEESHOP, read("coffeeshop"));
        assertEquals(WeANDSFApCategories.BIZ_CENTER, read(" Biz center "));
        assertEquals(WeANDSFApCategories.RESIDENTIAL_SHARED, read("residential_shared"));
        assertNull(read("castle"));
        assertNull(read(""));
        assertNull(read(null));
        assertNull(UgmManager.toApCategory(null));
    }
}
