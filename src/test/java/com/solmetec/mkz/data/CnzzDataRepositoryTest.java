package com.solmetec.mkz.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CnzzDataRepositoryTest {

    @Before
    public void setUp() {
        MkzDatabase.init(RuntimeEnvironment.getApplication());
    }

    /** Visits wait in the table oldest first, a batch at a time, until each one is sent and removed. */
    @Test
    public void pendingVisitsAreQueuedInOrderAndRemoved() {
        CnzzDataRepository.save(new CnzzData(null, "10", "first"));
        CnzzDataRepository.save(new CnzzData(null, "20", "second"));

        List<CnzzData> batch = CnzzDataRepository.loadPending(1);
        assertEquals(1, batch.size());
        assertEquals("first", batch.get(0).getComicName());

        CnzzDataRepository.delete(batch.get(0));
        batch = CnzzDataRepository.loadPending(10);
        assertEquals(1, batch.size());
        assertEquals("20", batch.get(0).getComicId());

        CnzzDataRepository.delete(batch.get(0));
        assertTrue(CnzzDataRepository.loadPending(10).isEmpty());
    }
}
