package com.mivaro.islamicprayertimes.inc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The arithmetical calendar (epoch 16 July 622, 11 leap years in 30) is at most a day off the
 * sighted one: 1 Ramadan 1445 was 11 March 2024, 1 Muharram 1446 was 7 July 2024 and 1 Muharram
 * 1447 was 26 June 2025 in Saudi Arabia.
 */
@RunWith(RobolectricTestRunner.class)
public class HijriLibTest {

    private static void assertHijri(int hd, int hm, int hy, int d, int m, int y) {
        assertEquals(Arrays.asList(hd, hm, hy), new HijriLib().GregToHijri(d, m, y));
    }

    @Test
    public void convertsKnownDates() {
        assertHijri(1, 9, 1445, 11, 3, 2024);
        assertHijri(29, 8, 1445, 10, 3, 2024);
        // 1445 is a leap year: Dhu al-Hijjah has a 30th day
        assertHijri(30, 12, 1445, 7, 7, 2024);
        assertHijri(1, 1, 1447, 27, 6, 2025);
        assertHijri(29, 12, 1446, 26, 6, 2025);
        assertHijri(24, 9, 1420, 1, 1, 2000);
    }
}
