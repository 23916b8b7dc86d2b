package com.solmetec.mkz.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTypeTest {

    @Test
    public void serverCodesMapToLabelsAndUnknownIsOther() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(FeedbackType.TYPE_VIP, FeedbackType.fromValue("2"));
        assertEquals("VIP问题", context.getString(FeedbackType.fromValue("2").labelRes));
        assertEquals(FeedbackType.TYPE_OTHER, FeedbackType.fromValue("9"));
        assertEquals(FeedbackType.TYPE_OTHER, FeedbackType.fromValue(null));
    }
}
