/*
 * Reads and updates device records held in DataCache. KEY_DEVICES holds a JSON object that maps
 * each device id to that device's map, and KEY_CURRENT_DEVICE holds the id of the selected device.
 * getCurrentDeviceMap parses that JSON with Gson and picks out the selected entry. Both
 * accessory-name lookups build on it and search that device's accessory lists. saveDevice adds or
 * replaces one entry by its id, and getDeviceTypeName turns a type code into a translated label.
 */
package dradazo.itaffy.me.dradazo.util;

import java.util.ArrayList;
import java.util.Map;

public class DeviceUtils {

    public static String getCurrentDevice(DataCache dataCache) {
        return dataCache.getString("KEY_CURRENT_DEVICE");
    }

    public static Map<String, Object> getCurrentDeviceMap(DataCache dataCache) {
        String devices = dataCache.getString("KEY_DEVICES");
        if (devices == null) return null;

        com.google.gson.Gson gson = new com.google.gson.Gson();
        @SuppressWarnings("unchecked")
        Map<String, Object> deviceMap = gson.fromJson(devices, Map.class);
        // Returns null in three cases: the JSON is empty, it parses to null, or the current id has
        // no entry.
        if (deviceMap != null && deviceMap.size() > 0) {
            String device = dataCache.getString("KEY_CURRENT_DEVICE");
            return (Map<String, Object>) deviceMap.get(device);
        }
        return null;
    }

    public static void saveDevice(DataCache dataCache, Map<String, Object> map) {

        String devices = dataCache.getString("KEY_DEVICES");

        @SuppressWarnings("unchecked")
        Map<String, Object> deviceMap = devices == null ? com.google.common.collect.Maps.newHashMap() : new com.google.gson.Gson().fromJson(devices, Map.class);

        // The "id" value must be a String. A record with an id already present replaces the old
        // record for that device.
        deviceMap.put((String) map.get("id"), map);

        dataCache.putObject("KEY_DEVICES", deviceMap);
    }

    static Map<String, Object> typeNames;

    public static String getDeviceTypeName(String typeCode) {

        // The map is rebuilt on every call, so each lookup translates the labels again. Codes are
        // matched exactly, so "1b" finds nothing and returns null. Several codes share a label:
        // for example, "01", "02", "04" and "08" all give Remote Controller.
        typeNames = com.google.common.collect.Maps.newHashMap();
        typeNames.put("13", Translator.translate("Smart Light"));
        typeNames.put("14", Translator.translate("Wireless Speaker"));
        typeNames.put("15", Translator.translate("Smart Switch"));
        typeNames.put("17", Translator.translate("Distance Sensor"));
        typeNames.put("19", Translator.translate("Window Sensor"));
        typeNames.put("1B", Translator.translate("Wireless Keypad"));
        typeNames.put("1F", Translator.translate("IP Camera"));
        typeNames.put("0B", Translator.translate("Door Window Sensor"));
        typeNames.put("09", Translator.translate("PIR Sensor"));
        typeNames.put("0A", Translator.translate("Gas Sensor"));
        typeNames.put("05", Translator.translate("Smoke Sensor"));
        typeNames.put("02", Translator.translate("Remote Controller"));
        typeNames.put("08", Translator.translate("Remote Controller"));
        typeNames.put("01", Translator.translate("Remote Controller"));
        typeNames.put("04", Translator.translate("Remote Controller"));
        typeNames.put("07", Translator.translate("Panic Button"));
        typeNames.put("30", Translator.translate("Panic Button"));
        typeNames.put("0D", Translator.translate("Geofence"));
        typeNames.put("0E", Translator.translate("Liquid Sensor"));
        typeNames.put("50", Translator.translate("Door Window Sensor"));
        typeNames.put("5C", Translator.translate("PIR Sensor"));
        typeNames.put("06", Translator.translate("Vibration Sensor"));
        typeNames.put("CC", Translator.translate("Vibration Sensor"));
        typeNames.put("31", Translator.translate("CO Detector"));
        typeNames.put("32", Translator.translate("Outdoor PIR"));
        typeNames.put("33", Translator.translate("Outdoor Beam"));
        typeNames.put("37", Translator.translate("RFID Tag"));

        return (String) typeNames.get(typeCode);
    }

    public static String getAccessoryName(DataCache dataCache, String din_id) {
        Map<String, Object> map = getCurrentDeviceMap(dataCache);
        if (map == null) return null;
        // The first character of the id picks the list. For example, an id starting with "3"
        // searches switch_accessory and one starting with "7" searches remote_accessory. A first
        // character outside 0 to 8 leaves the list null, so the result is null. din_id must not be
        // empty, or substring throws.
        String first = din_id.substring(0, 1);
        ArrayList<Map<String, String>> list = null;
        if (first.equals("0") || first.equals("5") || first.equals("6") || first.equals("8")) {
            list = (ArrayList<Map<String, String>>) map.get("security_accessory");
        } else if (first.equals("1") || first.equals("7")) {
            list = (ArrayList<Map<String, String>>) map.get("remote_accessory");
        } else if (first.equals("2")) {
            list = (ArrayList<Map<String, String>>) map.get("camera_accessory");
        } else if (first.equals("3")) {
            list = (ArrayList<Map<String, String>>) map.get("switch_accessory");
        } else if (first.equals("4")) {
            list = (ArrayList<Map<String, String>>) map.get("siren_accessory");
        }

        if (list != null && list.size() > 0) {
            int len = list.size();
            // This is a linear scan that returns the first entry whose accessory_din_id equals
            // din_id exactly.
            for (int i = 0; i < len; i++) {
                Map<String, String> accessory = list.get(i);
                if (accessory.get("accessory_din_id").equals(din_id)) {
                    return accessory.get("accessory_name");
                }
            }
        }
        return null;
    }

    public static String getHdCameraAccessoryName(DataCache dataCache, String accessory_id) {
        Map<String, Object> map = getCurrentDeviceMap(dataCache);
        if (map == null) return null;
        // Unlike getAccessoryName, this ignores any prefix. It always searches hd_camera_accessory
        // and matches on accessory_id.
        ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) map.get("hd_camera_accessory");
        if (list != null && list.size() > 0) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Map<String, String> accessory = list.get(i);
                if (accessory.get("accessory_id").equals(accessory_id)) {
                    return accessory.get("accessory_name");
                }
            }
        }
        return null;
    }
}
