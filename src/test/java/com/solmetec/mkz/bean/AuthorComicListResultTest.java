package com.solmetec.mkz.bean;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

public class AuthorComicListResultTest {

    @Test
    public void authorComicsAreGroupedInRowsOfThree() {
        AuthorComicResult result = new Gson().fromJson("{\"count\":7,\"list\":[{\"comic_id\":\"1\"},"
                + "{\"comic_id\":\"2\"},{\"comic_id\":\"3\"},{\"comic_id\":\"4\"},{\"comic_id\":\"5\"}]}",
                AuthorComicResult.class);
        AuthorComicListResult rows = new AuthorComicListResult(result);
        List<List<AuthorComic>> page = rows.getDataList(1);
        assertEquals(3, rows.getCount());
        assertEquals(2, page.size());
        assertEquals("4", page.get(1).get(0).getComicId());
        assertEquals(2, page.get(1).size());
    }
}
