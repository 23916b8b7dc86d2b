package com.solmetec.mkz.business.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.business.dev.DevSettings;
import com.solmetec.mkz.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordClientTest {

    @Test
    public void devBuildSendsReadRecordsToTheDevHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("CHANNEL", "dev");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        AppInitializer.channel = com.c.a.a.g.a(app);
        StubServer stub = StubServer.start(0);
        try {
            DevSettings.setDevHost(app, stub.url());
            RecordResponse response = RecordClient.getInstance(app)
                    .recordRead("1001", "Star Courier", "2", 3, 100L, 160L).toBlocking().single();

            assertEquals(200, response.code);
            Map<String, String> record = stub.data.records.get(0);
            assertEquals("api/comic/read", record.get("endpoint"));
            assertEquals("1001", record.get("comic_id"));
            assertEquals("3", record.get("image_count"));
        } finally {
            stub.stop();
        }
    }
}
