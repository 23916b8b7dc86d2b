package com.solmetec.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtilsTest {

    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void listDatesFormatServerSecondsInLocalTime() {
        long created = 1500000000L * 1000L; // 2017-07-14 10:40 in Shanghai
        assertEquals("2017.07.14 10:40", TimeUtils.dateFormat("yyyy.MM.dd HH:mm").format(created));
        assertEquals("07-14 10:40", TimeUtils.dateFormat("MM-dd HH:mm").format(created));
        assertEquals("2017-7-14", TimeUtils.dateFormat("yyyy-M-d").format(created));
        assertEquals(1120147200000L, TimeUtils.parseDate("2005-07-01").getTime());
    }

    @Test
    public void todayAndAgeFollowTheCalendarDay() {
        long now = TimeUtils.now();
        assertTrue(TimeUtils.isToday(now));
        assertFalse(TimeUtils.isToday(now - DateUtils.DAY_IN_MILLIS));

        Calendar birthday = TimeUtils.currentCalendar();
        birthday.add(Calendar.YEAR, -20);
        assertEquals(20, TimeUtils.yearsSince(birthday.getTimeInMillis()));
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(19, TimeUtils.yearsSince(birthday.getTimeInMillis()));
    }
}
