package com.solmetec.mkz.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.business.dev.DevSettings;
import com.solmetec.mkz.data.CnzzDataRepository;
import com.solmetec.mkz.data.CnzzStats;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Map;

import app.analytics.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Rule
    public final StubApp app = new StubApp();

    private boolean received(String endpoint, String key, String value) {
        synchronized (app.stub.data) {
            for (Map<String, String> record : app.stub.data.records) {
                if (endpoint.equals(record.get("endpoint")) && value.equals(record.get(key))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A dev build's tracker loads its config from the dev host, then sends the event to the report URL it names. */
    @Test
    public void mmtjEventReachesTheReportUrlOfTheConfig() throws Exception {
        StubApp.resetStatic(EventTracker.class, "instance"); // a new process: the tracker starts again
        MmtjManager.getInstance().init();
        MmtjManager.getInstance().submitTagTask("3001");
        StubApp.waitFor(() -> received("report", "event_id", "16") && received("report", "uid", "3001"));
    }

    /** A page view waits in the CNZZ table while the host can't be reached, and is sent and removed once it can. */
    @Test
    public void cnzzVisitStaysQueuedUntilItIsSent() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        DevSettings.setDevHost(app.app, "http://127.0.0.1:" + closedPort + "/");
        CnzzStats.comicName = "Star Courier";
        CnzzStats.comicId = "1001";
        CnzzStats.recordVisit("detail-1001-" + System.nanoTime());
        StubApp.waitFor(() -> !CnzzDataRepository.loadPending(10).isEmpty());
        Thread.sleep(6000); // one flush, which fails
        assertFalse(CnzzDataRepository.loadPending(10).isEmpty());

        DevSettings.setDevHost(app.app, app.stub.url());
        StubApp.waitFor(() -> CnzzDataRepository.loadPending(10).isEmpty());
        assertTrue(received("stat.htm", "id", "CNZZ_SITE_ID"));
    }
}
