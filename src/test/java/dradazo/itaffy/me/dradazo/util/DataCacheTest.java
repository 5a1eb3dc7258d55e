package dradazo.itaffy.me.dradazo.util;

import dradazo.itaffy.me.dradazo.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DataCacheTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesSurviveANewCacheAndANewStore() throws Exception {
        DataCache cache = new DataCache(context);
        cache.putString("KEY_CURRENT_DEVICE", "d1");
        cache.putBoolean("is_single_mode", true);
        DataCache.storeLong("KEY_TIME", 42L);
        cache.putString("gone", "x");
        cache.remove("gone");

        DataCache.db.close();
        DataCache.db = null;
        DataCache again = new DataCache(context);
        assertEquals("d1", again.getString("KEY_CURRENT_DEVICE"));
        assertTrue(again.getBoolean("is_single_mode"));
        assertEquals(42L, DataCache.readLong("KEY_TIME"));
        assertFalse(again.keyExists("gone"));
        assertFalse(DataCache.readBoolean("never_set"));
        assertNull(DataCache.readString("never_set"));
    }

    @Test
    public void deviceIsSavedReadBackAndFindsAccessoryNames() {
        DataCache cache = new DataCache(context);
        assertNull(DeviceUtils.getCurrentDeviceMap(cache));

        Map<String, Object> device = new HashMap<String, Object>();
        device.put("id", "d1");
        device.put("phone", "5550001");
        ArrayList<Map<String, String>> sensors = new ArrayList<Map<String, String>>();
        Map<String, String> door = new HashMap<String, String>();
        door.put("accessory_din_id", "00B12345678");
        door.put("accessory_name", "Front door");
        sensors.add(door);
        device.put("security_accessory", sensors);
        DeviceUtils.saveDevice(cache, device);
        Map<String, Object> other = new HashMap<String, Object>();
        other.put("id", "d2");
        DeviceUtils.saveDevice(cache, other);
        cache.putString("KEY_CURRENT_DEVICE", "d1");

        assertEquals("5550001", DeviceUtils.getCurrentDeviceMap(cache).get("phone"));
        assertEquals("Front door", DeviceUtils.getAccessoryName(cache, "00B12345678"));
        assertNull(DeviceUtils.getAccessoryName(cache, "00B99999999"));
        assertNull(DeviceUtils.getAccessoryName(cache, "30F12345678"));
    }
}
