package com.altelin.user.info;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.altelin.android.constants.DeviceConstants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.deviceconfig.contentprovider.ConfigContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device settings the app asks the user manager for, by request code, come from the config table. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    private void setConfig(ContentResolver resolver, String key, String value) {
        resolver.delete(ConfigContentProvider.CONTENT_URI, "key=?", new String[] {key});
        ContentValues v = new ContentValues();
        v.put("key", key);
        v.put("value", value);
        resolver.insert(ConfigContentProvider.CONTENT_URI, v);
    }

    @Test
    public void serverSettingsAndConfigValuesComeFromTheConfigTable() {
        Context context = RuntimeEnvironment.getApplication();
        setConfig(context.getContentResolver(), "server_ip", "127.0.0.1");
        setConfig(context.getContentResolver(), "server_port", "8080");
        setConfig(context.getContentResolver(), "test_setting", "on");
        DeviceUtils.reloadDeviceData(context); // the manager may have read the table at its start, before these rows

        assertEquals("127.0.0.1", DeviceUtils.getValue(context, DeviceConstants.DeviceRequest.GET_SERVER_IP));
        assertEquals("8080", DeviceUtils.getValue(context, DeviceConstants.DeviceRequest.GET_SERVER_PORT));
        assertEquals("on", DeviceUtils.getValue(context, "test_setting"));
        // a key the config lacks gives no value
        assertEquals(null, DeviceUtils.getValue(context, DeviceConstants.DeviceRequest.GET_OTA_URL));
    }
}
