/*
 * Sends tracking event code 2 with an empty parameter map, carrying no user or content data.
 */
package com.solmetec.mkz.common.utils.mmtj;

import app.analytics.EventTracker;

import java.util.HashMap;

public class EmptyEvent implements Runnable {
    @Override
    public void run() {
        EventTracker.trackEvent(2, new HashMap<String, String>() {{

        }});
    }
}
