package config;

/** The app's settings: keys, flags, vendor URLs, folder names and intent actions read across the code. */
public class AppConstants {

    // Language-pack SDK credentials (no real keys exist for this build).
    public static String APP_KEY = "APP_KEY_PLACEHOLDER";
    public static String APP_SECRET = "APP_SECRET_PLACEHOLDER";
    public static int PORT = 80;
    public static boolean DEBUG_MODE = true;

    // Version check: GET versionBaseUrl + versionPath -> {"Status","Data","Url"}.
    public static boolean checkVersion = true;
    public static String versionBaseUrl = System.getProperty("matigard.versionBaseUrl", "http://m.alarmvendor.example/");
    public static String versionPath = "version.json";

    // HD camera scan service (ApiClient / ScanService).
    public static String scanBaseUrl = System.getProperty("matigard.scanBaseUrl", "https://api.service.example");

    // Crypto keys: the scan service's "Result" field, and the HD camera blob stored in hd_camera_accessory.
    public static String scanResultKey = "MatiGardScanKey1";
    public static String localCameraKey = "MatiGardLocalKey";

    // External IPC apps (MainApplication.openIPC).
    public static String tstAction = "com.tst.ipc.action.OPEN_IPC";
    public static String hslAction = "com.hsl.ipc.action.OPEN_IPC";
    public static String tstDownloadUrl = "http://m.alarmvendor.example/download/tst_ipc.apk";
    public static String hslDownloadUrl = "http://m.alarmvendor.example/download/hsl_ipc.apk";

    public static boolean checkDoorSupported = true;

    // Regex the IPC alarm SMS is recognised by (SMSDynamicReceiver): the panel's alarm SMS carries a query such as
    // "...?a=openipc&id=<camera>"; the receiver drops the leading '?' and MainApplication opens the camera list.
    public static String IPC_SMS_PREFIX = "\\?a=";

    // RightSettingActivity rows ("" hides About/Help/Feedback).
    public static String aboutUrl = "http://m.alarmvendor.example/about.html";
    public static String helpUrl = "http://m.alarmvendor.example/help.html";
    public static String feedbackUrl = "http://m.alarmvendor.example/feedback.html";
    public static String privacyPolicyUrl = "http://m.alarmvendor.example/privacy.html";

    // Folders under external storage (one level each) and file name prefixes.
    public static String SCREENSHOT_NAME = "MatiGard";
    public static String IMAGE_DIR_NAME = "MatiGard";
    public static String IMAGE_NAME_PREFIX = "IPC_";
    public static String appFolder = "MatiGard";
    public static String photoDirName = "MatiGard";

    // Alias written to an HSL camera on its first initialisation.
    public static String ipcAlias = "MatiGard IPC";

    // Broadcasts from the camera screens to ChangePwdBroadcastReceiver / SetIPCImageAndUpdateTimeBroadcastReceiver.
    public static String changePwdAction = "com.dinsafe.magictrlair.iget.CHANGE_PWD";
    public static String setIpcImageAction = "com.dinsafe.magictrlair.iget.SET_IPC_IMAGE";
}
