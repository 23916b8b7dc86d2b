package com.solmetec.mkz.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceUtilsTest {

    /** Sizes follow the screen density; a row item takes the width left by the margins, at its ratio. */
    @Test
    public void sizesFollowDensityAndScreenWidth() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(30, DeviceUtils.dp2px(context, 15));
        assertEquals(260, DeviceUtils.px2dp(context, 520));
        assertArrayEquals(new int[]{660, 371}, DeviceUtils.calcItemSize(context, 30, 0, 1, 16, 9));
        assertArrayEquals(new int[]{300, 168}, DeviceUtils.calcItemSize(context, 30, 30, 2, 16, 9));
        DeviceUtils.initDeviceInfo(context);
        assertEquals("720x1280", DeviceUtils.screenSize);
    }
}
