/*
 * Lists the security accessories stored on the current device in the cache, and lets the user edit
 * or delete one. resetData builds row maps from the cached "security_accessory" list and tags item
 * rows with their "index". modifyAccessory and deleteAccessory map a tapped position back to that
 * index and re-read the cached list. Editing packs the entry's fields into a Bundle for the edit
 * screen. Deleting clears the link on any camera that points at the accessory, removes and saves
 * the entry, sends a delete command, then rebuilds the rows and posts a refresh event.
 */
package dradazo.itaffy.me.dradazo.gui.accessory;

import de.greenrobot.event.EventBus;
import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class ListSecurityActivity extends ListAccessoryActivity {
	@Override
	public void resetData() {
		super.resetData();
		
		dbf.singleBut.setText(Translator.translate("Accessory Security"));

		DataCache dataCache = new DataCache(this);
		Map<String, Object> currentDevice = DeviceUtils.getCurrentDeviceMap(dataCache);
		ArrayList<Map<String, Object>> securityAccessoryList = (ArrayList<Map<String, Object>>) currentDevice.get("security_accessory");

		// Rows follow the same scheme as the remote list: a header, then a line, then each item
		// followed by a margin line, except the last item, which gets a full line, then a footer.
		// One accessory gives header, line, item 0, line and footer, five rows.
		if(securityAccessoryList!=null && securityAccessoryList.size()>0) {
			Map<String, Object> line = Maps.newHashMap();
			line.put("view", R.layout.under_line);
			Map<String, Object> lineMargin = Maps.newHashMap();
			lineMargin.put("view", R.layout.left_margin_under_line);
			Map<String, Object> headerAndFoot = Maps.newHashMap();
			headerAndFoot.put("view", R.layout.textview_cell);
			datas .add(headerAndFoot);
			datas .add(line);
			
			int count = securityAccessoryList.size();
			for(int i=0; i<count; i++) {
				Map<String, Object> securityAccessory = securityAccessoryList.get(i);
				Map<String, Object> item = Maps.newHashMap();
				item.put("text", securityAccessory.get("accessory_name"));
				item.put("view", R.layout.arrow_cell);
				item.put("index", i);
				datas .add(item);
				if(i==count-1) {
					datas .add(line);
				}else {
					datas .add(lineMargin);
				}
			}
			
			datas .add(headerAndFoot);
		}else {
			Map<String, Object> headerAndFoot = Maps.newHashMap();
			headerAndFoot.put("text", Translator.translate("No Data"));
			headerAndFoot.put("view", R.layout.textview_center_cell);
			datas .add(headerAndFoot);
		}
		
		resetListViewLayout();
	}
	
    @Override
    public void modifyAccessory(int position) {
		if (datas == null) {
			return;
		}
		
		Map<String, Object> map = datas.get(position);
		// Only item rows carry an index, so taps on separator, header or footer rows return here.
		if(map.get("index")==null) {
			return;
		}
		int index = (Integer) map.get("index");
		DataCache dataCache = new DataCache(this);
		Map<String, Object> currentDevice = DeviceUtils.getCurrentDeviceMap(dataCache);
		ArrayList<Map<String, Object>> securityAccessoryList = (ArrayList<Map<String, Object>>) currentDevice.get("security_accessory");
		Map<String, Object> securityAccessory = securityAccessoryList.get(index);

		String din_id = (String) securityAccessory.get("accessory_din_id");
		// The device type name comes from the two characters at positions 1 and 2 of the din id,
		// so the id needs at least three characters.
		String s_type = DeviceUtils.getDeviceTypeName(din_id.substring(1, 3));
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("new_accessory", false);
		bundle.putString("accessory_id", (String) securityAccessory.get("accessory_id"));
		bundle.putString("accessory_din_id", (String) securityAccessory.get("accessory_din_id"));
		bundle.putString("accessory_name", (String) securityAccessory.get("accessory_name"));
		bundle.putInt("accessory_type", Constants.AccessoryType.SECURITY.ordinal());
		// The mode index may be stored as a String or as a number. A non-String value makes the
		// cast throw, and the catch formats it with the pattern "0" into a whole-number string, so
		// 3.0 becomes "3".
		try {
			bundle.putString("accessory_mode_index", (String) securityAccessory.get("accessory_mode_index"));
		} catch (Exception e) {
			DecimalFormat df = new DecimalFormat("0");
			int value = Integer.parseInt(df.format(securityAccessory.get("accessory_mode_index")));
			bundle.putString("accessory_mode_index", value + "");
		}
		// accessory_delay is optional and only forwarded when present. accessory_remind is unboxed
		// unconditionally, so it must be present as a Boolean, and it is sent under the key
		// accessory_on.
		if (securityAccessory.containsKey("accessory_delay")) {
			bundle.putBoolean("accessory_delay", (Boolean) securityAccessory.get("accessory_delay"));
		}
		bundle.putBoolean("accessory_on", (Boolean) securityAccessory.get("accessory_remind"));
		bundle.putInt("index", index);
		bundle.putString("accessory_s_type", s_type);
		
		pushViewController(EditAccessoryActivity.class, bundle, true);
	}
    
    @Override
    public void deleteAccessory(int position) {
		if (datas == null) {
			return;
		}
		
		Map<String, Object> map = datas.get(position);
		if(map.get("index")==null) {
			return;
		}
		int index = (Integer) map.get("index");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Translator.translate("Send commands"));
		builder.setNegativeButton(Translator.translate("No"), null);
		builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataCache dataCache = new DataCache(ListSecurityActivity.this);
				Map<String, Object> currentDevice = DeviceUtils.getCurrentDeviceMap(dataCache);
				ArrayList<Map<String, Object>> securityAccessoryList = (ArrayList<Map<String, Object>>) currentDevice.get("security_accessory");
				Map<String, Object> securityAccessory = securityAccessoryList.get(index);
				String din_id = (String) securityAccessory.get("accessory_din_id");
				// Characters 1 through 10 of the din id form the id sent in the delete command.
				String security_din_id = din_id.substring(1, 11);

				// 找出所有和该安防主机相关联的IPC，置空其保存的din_id
				try {
					// Camera links are matched against the full din id, not against the
					// 10-character slice. A missing camera list fails inside this try and is only
					// logged, so the deletion still proceeds.
					ArrayList<Map<String, Object>> ipcAccessoryList = (ArrayList<Map<String, Object>>) currentDevice.get("camera_accessory");
					for (int i = 0; i < ipcAccessoryList.size(); i++) {
						Map<String, Object> ipcAccessory = ipcAccessoryList.get(i);
						Object ipcLinkDinId = ipcAccessory.get("accessory_link_din_id");
						if (din_id.equals(ipcLinkDinId)) {
							ipcAccessory.put("accessory_link_din_id", "");
							ipcAccessoryList.set(i, ipcAccessory);
						}
					}
					currentDevice.put("camera_accessory", ipcAccessoryList);
				} catch (Exception e) {
					Log.i("123", "ipcAccessoryList is null.");
				}

				// Removal and save happen before the command is sent, so the cache loses both the
				// accessory and the camera links regardless of the command's result.
				securityAccessoryList.remove(index);
				currentDevice.put("security_accessory", securityAccessoryList);

				DeviceUtils.saveDevice(dataCache, currentDevice);
				
				// 删除安防主机
				String str = "AINFO=2,0," + security_din_id;
				new CommandSender().setContext(ListSecurityActivity.this).setCommand(str).setShowResult(true).setTitle(Translator.translate("CMD Delete Security Accessory")).send();
				
				// Rebuilding the rows after the save renumbers every index to match the shortened
				// list, so later taps resolve to the right entries.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						resetData();
					}
				});
				EventBus.getDefault().post(new Event("EVENT_REFRESH_MANAGE_FRAGMENT", null));
			}
		});

		// The message view is looked up from the displayed dialog, so centring it has to follow
		// show().
		Dialog alertDialog = builder.show();
		TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}
}
