package com.solmetec.mkz.common.utils;

import static org.junit.Assert.assertEquals;

import com.solmetec.mkz.StubApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Faces in comment text ([face_<id>]) against the stub's face config (1 smile, 2 cry, 3 wow).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceUtilsTest {

    @Rule
    public final StubApp app = new StubApp();

    @Test
    public void knownFacesBecomeImagesOrTitlesTheRestStaysTextAndTheConfigIsKept() throws Exception {
        java.lang.reflect.Field faces = FaceUtils.class.getDeclaredField("faces");
        faces.setAccessible(true);
        faces.set(null, java.util.Collections.emptyMap()); // a new process: an earlier test's faces name its server
        FaceUtils.loadLocalFaces(app.app);
        StubApp.waitFor(() -> FaceUtils.getFaces().size() == 3);
        assertEquals("a&lt;b <img src=\"" + app.stub.url() + "image/face/2.png\"/> [face_9]<br/>",
                FaceUtils.replaceFaceKeysWithImages("a<b [face_2] [face_9]\n"));
        assertEquals("[smile]$ [face_9]", FaceUtils.replaceFaceIdsWithTitles("[face_1]$ [face_9]"));

        // the next start, with the server out of reach, uses the kept config
        app.stub.stop();
        StubApp.resetStatic(FaceUtils.class, "faces");
        FaceUtils.loadLocalFaces(app.app);
        assertEquals("[wow]", FaceUtils.replaceFaceIdsWithTitles("[face_3]"));
    }
}
