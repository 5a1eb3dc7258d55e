package dradazo.itaffy.me.dradazo.gui.accessory.setting;

import dradazo.itaffy.me.dradazo.gui.accessory.ListAccessoryActivity;
import dradazo.itaffy.me.dradazo.player.CameraInfo;
import dradazo.itaffy.me.dradazo.player.IpCamera;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.JsonUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;
import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.content.HiChipDefines;
import com.hichip.content.HiChipDefines.HI_P2P_S_WIFI_PARAM;
import com.hichip.content.HiChipDefines.SWifiAp;
import com.hichip.control.HiCamera;
import com.hichip.tools.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import zaltano.util.LocaleStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class IPCApActivity extends ListAccessoryActivity implements ICameraIOSessionCallback{

	/**
	 * Parsed access points, kept index-aligned with mWifiData so a picker position selects the
	 * matching entry; it is rebuilt in receiveIOCtrlData, which hands its UI work to
	 * runOnUiThread.
	 */
	private List<SWifiAp> wifi_list = Collections.synchronizedList(new ArrayList<SWifiAp>()); // 无线网络列表
	/**
	 * Display SSIDs for the picker dialog, one per wifi_list entry.
	 */
	private ArrayList<String> mWifiData = new ArrayList<String>();

	private IpCamera myCamera;
	private ProgressDialog progressDialog;
	/**
	 * Set when the user has asked to proceed but the network list is not yet available; the list
	 * reply shows the picker only while it is set, then clears it so one request yields one
	 * dialog.
	 */
	private boolean isNeedToShowifiDialog = false;
	/**
	 * Segment of the camera pid after the first hyphen; with a pid like "AB-123456-CD" it is
	 * "123456", giving the access point name "IPCAM-123456".
	 */
	private String id;

	private View wifiView;
	private EditText ssidTextView;
	private EditText pwdTextView;
	private EditText pwdAgainTextView;

	@Override
	public void resetData() {
		super.resetData();
		dbf.singleBut.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_nav_singlemode_nor),null, null, null);
		dbf.singleBut.setText(Translator.translate(getResources().getString(R.string.xiaohei_ap)));
		dbf.nextBut.setText(Translator.translate(getResources().getString(R.string.next)));
		dbf.nextBut.setCompoundDrawablesWithIntrinsicBounds(null,null, null, null);

		Map<String,Object> dic = null;

		dic = Maps.newHashMap();
		dic.put("view", R.layout.under_line);
		datas.add(dic);
		
		CameraInfo camera=new CameraInfo();
		JSONObject body;
		try {
			// The extra must hold a JSON object with "id", "pid" and "user"; on a JSONException
			// the camera stays unset and the rest of setup still runs.
			body = new JSONObject(getIntent().getStringExtra("hd_camera_accessory"));
			camera.setId(JsonUtils.getJsonString(body, "id"));
			camera.setJson(body.toString());
			camera.setType(1);
			myCamera=new IpCamera(JsonUtils.getJsonString(body, "pid"),JsonUtils.getJsonString(body, "user"),"admin");
			// split("-")[1] requires at least one hyphen in pid.
			id = JsonUtils.getJsonString(body, "pid").split("-")[1];
			// Registers for session and IO callbacks before any connect call, so login and reply
			// events reach receiveSessionState and receiveIOCtrlData.
			myCamera.registerIOSessionListener(this);
			camera.setCamera(myCamera);
		} catch (JSONException e) {
		}
		initWifiView();
		dic = Maps.newHashMap();
		// The hint text carries the placeholder "#AP_Name", replaced with the access point the
		// user must join.
		dic.put("text", Translator.translate(getResources().getString(R.string.xiaohei_ap_hint)).replace("#AP_Name", "IPCAM-" + id));
		dic.put("view", R.layout.textview_left_cell);
		datas.add(dic);

		resetListViewLayout();

	}

	private void initWifiView() {
		wifiView = LayoutInflater.from(this).inflate(R.layout.set_wifi, null);
		((TextView) wifiView.findViewById(R.id.ssid_label)).setText(LocaleStrings.translate("SSID"));
		((TextView) wifiView.findViewById(R.id.pwd_label)).setText(LocaleStrings.translate("Password"));
		((TextView) wifiView.findViewById(R.id.pwd_again_label)).setText(LocaleStrings.translate("Password Again"));
		ssidTextView = (EditText) wifiView.findViewById(R.id.ssid_value);
		// The SSID comes from the chosen list entry, so it is shown but not editable.
		ssidTextView.setEnabled(false);
		pwdTextView = (EditText) wifiView.findViewById(R.id.pwd_value);
		pwdTextView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwdTextView.requestFocus();
		pwdAgainTextView = (EditText) wifiView.findViewById(R.id.pwd_again_value);
		pwdAgainTextView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	@Override
	public View getView(int position) {
		if(datas == null){
			return null;
		}
		// Each row map gives its layout id under "view" and optionally "icon" and "text"; a row
		// with a cellText view but no text gets a 10dp minimum height instead.
		Map map = (Map) getItem(position);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = null;
		try {
			// Any exception here is swallowed, leaving view null or only partly filled.
			view = inflater.inflate((Integer) map.get("view"), null);
			try {
				ImageView imageView = (ImageView)view.findViewById(R.id.cellIcon);
				if (imageView != null) {
					if (map.get("icon")!=null) {
						int imageId = (Integer)map.get("icon");
						imageView.setImageDrawable(getResources().getDrawable(imageId));
					}else {
						view.findViewById(R.id.cellIcon).setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {

			}

			TextView textView = (TextView) view.findViewById(R.id.cellText);
			if (textView != null) {
				String text = (String)map.get("text");
				if (text != null) {
					textView.setText(text);
				}else { //没有text的时候留出10dp的空白
					((ViewGroup) view).setMinimumHeight(DensityUtil.dpToPx(IPCApActivity.this, 10));
				}
			}
		} catch (Exception e) {

		}
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String ssid = DensityUtil.getCurrentSsid(this);
		Log.i("IPCApActivity", "IPCAM-" + id);
		// Acts only when the phone has come back on the camera's access point; double quotes are
		// stripped because Android reports SSIDs quoted, e.g. "\"IPCAM-123456\"".
		if (ssid != null && ssid.replace("\"", "").equals("IPCAM-" + id)) {	// 如果已经连接上IPC
			// Reconnects only if the user already pressed next and the camera is not yet logged
			// in; the login then continues in receiveSessionState.
			if (isNeedToShowifiDialog && myCamera.getConnectState() != HiCamera.CAMERA_CONNECTION_STATE_LOGIN) {
				progressDialog = ProgressDialog.show(this, "",LocaleStrings.translate("Please wait"), true, true, new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
				myCamera.connect(); // 重连IPC
			}
		}
	}

	private void showWifiDialog( ArrayList<String> mWifiData){
		AlertDialog.Builder maDialog=new AlertDialog.Builder(this);
		maDialog.setTitle("Wifi Setting");
		// Items are copied into an array, so later changes to mWifiData do not alter an open
		// picker.
		String[] items = mWifiData.toArray(new String[mWifiData.size()]);
		maDialog.setItems(items,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the picker index, valid for both mWifiData and wifi_list.
				showWifiInputDialog(which); // 显示输入连接WIFI的密码的对话框
			}
		});
		maDialog.show();
	}

	@Override
	public void onNextPageEvent() {
		String ssid  =  DensityUtil.getCurrentSsid(this);
		// Three cases: on the camera access point and logged in shows the stored list at once; on
		// it but not logged in connects and defers the picker; anywhere else opens system Wi-Fi
		// settings and leaves the rest to onResume.
		if (ssid !=null && ssid.replace("\"", "").equals("IPCAM-" + id)){
			if (myCamera.getConnectState() != HiCamera.CAMERA_CONNECTION_STATE_LOGIN) {
				progressDialog = ProgressDialog.show(this, "",LocaleStrings.translate("Please wait"), true, true, new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
				myCamera.connect();
				// The picker appears only once the list reply arrives and finds this flag set.
				isNeedToShowifiDialog = true;
			}else {
				showWifiDialog(mWifiData);
			}
		}else {
			Intent mIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
			startActivity(mIntent);
			isNeedToShowifiDialog = true;
		}
	}

	@Override
	public void receiveSessionState(HiCamera camera, int resultCode) {
		Log.i("IPCApActivity", "ipc status:" + resultCode);
		// Only the login state is acted on; other result codes are just logged.
		if (camera == myCamera) {
			if (resultCode == HiCamera.CAMERA_CONNECTION_STATE_LOGIN) {
				String strSSID  =  DensityUtil.getCurrentSsid(this);
				// The SSID is rechecked because the phone may have left the access point between
				// connect and login; if so the progress dialog closes and the screen pops.
				if (strSSID !=null && strSSID.replace("\"", "").equals("IPCAM-" + id)) {
					// Empty payload; the reply arrives in receiveIOCtrlData as
					// HI_P2P_GET_WIFI_LIST.
					myCamera.sendIOCtrl(HiChipDefines.HI_P2P_GET_WIFI_LIST, new byte[0]); // 请求WIFI列表
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							popViewController(true);
						}
					});
				}
			}
		}
	}

	@Override
	public void receiveIOCtrlData(HiCamera camera, int type, byte[] data, int result) {
		if (camera!=myCamera) {
			return;
		}
		// Replies with a non-zero result are dropped without touching the lists or dialogs.
		if (result == 0) {
			if(type == HiChipDefines.HI_P2P_GET_WIFI_LIST){ // WIFI列表
				// Payload layout: a little-endian 4-byte count, then that many records of
				// listConstLen bytes each, starting at offset 4.
				int wifi_num = Packet.byteArrayToInt_Little(data, 0);
				int listConstLen = SWifiAp.getTotalSize();
				wifi_list.clear();
				mWifiData.clear();
				// 40 bytes is the smallest payload holding the count plus the 36 bytes read per
				// record (32 SSID, then mode, encryption, channel, signal).
				if (wifi_num > 0 && data.length >= 40) {
					for (int i = 0; i < wifi_num; i++) {
						byte[] cmdSSID = new byte[32];
						// Record i starts at i * listConstLen + 4; for i = 2 that is 2 *
						// listConstLen + 4. The loop stops at the first record whose 36 bytes
						// would pass the end, so a count larger than the payload yields only the
						// complete records.
						int position = i * listConstLen + 4;
						if (position < 0 || position + 36 > data.length) {
							break;
						}
						System.arraycopy(data, position, cmdSSID, 0, 32);
						byte mode = data[position +32];
						byte encType = data[position +33];
						byte channel = data[position +34];
						byte signal = data[position +35];
						// Both lists are appended in the same iteration, which keeps their indexes
						// aligned.
						mWifiData.add(Packet.getString(cmdSSID));
						SWifiAp wifiAp = new SWifiAp(cmdSSID, mode, encType, channel, signal);
						wifi_list.add(wifiAp);
					}
				}
				// Runs even when no records were parsed, so the progress dialog still closes and
				// the picker can show an empty list.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("IPCApActivity", "ipc wifi:"+mWifiData);
						if (progressDialog!=null) {
							progressDialog.dismiss();
						}
						if (isNeedToShowifiDialog) {
							isNeedToShowifiDialog = false;
							showWifiDialog(mWifiData);
						}
					}
				});
			}else if(type == HiChipDefines.HI_P2P_SET_WIFI_PARAM){ // 设置WIFI参数的回应
				Log.i("IPCApActivity", "success");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog!=null) {
							progressDialog.dismiss();
						}
						popViewController(true);
					}
				});
			}
		}
	}

	private void showWifiInputDialog(final int position) {
		ssidTextView.setText(mWifiData.get(position));
		// wifiView is reused across dialogs, and Android refuses to attach a view that still has a
		// parent, so it is detached from the previous dialog first.
		ViewGroup parent = (ViewGroup) wifiView.getParent();
		if (parent != null) {
			parent.removeView(wifiView);
		}
		// Password fields are cleared so each attempt starts empty.
		pwdTextView.setText("");
		pwdAgainTextView.setText("");
		final AlertDialog.Builder builder = new Builder(IPCApActivity.this);
		builder.setTitle(LocaleStrings.translate("Wifi Setting"));
		builder.setView(wifiView);
		builder.setNegativeButton(LocaleStrings.translate("Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setPositiveButton(LocaleStrings.translate("Confirm"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Checks run in order: empty SSID, mismatch, empty password; since mismatch is
				// tested first, the empty check only catches both fields empty. Each failure shows
				// a centered message and returns without sending.
				if ("".equals(ssidTextView.getText().toString())) {
					Builder tempBuilder = new Builder(IPCApActivity.this);
					tempBuilder.setMessage(LocaleStrings.translate("empty ssid is forbidden"));
					tempBuilder.setNegativeButton(LocaleStrings.translate("OK"), null);
					TextView tipTextView = (TextView) tempBuilder.show().findViewById(android.R.id.message);
					tipTextView.setGravity(Gravity.CENTER);
					return;
				}
				String pwd = pwdTextView.getText().toString();
				String pwdAgain = pwdAgainTextView.getText().toString();
				if (!pwd.equals(pwdAgain)) {
					Builder tempBuilder = new Builder(IPCApActivity.this);
					tempBuilder.setMessage(LocaleStrings.translate("The two passwords you entered did not match"));
					tempBuilder.setNegativeButton(LocaleStrings.translate("OK"), null);
					TextView tipTextView = (TextView) tempBuilder.show().findViewById(android.R.id.message);
					tipTextView.setGravity(Gravity.CENTER);
					return;
				}
				
				if ("".equals(pwd) || "".equals(pwdAgain)) {
					Builder tempBuilder = new Builder(IPCApActivity.this);
					tempBuilder.setMessage(LocaleStrings.translate("empty password is forbidden"));
					tempBuilder.setNegativeButton(LocaleStrings.translate("OK"), null);
					TextView tipTextView = (TextView) tempBuilder.show().findViewById(android.R.id.message);
					tipTextView.setGravity(Gravity.CENTER);
					return;
				}
				
				if (ssidTextView.getText().toString().length() > 0) {
					dialog.dismiss();
					toDoSetWifi(position, pwdAgainTextView.getText().toString());
				}
			}
		});

		Dialog d = builder.show();
		// Keeps an outside tap from dismissing the form.
		d.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops callbacks to this activity, then ends the camera session.
		myCamera.unregisterIOSessionListener(this);
		myCamera.disconnect();
	}

	private void toDoSetWifi(int position, String tempConnectedHotPwd) {
		progressDialog = ProgressDialog.show(this, "",LocaleStrings.translate("Please wait"), true, true, new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});

		// Builds the parameter block from the chosen entry's mode, encryption type and raw 32-byte
		// SSID plus the password bytes in the platform default charset, with the two leading zeros
		// passed as given; the reply is handled in receiveIOCtrlData.
		byte[] param = HI_P2P_S_WIFI_PARAM.parseContent(0, 0, wifi_list.get(position).Mode,wifi_list.get(position).EncType, wifi_list.get(position).strSSID,tempConnectedHotPwd.getBytes());
		myCamera.sendIOCtrl(HiChipDefines.HI_P2P_SET_WIFI_PARAM, param);
		
	}
}
