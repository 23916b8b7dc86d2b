package com.solmetec.library.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solmetec.library.GlideRequests;
import com.solmetec.mkz.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoader2Test {

    @Test
    public void loadsAnImageIntoTheViewThroughTheAppsGlideRequests() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StubServer stub = StubServer.start(0);
        String url = stub.url() + "image/cover_60x80.png";
        ImageView imageView = new ImageView(activity);
        imageView.layout(0, 0, 100, 100);

        assertTrue(Glide.with(activity) instanceof GlideRequests);
        ImageLoader2.loadImage(activity, url, imageView);
        for (int i = 0; i < 500 && imageView.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        stub.stop();

        assertTrue(imageView.getDrawable() instanceof BitmapDrawable);
        assertArrayEquals(new int[]{60, 80}, ImageLoader2.parseSize(url));
        assertEquals("http://img.example/a.jpg!cover-200-x", ImageLoader2.buildImageUrl("http://img.example/a.jpg!avatar-100", "!cover-200-x"));
    }
}
