package com.solmetec.library.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solmetec.library.GlideRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageLoader2Test {

    @Test
    public void loadsAnImageIntoTheViewThroughTheAppsGlideRequests() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "cover_40x60.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView imageView = new ImageView(activity);
        imageView.layout(0, 0, 100, 100);

        assertTrue(Glide.with(activity) instanceof GlideRequests);
        ImageLoader2.loadImage(activity, file.getAbsolutePath(), imageView);
        for (int i = 0; i < 500 && imageView.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNotNull(imageView.getDrawable());
        assertArrayEquals(new int[]{40, 60}, ImageLoader2.parseSize(file.getAbsolutePath()));
        assertEquals("http://img.example/a.jpg!cover-200-x", ImageLoader2.buildImageUrl("http://img.example/a.jpg!avatar-100", "!cover-200-x"));
    }
}
