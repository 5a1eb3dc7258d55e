/*
 * Lists the remote-control accessories stored on the current device in the cache, and lets the
 * user edit or delete one. resetData turns the cached "remote_accessory" list into row maps in the
 * inherited datas list. Item rows carry an "index" into that cached list, which modifyAccessory
 * and deleteAccessory read back from the tapped row position. Deleting asks for confirmation,
 * removes the entry from the cache and saves it, sends a delete command, then rebuilds the rows
 * and posts a refresh event.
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
import android.view.Gravity;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Map;

public class ListRemoteActivity extends ListAccessoryActivity {
	@Override
	public void resetData() {
		super.resetData();
		
		dbf.singleBut.setText(Translator.translate("RC/Keypad"));

		DataCache dataCache = new DataCache(this);
		Map<String, Object> currentDevice = DeviceUtils.getCurrentDeviceMap(dataCache);
		ArrayList<Map<String, Object>> remoteAccessoryList = (ArrayList<Map<String, Object>>) currentDevice.get("remote_accessory");

		// Rows are plain maps keyed by "view" (a layout id), plus optional "text" and "index", and
		// only item rows get an "index". For two remotes the rows are header, line, item 0, margin
		// line, item 1, line and footer, seven in all. The line and header maps are reused by
		// reference.
		if(remoteAccessoryList!=null && remoteAccessoryList.size()>0) {
			Map<String, Object> line = Maps.newHashMap();
			line.put("view", R.layout.under_line);
			Map<String, Object> lineMargin = Maps.newHashMap();
			lineMargin.put("view", R.layout.left_margin_under_line);
			Map<String, Object> headerAndFoot = Maps.newHashMap();
			headerAndFoot.put("view", R.layout.textview_cell);
			datas .add(headerAndFoot);
			datas .add(line);
			
			int count = remoteAccessoryList.size();
			for(int i=0; i<count; i++) {
				Map<String, Object> remoteAccessory = remoteAccessoryList.get(i);
				Map<String, Object> item = Maps.newHashMap();
				item.put("text", remoteAccessory.get("accessory_name"));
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
		// Header, footer and separator rows have no "index", so taps on them are ignored.
		if(map.get("index")==null) {
			return;
		}
		int index = (Integer) map.get("index");
		DataCache dataCache = new DataCache(this);
		Map<String, Object> currentDevice = DeviceUtils.getCurrentDeviceMap(dataCache);
		ArrayList<Map<String, Object>> remoteAccessoryList = (ArrayList<Map<String, Object>>) currentDevice.get("remote_accessory");
		// The index is resolved against a fresh read of the cache, so it relies on the list not
		// having changed since resetData built the rows.
		Map<String, Object> remoteAccessory = remoteAccessoryList.get(index);
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("new_accessory", false);
		bundle.putString("accessory_id", (String) remoteAccessory.get("accessory_id"));
		bundle.putString("accessory_din_id", (String) remoteAccessory.get("accessory_din_id"));
		bundle.putString("accessory_name", (String) remoteAccessory.get("accessory_name"));
		// The type is passed as the enum ordinal, so the edit screen must decode it with the same
		// ordering.
		bundle.putInt("accessory_type", Constants.AccessoryType.REMOTE.ordinal());
		bundle.putInt("index", index);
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
				DataCache dataCache = new DataCache(ListRemoteActivity.this);
				Map<String, Object> currentDevice = DeviceUtils.getCurrentDeviceMap(dataCache);
				ArrayList<Map<String, Object>> remoteAccessoryList = (ArrayList<Map<String, Object>>) currentDevice.get("remote_accessory");
				Map<String, Object> remoteAccessory = remoteAccessoryList.get(index);
				String din_id = (String) remoteAccessory.get("accessory_din_id");
				// This takes characters 1 through 10 of the stored id, skipping the first. An id
				// shorter than 11 characters makes substring throw before anything is removed.
				String remote_din_id = din_id.substring(1, 11);
				
				// The entry is removed and the device saved before the command is sent, so the
				// cache drops the remote regardless of the command's result.
				remoteAccessoryList.remove(index);
				currentDevice.put("remote_accessory", remoteAccessoryList);
				
				DeviceUtils.saveDevice(dataCache, currentDevice);
				
				// delete remote
				String str = "AINFO=2,1," + remote_din_id;
				new CommandSender().setContext(ListRemoteActivity.this).setCommand(str).setShowResult(true).setTitle(Translator.translate("CMD Delete Remote Control")).send();
				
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
