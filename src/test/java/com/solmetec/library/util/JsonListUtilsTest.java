package com.solmetec.library.util;

import static org.junit.Assert.assertEquals;

import com.solmetec.mkz.bean.ComicLabel;

import org.junit.Test;

import java.util.List;

public class JsonListUtilsTest {

    /** The category tabs are saved as a JSON array and read back as an editable list of beans. */
    @Test
    public void listsSurviveTheRoundTrip() {
        List<ComicLabel> labels = JsonListUtils.parseList(ComicLabel.class, "[{\"id\":\"14\",\"title\":\"热血\"}]");
        assertEquals(14, labels.get(0).getId());
        labels.add(labels.get(0));
        List<ComicLabel> again = JsonListUtils.parseList(ComicLabel.class, JsonListUtils.toJson(labels));
        assertEquals(2, again.size());
        assertEquals("热血", again.get(1).getTitle());
    }
}
