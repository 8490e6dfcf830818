package com.xxx.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoUtilTest {

    @Test
    public void httpBodyRoundTripsThroughTheAppsCipher() {
        String body = "{\"uid\":\"123\",\"name\":\"客厅\"}";
        String wire = CryptoUtil.encryptToBase64(body);
        assertNotEquals(body, wire);
        assertEquals(0, android.util.Base64.decode(wire, android.util.Base64.DEFAULT).length % 16);
        assertEquals(body, CryptoUtil.decryptBase64(wire));
    }
}
