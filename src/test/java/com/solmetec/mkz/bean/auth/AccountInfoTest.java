package com.solmetec.mkz.bean.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.Test;

public class AccountInfoTest {

    @Test
    public void loginResponseGivesAccountFromDataAndCodeFromResponse() throws Exception {
        AccountInfo info = new AccountInfo().convert(new JsonParser().parse(
                "{\"code\":\"200\",\"message\":\"ok\",\"data\":{\"uid\":\"1001\",\"sign\":\"s1\","
                        + "\"username\":\"reader\",\"mobile\":\"13800000000\",\"sex\":\"1\"}}"));
        assertTrue(info.isSuccess());
        assertEquals("1001", info.getUid());
        assertEquals("s1", info.getSign());
        assertEquals("reader", info.getUsername());
        assertEquals("13800000000", info.getMobile());
    }

    @Test
    public void errorResponseKeepsCodeAndMessage() throws Exception {
        AccountInfo info = new AccountInfo().convert(new JsonParser().parse(
                "{\"code\":\"103\",\"message\":\"wrong password\",\"data\":[]}"));
        assertFalse(info.isSuccess());
        assertEquals("103", info.getCode());
        assertEquals("wrong password", info.getMessage());
        assertNull(info.getUid());
    }
}
