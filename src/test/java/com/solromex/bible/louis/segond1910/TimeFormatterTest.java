/*
 * Checks TimeFormatter.format on milliseconds: 5999 truncates to 0:05, 3599000 stays m:ss as
 * 59:59, and 3723000 gains an hour field as 1:02:03.
 */
package com.solromex.bible.louis.segond1910;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void formatsMinutesUnderAnHourAndHoursFromAnHour() {
        assertEquals("0:05", TimeFormatter.format(5999));
        assertEquals("59:59", TimeFormatter.format(3599000));
        assertEquals("1:02:03", TimeFormatter.format(3723000));
    }
}
