/*
 * Lists accessories and adds new ones from a QR or bar code, read either by the camera scanner
 * screen or from an image picked in the album. Camera results arrive through onEvent, with the
 * scanner activity in the event data. Album images are decoded on a worker thread and passed
 * through mHandler to readQRcodeResultControl. Text starting with "!" goes to a server lookup in
 * NewQRScan. Other text is read as JSON or as a raw key, turned into a din, checked for type,
 * permission and duplicates, then packed into a Bundle for EditAccessoryActivity. The scanActivity
 * field carries the scanner screen between onEvent and NewQRScan so that either one can close it.
 */
package dradazo.itaffy.me.dradazo.gui.accessory;

import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.gui.BaseListActivity;
import dradazo.itaffy.me.dradazo.util.ApiClient;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.Crypto;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.keyparser.DeviceKeyParser;
import com.dinsafe.magictrlair.iget.R;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.mining.app.zxing.capture.MipcaActivityCapture;
import com.qrcode.QRCodeDecoder;
import com.qrcode.UriPathUtil;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListAccessoryActivity extends BaseListActivity {

    /**
     * Created on the UI thread by NewQRScan just before its request is sent; both request
     * callbacks dismiss it if it is still showing.
     */
    private ProgressDialog progressBar;
    /**
     * Scanner screen from the latest EVENT_SCAN_SUCCESS event; it is set back to null after
     * finishScan so that NewQRScan does not close it a second time.
     */
    MipcaActivityCapture scanActivity;

    /**
     * Order matters: showAlert(int) maps item 0 to modifyAccessory and item 1 to deleteAccessory.
     */
    public String[] alertItems = {
            Translator.translate("Modify This Accessory"),
            Translator.translate("Delete This Accessory")
    };

    /**
     * Rebuilds contentView from scratch, adding one row per getView(i). A click and a long press
     * on a row both open the per-row action menu for that row's index.
     */
    @Override
    public void resetListViewLayout() {
        contentView.removeAllViews();
        int length = getCount();
        for (int i = 0; i < length; i++) {
            final View view = getView(i);
            // Anonymous listeners can capture only effectively final locals, so each row's
            // listener keeps its own copy of the index.
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(null, view, position, position);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(position);
                    // Returning true marks the long press as consumed, so the row's click listener
                    // does not also fire.
                    return true;
                }
            });
            contentView.addView(view);
        }

    }

    /**
     * Turns the navigation bar's next button into an Add button with its icon drawn on the right;
     * tapping it leads to onNextPageEvent.
     */
    @Override
    public void resetUI() {
        dbf.nextBut.setVisibility(View.VISIBLE);
        dbf.nextBut.setText(Translator.translate("Add"));
        Drawable add = getResources().getDrawable(R.drawable.but_nav_adddevice_nor);
        dbf.nextBut.setCompoundDrawablesWithIntrinsicBounds(null, null, add, null);
        // Converts 10dp to pixels so the gap between the icon and the button edge is the same at
        // any screen density.
        int padding = DensityUtil.dpToPx(this, 10f);
        dbf.nextBut.setPadding(0, 0, padding, 0);
    }

    /**
     * Empties the accessory list, creating it on first use so later code can rely on datas being
     * non-null.
     */
    @Override
    public void resetData() {
        if(datas == null){
            datas = com.google.common.collect.Lists.newArrayList();
        }else{
            datas.clear();
        }
    }

    /**
     * Offers two ways to add an accessory. Item 0 opens the camera scanner, whose result comes
     * back later in onEvent as EVENT_SCAN_SUCCESS. Item 1 opens an image picker, whose result
     * comes back in onActivityResult under Constants.CODE_CREATED.
     */
    @Override
    public void onNextPageEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(
                new String[]{Translator.translate("Scan QR Code or Bar Code"), Translator.translate("Select QRCode from album")},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Bundle bundle = new Bundle();
                            // False marks the scan as started from this activity; onEvent returns
                            // early for scan events whose presentFromFragment is true.
                            bundle.putBoolean("KEY_PRESENT_FROM_FRAGMENT",false);
                            presentViewController(MipcaActivityCapture.class, bundle, true);
                        } else if (which == 1) {
                            Intent intent = new Intent();
                            // ACTION_OPEN_DOCUMENT exists only from KitKat (API 19) on, so older
                            // systems use ACTION_GET_CONTENT.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                            } else {
                                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                            }
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            startActivityForResult(intent, Constants.CODE_CREATED);
                        }
                    }
                });
        builder.setNegativeButton(Translator.translate("Cancel"), null);
        builder.show();
    }

    /**
     * File path of the most recently picked image, written here and read by the decoding thread.
     */
    private String photo_path;

    /**
     * Handles only the image picker request; a null data Intent (picker cancelled) ends the method
     * with no dialog. The progress dialog cannot be cancelled, so it stays up until the worker
     * thread dismisses it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Constants.CODE_CREATED == requestCode) {
            if (data == null) {
                return;
            }
            Uri selectedImage = data.getData();
            photo_path = UriPathUtil.getPath(this, selectedImage);
            final ProgressDialog mProgress = new ProgressDialog(this);
            mProgress.setMessage(Translator.translate("Processing\u2026\u2026"));
            mProgress.setCancelable(false);
            mProgress.show();

            // decode the picked image off the UI thread and report back through mHandler
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // When a code is found, its text goes to mHandler as msg.obj with CODE_OK;
                    // when none is found, CODE_BAD_REQUEST is sent with no object. Both branches
                    // dismiss the progress dialog.
                    QRCodeDecoder backGroundCodeReader = new QRCodeDecoder(ListAccessoryActivity.this);
                    Result result = backGroundCodeReader.decode(photo_path);
                    if (result != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = Constants.CODE_OK;
                        msg.obj = result.getText();
                        mHandler.sendMessage(msg);
                        mProgress.dismiss();
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = Constants.CODE_BAD_REQUEST;
                        mHandler.sendMessage(msg);
                        mProgress.dismiss();
                    }
                }
            }).start();
        }
    }

    /**
     * resetListViewLayout passes a null parent and the index as both position and id, so only
     * position is used here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showAlert(position);
    }

    public void onItemLongClick(int position) {
        showAlert(position);
    }

    public void deleteAccessory(int position) {

    }

    public void modifyAccessory(int position) {

    }

    /**
     * Shows the per-row menu built from alertItems. getButton returns the Cancel button only once
     * the dialog has been shown, so its 22dp text size is set after show().
     */
    public void showAlert(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(alertItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    modifyAccessory(position);
                } else if (which == 1) {
                    deleteAccessory(position);
                }
            }
        });
        builder.setNegativeButton(Translator.translate("Cancel"), null);
        final AlertDialog alertDialog = builder.show();

        Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
    }

    /**
     * Receives results from the album decoding thread. A decoded text is wrapped in a new
     * MipcaActivityCapture only so that readQRcodeResultControl can be reused, since that method
     * reads just its scanResult field. A failed decode shows the Illegal QRCode message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == Constants.CODE_OK) {
                String result = (String) msg.obj;
                MipcaActivityCapture result_scan = new MipcaActivityCapture();
                result_scan.scanResult = result;
                readQRcodeResultControl(result_scan);
            } else if (msg.what == Constants.CODE_BAD_REQUEST) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ListAccessoryActivity.this);
                android.app.AlertDialog alert = builder.setMessage(Translator.translate("Illegal QRCode"))
                        .setNegativeButton(Translator.translate("Yes"), null)
                        .show();

                // The message view exists only after show(), so it is looked up afterwards to
                // centre the text.
                TextView textView = (TextView) alert.findViewById(android.R.id.message);
                textView.setGravity(Gravity.CENTER);
            }

        }
    };

    /**
     * A refresh event clears the list on the UI thread. A scan event goes through the same checks
     * as readQRcodeResultControl, and in addition closes the scanner screen it carries.
     */
    @Override
    public void onEvent(Event baseEvent) {
        super.onEvent(baseEvent);
        if (baseEvent.tag.equals("EVENT_REFRESH_ACCESSORY_LIST")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetData();
                }
            });
        } else if (baseEvent.tag.equals("EVENT_SCAN_SUCCESS")) {
            scanActivity = (MipcaActivityCapture) baseEvent.data;
            // Scans marked presentFromFragment are left alone, and the scanner stays open.
            if (scanActivity.presentFromFragment) {
                return;
            }
            String scanResult = scanActivity.scanResult;
            Log.e("123", "scanResult = " + scanResult);
            // A leading "!" selects the server lookup path; NewQRScan closes the scanner itself.
            if (!Strings.isNullOrEmpty(scanResult) && scanResult.startsWith("!")) {
                NewQRScan(scanResult);
                return;
            }
            Map map = null;
            boolean needParse = false;
            try {
                Gson gson = new Gson();
                // Gson turns a JSON object into a Map whose numbers are Doubles, which is why the
                // numeric fields below are unboxed through double. Text that Gson rejects throws
                // JsonSyntaxException and leaves needParse false, so the raw text is used as the
                // key.
                map = gson.fromJson(scanResult, Map.class);
                needParse = map != null;
            } catch (JsonSyntaxException ex) {
                // not JSON: the scanned text itself is used as the accessory id
            }

            // The scanner closes as soon as the text is read and before any check runs, so every
            // rejection below appears as a dialog on this screen.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    scanActivity.finishScan(true);
                    scanActivity = null;
                }
            });

            String deviceKey = scanResult;
            if (needParse) {

                Map dict = map;

                // If id is missing or is not a string, deviceKey becomes null and is passed to
                // DeviceKeyParser as null.
                deviceKey = dict.get("id") instanceof String ? (String) dict.get("id") : null;

                if (dict.containsKey("t")) {
                    // hex feature mask, expanded to a left-padded bit string
                    String feature = (String) dict.get("t");
                    // Example: "t":"a" gives 10, then "1010", padded to "01010", so FEATURES[0..4]
                    // become 0,1,0,1,0, stored as doubles like Gson numbers. Masks wider than five
                    // bits give longer strings and index further into FEATURES. Text that is not
                    // hex makes Integer.valueOf throw NumberFormatException.
                    String binary = Integer.toBinaryString(Integer.valueOf(feature, 16));
                    int length = binary.length();
                    if (length < 5) {
                        int offset = 5 - length;
                        for (int i = 0; i < offset; i++) {
                            binary = "0" + binary;
                        }
                    }
                    int count = binary.length();
                    for (int i = 0; i < count; i++) {
                        if ("1".equals("" + binary.charAt(i))) {
                            dict.put(Constants.FEATURES[i], 1d);
                        } else {
                            dict.put(Constants.FEATURES[i], 0d);
                        }
                    }
                }
            }

            // The first character of din is the type digit, and characters 1 and 2 are the subtype
            // code passed to getDeviceTypeName.
            String din = DeviceKeyParser.parse(deviceKey);
            String type = din.substring(0, 1);

            if (!checkDType(type)) {
                showAlert();
                return;
            }

            // A four-character device password limits additions to types 2 and 3; any other type
            // gets the permission message and nothing is added.
            String account = DensityUtil.getDevicePwd(this);
            if (account.length() == 4) {
                if (!(type.equals("2") || type.equals("3"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ListAccessoryActivity.this);
                    android.app.AlertDialog alert = builder.setMessage(Translator.translate("You do not have permission to add this accessory"))
                            .setNegativeButton(Translator.translate("Yes"), null)
                            .show();

                    TextView textView = (TextView) alert.findViewById(android.R.id.message);
                    textView.setGravity(Gravity.CENTER);
                    return;
                }
            }

            // A subtype code that getDeviceTypeName does not know returns null and leads to the
            // Illegal ID alert.
            String dType = DeviceUtils.getDeviceTypeName(din.substring(1, 3));
            if (dType == null) {
                showAlert();
                return;
            }

            DataCache cache = new DataCache(this);
            // A non-null name means an accessory with this din is already stored; the user is
            // shown its name and the flow stops.
            String sameName = DeviceUtils.getAccessoryName(cache, din);

            if (sameName != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(Translator.translate("This accessory of") + dType +
                        Translator.translate("already exists and was named as") + sameName +
                        Translator.translate("Please visit or modify it from the Accessory menu"));
                builder.setNegativeButton(Translator.translate("OK"), null);
                AlertDialog dialog = builder.show();
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                textView.setGravity(Gravity.CENTER);
                return;
            }

            // The keys below are the same on both scan paths and are what EditAccessoryActivity
            // receives for a new accessory.
            final Bundle bundle = new Bundle();
            bundle.putBoolean("new_accessory", true);
            bundle.putString("accessory_id", deviceKey);
            bundle.putString("accessory_din_id", din);
            // Safe to parse because checkDType has already limited type to one digit, e.g. "3"
            // gives 3.
            bundle.putInt("accessory_type", Integer.valueOf(type));
            bundle.putString("accessory_s_type", dType);
            bundle.putBoolean("accessory_on", false);

            // These fields exist only for JSON codes. Missing ones get defaults: id_8 "none", ipc
            // "tst", wifi false, move, monitor and talk 1, and wave 0.
            if (needParse) {
                Map dict = map;
                bundle.putString("accessory_key", (String) dict.get("key"));
                if (dict.get("id_8") == null) {
                    bundle.putString("accessory_id_8", "none");
                } else {
                    bundle.putString("accessory_id_8", (String) dict.get("id_8"));
                }

                if (dict.get("ipc") == null) {
                    bundle.putString("accessory_ipc_supplier", "tst");
                } else {
                    bundle.putString("accessory_ipc_supplier", (String) dict.get("ipc"));
                }

                if (dict.get("wifi") == null) {
                    bundle.putBoolean("accessory_wifi", false);
                } else {
                    // Wifi is true only when the number truncates to exactly 1, e.g. 1.0 gives
                    // true and 2.0 gives false.
                    bundle.putBoolean("accessory_wifi", ((int) (((double) dict.get("wifi"))) == 1));
                }

                if (dict.get("move") == null) {
                    bundle.putInt("accessory_ipc_move", 1);
                } else {
                    bundle.putInt("accessory_ipc_move", (int) ((double) dict.get("move")));
                }

                if (dict.get("monitor") == null) {
                    bundle.putInt("accessory_ipc_monitor", 1);
                } else {
                    bundle.putInt("accessory_ipc_monitor", (int) ((double) (dict.get("monitor"))));
                }

                if (dict.get("talk") == null) {
                    bundle.putInt("accessory_ipc_talk", 1);
                } else {
                    bundle.putInt("accessory_ipc_talk", (int) ((double) dict.get("talk")));
                }
                Log.i("123", "1.move = " + dict.get("move") + " | ipc_monitor = " + dict.get("monitor") + " | ipc_talk = " + dict.get("talk"));

                if (dict.containsKey("wave")) {
                    bundle.putInt("accessory_ipc_wave", (int) ((double) dict.get("wave")));
                } else {

                    bundle.putInt("accessory_ipc_wave", 0);
                }
            }

            // runOnUiThread runs the navigation at once when already on the UI thread and queues
            // it otherwise.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pushViewController(EditAccessoryActivity.class, bundle, true);
                }
            });
        }
    }

    /**
     * Handles "!"-prefixed codes. It first closes the scanner if it is still open. If an HD camera
     * accessory with this code is already cached, the already-exists message is shown; otherwise a
     * cancellable loading dialog appears and the server is asked about the code.
     */
    public void NewQRScan(String scanResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (scanActivity != null) {
                    scanActivity.finishScan(true);
                    scanActivity = null;
                }
            }
        });

        DataCache cache = new DataCache(this);
        String sameName = DeviceUtils.getHdCameraAccessoryName(cache, scanResult);
        if (sameName != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(Translator.translate("This accessory of") + Translator.translate(getResources().getString(R.string.title_activity_xiaohei)) +
                    Translator.translate("already exists and was named as") + sameName +
                    Translator.translate("Please visit or modify it from the Accessory menu"));
            builder.setNegativeButton(Translator.translate("OK"), null);
            AlertDialog dialog = builder.show();
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progressBar = ProgressDialog.show(ListAccessoryActivity.this, null, Translator.translate("Loading..."));

                    progressBar.setCancelable(true);

                }

            });

            // enqueue sends the request asynchronously; on Android, Retrofit delivers callbacks on
            // the main thread, so the dialogs and navigation in them run there.
            Call<ResponseBody> call = ApiClient.getInstance().requestScan(scanResult);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (progressBar.isShowing()) {
                        progressBar.dismiss();
                    }
                    if (response.body() == null) { // an error answer (unknown id) has no body
                        showAlert();
                        return;
                    }
                    try {
                        // string() reads the whole body in one go. The "Result" field is decrypted
                        // with the configured key and handed unparsed to the edit screen, together
                        // with the raw scanned code as accessory_id. An empty body shows no dialog
                        // and does not navigate.
                        String body = response.body().string();
                        if (!Strings.isNullOrEmpty(body)) {
                            JSONObject jsonObject = new JSONObject(body);
                            String hd_camera_accessory = jsonObject.getString("Result");
                            String key = config.AppConstants.scanResultKey;
                            hd_camera_accessory = Crypto.decrypt(hd_camera_accessory, key);
                            Log.i("scan", hd_camera_accessory);
                            Bundle bundle = new Bundle();
                            bundle.putString("hd_camera_accessory", hd_camera_accessory);
                            bundle.putBoolean("new_accessory", true);
                            bundle.putString("accessory_id", scanResult);
                            pushViewController(EditAccessoryActivity.class, bundle, true);
                        }
                    } catch (IOException e) {
                        // Both read and JSON errors end in the same Illegal ID alert as an empty
                        // server answer.
                        e.printStackTrace();
                        showAlert();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAlert();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure also closes the loading dialog and shows Illegal ID.
                    if (progressBar.isShowing()) {
                        progressBar.dismiss();
                    }
                    showAlert();
                }
            });
        }
    }

    /**
     * Same checks and bundle building as the scan branch of onEvent, used for album images: there
     * is no scanner screen to close, and the presentFromFragment test does not apply. The
     * parameter shadows the scanActivity field, so the field is left untouched.
     */
    public void readQRcodeResultControl(MipcaActivityCapture scanActivity) {
        String scanResult = scanActivity.scanResult;
        Log.i("123", "scanResult = " + scanResult);
        if (!Strings.isNullOrEmpty(scanResult) && scanResult.startsWith("!")) {
            NewQRScan(scanResult);
            return;
        }

        Map map = null;
        boolean needParse = false;
        try {
            Gson gson = new Gson();
            // A null or empty scanResult makes fromJson return null, so needParse stays false and
            // the text itself becomes the key.
            map = gson.fromJson(scanResult, Map.class);
            needParse = map != null;
        } catch (JsonSyntaxException ex) {
            // not JSON: the scanned text itself is used as the accessory id
        }

        String deviceKey = scanResult;
        if (needParse) {
            Map dict = map;
            deviceKey = dict.get("id") instanceof String ? (String) dict.get("id") : null;
            if (dict.containsKey("t")) {
                // hex feature mask, expanded to a left-padded bit string
                String feature = (String) dict.get("t");
                // Same five-bit left padding and FEATURES mapping as in onEvent; the two copies
                // must stay in step.
                String binary = Integer.toBinaryString(Integer.valueOf(feature, 16));
                int length = binary.length();
                if (length < 5) {
                    int offset = 5 - length;
                    for (int i = 0; i < offset; i++) {
                        binary = "0" + binary;
                    }
                }
                int count = binary.length();
                for (int i = 0; i < count; i++) {
                    if ("1".equals("" + binary.charAt(i))) {
                        dict.put(Constants.FEATURES[i], 1d);
                    } else {
                        dict.put(Constants.FEATURES[i], 0d);
                    }
                }
            }
        }

        // din must be at least three characters long for the type and subtype substrings that
        // follow.
        String din = DeviceKeyParser.parse(deviceKey);
        String type = din.substring(0, 1);

        if (!checkDType(type)) {
            showAlert();
            return;
        }

        String account = DensityUtil.getDevicePwd(this);
        // Only types 2 and 3 may be added with a four-character device password.
        if (account.length() == 4) {
            if (!(type.equals("2") || type.equals("3"))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ListAccessoryActivity.this);
                android.app.AlertDialog alert = builder.setMessage(Translator.translate("You do not have permission to add this accessory"))
                        .setNegativeButton(Translator.translate("Yes"), null)
                        .show();

                TextView textView = (TextView) alert.findViewById(android.R.id.message);
                textView.setGravity(Gravity.CENTER);
                return;
            }
        }
        String dType = DeviceUtils.getDeviceTypeName(din.substring(1, 3));
        if (dType == null) {
            showAlert();
            return;
        }
        DataCache cache = new DataCache(this);
        // Declared final but used only before the bundle is built; a non-null name ends the flow
        // with the already-exists message.
        final String sameName = DeviceUtils.getAccessoryName(cache, din);
        if (sameName != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(Translator.translate("This accessory of") + dType +
                    Translator.translate("already exists and was named as") + sameName +
                    Translator.translate("Please visit or modify it from the Accessory menu"));
            builder.setNegativeButton(Translator.translate("OK"), null);
            AlertDialog dialog = builder.show();
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putBoolean("new_accessory", true);
        bundle.putString("accessory_id", deviceKey);
        bundle.putString("accessory_din_id", din);
        bundle.putInt("accessory_type", Integer.valueOf(type));
        bundle.putString("accessory_s_type", dType);
        bundle.putBoolean("accessory_on", false);

        // The defaults here match those in onEvent, so a change to a key or a default must be made
        // in both places.
        if (needParse) {
            Map dict = map;
            bundle.putString("accessory_key", (String) dict.get("key"));
            if (dict.get("id_8") == null) {
                bundle.putString("accessory_id_8", "none");
            } else {
                bundle.putString("accessory_id_8", (String) dict.get("id_8"));
            }

            if (dict.get("ipc") == null) {
                bundle.putString("accessory_ipc_supplier", "tst");
            } else {
                bundle.putString("accessory_ipc_supplier", (String) dict.get("ipc"));
            }

            if (dict.get("wifi") == null) {
                bundle.putBoolean("accessory_wifi", false);
            } else {
                bundle.putBoolean("accessory_wifi", ((int) (((double) dict.get("wifi"))) == 1));
            }

            if (dict.get("move") == null) {
                bundle.putInt("accessory_ipc_move", 1);
            } else {
                bundle.putInt("accessory_ipc_move", (int) ((double) dict.get("move")));
            }

            if (dict.get("monitor") == null) {
                bundle.putInt("accessory_ipc_monitor", 1);
            } else {
                bundle.putInt("accessory_ipc_monitor", (int) ((double) (dict.get("monitor"))));
            }

            if (dict.get("talk") == null) {
                bundle.putInt("accessory_ipc_talk", 1);
            } else {
                bundle.putInt("accessory_ipc_talk", (int) ((double) dict.get("talk")));
            }
            Log.i("123", "1.move = " + dict.get("move") + " | ipc_monitor = " + dict.get("monitor") + " | ipc_talk = " + dict.get("talk"));

            if (dict.containsKey("wave")) {
                bundle.putInt("accessory_ipc_wave", (int) ((double) dict.get("wave")));
            } else {

                bundle.putInt("accessory_ipc_wave", 0);
            }
        }
        // Navigation goes through runOnUiThread, as in onEvent, so it runs on the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                pushViewController(EditAccessoryActivity.class, bundle, true);
            }
        });
    }


    /**
     * find() looks for any one of the characters 0 to 8 anywhere in the string. Callers pass a
     * single character, so this tests for one digit from 0 to 8; "9" or "a" return false.
     */
    public boolean checkDType(String type) {
        String regex = "[012345678]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(type);
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shared Illegal ID dialog used for every rejected code and every failed server lookup, with
     * the message text centred.
     */
    public void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Translator.translate("Illegal ID"));
        builder.setNegativeButton(Translator.translate("OK"), null);
        AlertDialog dialog = builder.show();
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }
}
