package com.solmetec.library.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.solmetec.mkz.bean.ComicBean;

import org.junit.Test;

public class SafeParserTest {

    @Test
    public void badInputGivesTheFallback() {
        assertEquals(7, SafeParser.parseInt("abc", 7));
        assertEquals(7, SafeParser.parseInt(null, 7));
        assertEquals(7, SafeParser.parseInt("", 7));
        assertEquals(7, SafeParser.parseInt("99999999999", 7));
        assertEquals(-1L, SafeParser.parseLong("1.5", -1L));
        assertEquals(12, SafeParser.parseInt("12", 0));
        assertEquals(1500000000000L, SafeParser.parseLong("1500000000000", 0L));
    }

    @Test
    public void beanNumbersFromTheServerFallBack() {
        ComicBean comic = new Gson().fromJson("{\"status\":\"?\",\"amount\":\"35\"}", ComicBean.class);
        assertEquals(1, comic.getStatus());
        assertEquals(35, comic.getTicketNum());
    }
}
