/*
 * Tests the plain value types: Bssid parsing, formatting and unsigned ordering, WfVersion parsing
 * and packing, and a zero earth distance. It also sweeps the compiled enums by reflection. The
 * sweep finds every top-level class beside Bssid and loads each one without running its static
 * initializer. For each enum with an int getter and a static int lookup, it checks that every
 * constant's code maps back to that constant. All mismatches are gathered before one assertion, so
 * a failure lists them all.
 */
package com.bratenor.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bratenor.types.hes.TInetState;
import com.bratenor.types.loc.WfEarthUtils;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

public class TypesTest {

    @Test
    public void bssidParsesFormatsAndOrdersAsUnsignedBytes() {
        // Surrounding spaces are trimmed and hex digits are accepted in either case; the output is
        // always lowercase with colons.
        Bssid b = Bssid.FromString(" 00:1A:2b:3C:4d:5E ");
        assertEquals(6, b.Length());
        assertEquals("00:1a:2b:3c:4d:5e", b.toString());
        assertEquals("001a2b3c4d5e", b.toStringNoSep());
        // The six bytes are packed big-endian into the low 48 bits, so the first byte, 00, becomes
        // the top of the value.
        assertEquals(0x001a2b3c4d5eL, b.toLong());
        // A one-digit group and dash separators parse to the same address, and equal addresses
        // hash alike.
        assertEquals(b, Bssid.FromString("0-1a-2b-3c-4d-5e"));
        assertEquals(b.hashCode(), Bssid.FromString("00-1a-2b-3c-4d-5e").hashCode());
        // Each bad input gives an empty Bssid, not null or an exception: null, empty, a non-hex
        // digit, a three-digit group, an empty group, and free text.
        for (String bad : new String[] {null, "", "00:1g:2b:3c:4d:5e", "000:1a:2b:3c:4d:5e", "00::2b:3c:4d:5e", "nonsense"})
            assertEquals(bad, 0, Bssid.FromString(bad).Length());

        Bssid low = Bssid.FromString("7f:ff:ff:ff:ff:ff");
        Bssid high = Bssid.FromString("80:00:00:00:00:00");
        // 7f sorts before 80 only when bytes compare unsigned; as a signed Java byte, 0x80 is -128
        // and would sort first.
        assertTrue(low.Compare(high) < 0);
        assertTrue(high.Compare(low) > 0);
        assertEquals(0, high.Compare(high.Duplicate()));
        assertTrue(Bssid.FromString("80:00").Compare(high) < 0); // a prefix sorts first
        byte[] data = {9, (byte) 0x80, 0, 0, 0, 0, 0};
        // The offset overload compares against six bytes starting at index 1, skipping the leading
        // 9, and these spell 80:00:00:00:00:00.
        assertEquals(0, high.Compare(data, 1, 6));

        Bssid copy = new Bssid();
        // Copy takes its own bytes, so a later change to b's Value array leaves the copy as it
        // was.
        copy.Copy(b);
        b.Value()[0] = 1;
        assertEquals("00:1a:2b:3c:4d:5e", copy.toString());
    }

    @Test
    public void versionParsesAndPacksAsTheServerTakesIt() {
        // major * 10^12 + minor * 10^8 + build * 10^4 + revision, as WeFiVersionManager packs it
        assertEquals(4_0001_0022_0003L, WfVersion.Create("4.1.22.3").GetVersion());
        // The four-number factory packs to the same long as the parsed string.
        assertEquals(WfVersion.Create(4, 1, 22, 3).GetVersion(), WfVersion.Create("4.1.22.3").GetVersion());
        // Missing parts default to zero.
        assertEquals("2.1.0.0", WfVersion.Create("2.1").toString());
        // The whitespace is trimmed, and the build part "7-beta" reads as 7.
        assertEquals("3.0.7.0", WfVersion.Create(" 3.0.7-beta ").toString());
        assertEquals("1.0.0.0", WfVersion.Create("1.x.y.z.9").toString());
        assertNull(WfVersion.Create(null));
        assertNull(WfVersion.Create("  "));
        // Each lower part gets four decimal digits, so 1.10 packs to 1_0010_0000_0000, which tops
        // 1_0009_9999_9999 from 1.9.9999.9999; the comparison is numeric, not textual.
        assertTrue(WfVersion.Create("1.10").GetVersion() > WfVersion.Create("1.9.9999.9999").GetVersion());
    }

