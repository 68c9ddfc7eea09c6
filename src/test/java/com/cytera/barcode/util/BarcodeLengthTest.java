/*
 * Checks OtherUtil.checkBarcodeIsLengthOk against length rules. An empty or null rule accepts
 * anything, and a comma list gives the accepted lengths. An "xx-yy" entry accepts length xx and
 * passes on the barcode with its last yy characters cut. The callback's two arguments are captured
 * and returned as a list, so each case compares the accept flag and the passed-on barcode
 * together.
 */
package com.cytera.barcode.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The barcode length rule of a menu (SBARCODEVALIDLENGTH), checked before each mode 1-3 scan. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeLengthTest {

    /** [accepted, barcode passed on] */
    private static List<Object> check(String barcode, String rule) {
        // A lambda cannot assign locals, so this array carries the callback's two values out.
        final Object[] result = new Object[2];
        OtherUtil.checkBarcodeIsLengthOk(barcode, rule, (ok, passedOn) -> {
            result[0] = ok;
            result[1] = passedOn;
        });
        return Arrays.asList(result);
    }

    @Test
    public void lengthsAreListedAndXxYyCutsTheLastYy() {
        assertEquals(Arrays.asList(true, "ABC"), check("ABC", ""));
        assertEquals(Arrays.asList(true, "ABC"), check("ABC", null));
        assertEquals(Arrays.asList(true, "A1001"), check("A1001", "5"));
        // Rejections check only the flag; the passed-on value is left unchecked.
        assertEquals(false, check("A10011", "5").get(0));
        assertEquals(Arrays.asList(true, "123456789012"), check("123456789012", "10,12"));
        assertEquals(false, check("12345678901", "10,12").get(0));
        // "12-2": 123456789012 has 12 characters, so it is accepted and cut by 2 to 1234567890; a
        // 10-character barcode is refused, so the cut length is not itself accepted.
        assertEquals(Arrays.asList(true, "1234567890"), check("123456789012", "12-2"));
        assertEquals(false, check("1234567890", "12-2").get(0));
        // In a mixed list, 12 characters go through 12-2, 8 passes unchanged, and 9 matches
        // nothing.
        assertEquals(Arrays.asList(true, "1234567890"), check("123456789012", "8,12-2,14"));
        assertEquals(Arrays.asList(true, "12345678"), check("12345678", "8,12-2,14"));
        assertEquals(false, check("123456789", "8,12-2,14").get(0));
    }
}
