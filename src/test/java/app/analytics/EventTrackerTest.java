package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The tracker loads its config from the config host, then reports global data and the events it permits to the report_url it names. */
    @Test
    public void configIsLoadedAndEventsAreReported() throws Exception {
        final LinkedBlockingQueue<String> reports = new LinkedBlockingQueue<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/app/", exchange -> {
            byte[] body = ("{\"report_url\":\"" + base + "/report\",\"report\":\"on\",\"version\":\"3\","
                    + "\"events\":[{\"event_id\":\"9\",\"isPermit\":\"false\",\"isReal\":\"true\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/report", exchange -> {
            reports.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes());
            }
        });
        server.start();

        Context context = RuntimeEnvironment.getApplication();
        EventTracker.init(context, base + "/app/", "mkz", "14");
        HashMap<String, String> global = new HashMap<>();
        global.put("appName", "mkzhan");
        global.put("device_id", "dev1");
        EventTracker.setGlobalData(global);
        HashMap<String, String> params = new HashMap<>();
        params.put("comic_id", "42");
        // event 9 is one the config does not permit
        EventTracker.trackEvent(9, params);
        EventTracker.trackEvent(7, params);

        String first = reports.poll(10, TimeUnit.SECONDS);
        assertNotNull(first);
        assertTrue(first, first.contains("device_id=dev1"));
        String event = reports.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        assertTrue(event, event.contains("event_id=7") && event.contains("comic_id=42") && event.contains("configVersion=3"));
        assertEquals(true, new File(context.getFilesDir(), "configMmtjUrl.txt").exists());
        assertNull(reports.poll(2, TimeUnit.SECONDS));
    }
}
