/*
 * App-wide constants: feature names, settings copied from AppConstants, keys for tutorial flags
 * and cached images, HTTP status codes and accessory categories.
 */
package dradazo.itaffy.me.dradazo.util;

import config.AppConstants;

public class Constants {

    public static final String[] FEATURES = new String[]{"move", "monitor", "talk", "wifi", "wave"};
    /**
     * These four are copied from AppConstants when this class loads. They are not final, so code
     * can reassign them at runtime.
     */
    public static String APP_KEY = AppConstants.APP_KEY;
    public static String APP_SECRET = AppConstants.APP_SECRET;
    public static int PORT = AppConstants.PORT;
    public static boolean DEBUG_MODE = AppConstants.DEBUG_MODE;
    public static int NEXT_SMS_DELAY = 10;

    public static String newUserFlag = "NEW_USER";
    public static String tutorialCountryStep = "TUTORIAL_STEP1_COUNTRY";
    public static String tutorialPhoneStep = "TUTORIAL_STEP1_PHONE";
    public static String tutorialStep4 = "TUTORIAL_STPE4";
    public static String tutorialSwipe = "TUTORIAL_SWIPE";
    public static String tutorialHands = "TUTORIAL_HANDS";
    public static String tutorialAddContact = "TUTORIAL_ADD_CONTACT";
    public static String tutorialAddAccessory = "TUTORIAL_ADD_ACCESSORY";

    /**
     * These are the standard HTTP status codes: 201 Created, 200 OK and 400 Bad Request.
     */
    public static int CODE_CREATED = 201;
    public static int CODE_OK = 200;
    public static int CODE_BAD_REQUEST = 400;

    /**
     * Its six names line up with the six accessory list keys that DeviceUtils reads, from
     * security_accessory through hd_camera_accessory.
     */
    public enum AccessoryType {
        SECURITY, REMOTE, CAMERA, SWITCH, SIREN, HDCAMERA
    }

    public static String ipcImageKey = "KEY_IPC_IMAGE";
    public static String ipcUpdateTimeKey = "KEY_IPC_UPDATETIME";
    public static String imageKey = "KEY_IMAGE";
    public static String updateTimeKey = "KEY_UPDATETIME";
    public static String resetListLayoutEvent = "EVENT_RESET_LISTVIEWLAYOUT";
}