    @Test
    public void aPointIsNoDistanceFromItself() {
        // there the cosine the distance is taken from rounds to just above 1
        assertEquals(0, WfEarthUtils.DistanceInMeters(32.4, 34.8, 32.4, 34.8), 1);
    }

    /**
     * Every enum that converts to and from a numeric code (FromEnumToInt / FromIntToEnum, the
     * codes the server, the files and the databases hold) gets each constant back from its code,
     * so no two constants share a code.
     */
    @Test
    public void everyEnumCodeConvertsBackToItsConstant() throws Exception {
        // Finds the compiled main classes through Bssid's code source and turns each .class path
        // into a binary name; names with $ (nested and anonymous classes) are dropped, so only
        // top-level enums are swept.
        Path classes = Paths.get(Bssid.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(classes)) {
            files.map(p -> classes.relativize(p).toString())
                    .filter(n -> n.endsWith(".class") && !n.contains("$"))
                    .forEach(n -> names.add(n.substring(0, n.length() - 6).replace(File.separatorChar, '.')));
        }
        Set<String> checked = new TreeSet<>();
        List<String> faults = new ArrayList<>();
        for (String name : names) {
            Class<?> c;
            try {
                // initialize=false keeps static initializers from running, and a class that fails
                // to load is skipped.
                c = Class.forName(name, false, getClass().getClassLoader());
            } catch (Throwable e) {
                continue;
            }
            if (!c.isEnum())
                continue;
            // Both naming styles are tried; an enum is swept only if it has both the instance
            // getter and the static lookup taking an int.
            Method toInt = method(c, false, "FromEnumToInt", "fromEnumToInt");
            Method fromInt = method(c, true, "FromIntToEnum", "fromIntToEnum");
            if (toInt == null || fromInt == null)
                continue;
            checked.add(c.getSimpleName());
            for (Object constant : c.getEnumConstants()) {
                if (constant.toString().contains("NUMBER_OF"))
                    continue; // a count, not a value
                // The getter may return any Number, such as a byte or short code, so the value is
                // widened to int before the lookup.
                int code = ((Number) toInt.invoke(constant)).intValue();
                try {
                    Object back = fromInt.invoke(null, code);
                    // Identity comparison works because enum constants are singletons; if two
                    // constants share code 3, one of them comes back as the other and is recorded.
                    if (back != constant)
                        faults.add(name + "." + constant + " (" + code + ") comes back as " + back);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // An exception thrown by the lookup is recorded with its cause instead of
                    // ending the sweep.
                    faults.add(name + "." + constant + " (" + code + "): " + e.getCause());
                }
            }
        }
        // Guards against a sweep that passes without checking anything: more than 50 enums,
        // including the two named ones, must have been found.
        assertTrue("found only " + checked, checked.size() > 50 && checked.contains("TRecType") && checked.contains("TInetState"));
        // Comparing with an empty list puts every fault into the failure message.
        assertEquals(new ArrayList<String>(), faults);

        // TInetState also has a byte code, and each constant must survive the byte round trip.
        for (TInetState s : TInetState.values())
            assertSame(s, TInetState.FromByteToEnum(s.FromEnumToByte()));
        assertTrue(TInetState.hasInternet(TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_USER.FromEnumToByte()));
        assertFalse(TInetState.hasInternet(TInetState.INS_INET_UNAVAILABLE_CAPTIVE.FromEnumToByte()));
        // An unknown byte counts as no internet.
        assertFalse(TInetState.hasInternet((byte) 99));
    }

    /**
     * Returns the first named public method whose static-ness matches, seeking one int parameter
     * when static and none otherwise; returns null when neither name fits.
     */
    private static Method method(Class<?> c, boolean isStatic, String... names) {
        for (String n : names) {
            try {
                Method m = isStatic ? c.getMethod(n, int.class) : c.getMethod(n);
                if (java.lang.reflect.Modifier.isStatic(m.getModifiers()) == isStatic)
                    return m;
            } catch (NoSuchMethodException e) {
            }
        }
        return null;
    }
}
