/*
 * Shows the IP cameras stored under "camera_accessory" in the cached current-device map as a
 * scrolling list and routes taps to the camera viewer. resetData flattens the camera list into the
 * inherited `datas` list of row maps, and resetListViewLayout then inflates every row through
 * getView into contentView. Each row map names its layout under "view". Camera rows also carry an
 * "index" back into the camera list, which watchVedio, modifyAccessory and deleteAccessory use to
 * find the accessory. Rows without "index" (spacers and separator lines) are ignored by those
 * three methods. The list is rebuilt on every resume and on the reset-layout event.
 */
package dradazo.itaffy.me.dradazo.gui.accessory;

import de.greenrobot.event.EventBus;
import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.keyparser.DeviceKeyParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import language.core.base.LanguageConstants;
import zaltano.gui.IPCMainActivity;

public class ListIPCActivity extends ListAccessoryActivity {
	/**
	 * Set on each watchVedio call from the accessory's supplier field, or to the fallback value
	 * when that field is absent.
	 */
	String ipcSupplier;
	@Override
	public void resetData() {
		// The parent's reset runs first; the rows below are then appended to `datas` in display
		// order.
		super.resetData();
		
		dbf.singleBut.setText(Translator.translate("IP Camera"));

		DataCache dataCache = new DataCache(this);
		Map<String, Object> currentDevice = DeviceUtils.getCurrentDeviceMap(dataCache);
		// Read fresh from the cache on every rebuild, so the list reflects the latest saved edits
		// and deletions; it is null when the device map has no cameras.
		ArrayList<Map<String, Object>> ipcAccessoryList = (ArrayList<Map<String, Object>>) currentDevice.get("camera_accessory");

		// With two cameras the rows are: header spacer, line, camera 0, indented line, camera 1,
		// line, footer spacer. That is 7 rows, with camera rows at positions 2 and 4 holding index
		// 0 and 1.
		if(ipcAccessoryList!=null && ipcAccessoryList.size()>0) {
			Map<String, Object> line = Maps.newHashMap();
			line.put("view", R.layout.under_line);
			Map<String, Object> lineMargin = Maps.newHashMap();
			lineMargin.put("view", R.layout.left_margin_under_line);
			Map<String, Object> headerAndFoot = Maps.newHashMap();
			// This map has no "text", so getView gives it a 10dp minimum height if its layout has
			// a cellText view, making it a blank spacer.
			headerAndFoot.put("view", R.layout.textview_cell);
			datas .add(headerAndFoot);
			datas .add(line);
			
			int count = ipcAccessoryList.size();
			for(int i=0; i<count; i++) {
				Map<String, Object> ipcAccessory = ipcAccessoryList.get(i);
				Map<String, Object> item = Maps.newHashMap();
				item.put("text", ipcAccessory.get("accessory_name"));
				try {
					item.put(Constants.imageKey, ipcAccessory.get(Constants.ipcImageKey));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// A missing time shows only the translated label; otherwise the label is
					// joined to the stored value with ":".
					if(ipcAccessory.get(Constants.ipcUpdateTimeKey)==null) {
						item.put(Constants.updateTimeKey, Translator.translate("LastOpen"));
					}else {
						item.put(Constants.updateTimeKey, Translator.translate("LastOpen")+":"+ipcAccessory.get(Constants.ipcUpdateTimeKey));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				item.put("view", R.layout.ipc_cell);
				// Position in the cached camera list, not in `datas`; the later lookups rely on
				// the cache list keeping this order.
				item.put("index", i);
				datas .add(item);
				// The last camera is followed by a full-width line, and every other camera by an
				// indented one.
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
	public void resetListViewLayout() {
		// Every row view is discarded and re-inflated; no views are recycled.
		contentView.removeAllViews();
		int count = getCount();
		for(int i=0;i<count;i++){
			View vv=getView(i);
			// A final copy of the loop counter, captured by the listeners below so each row
			// reports its own position.
			final int idx=i;
			vv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is passed as both position and id with no parent; onItemClick
					// uses only the position.
					onItemClick(null, v, idx, idx);
				}
			});
			vv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					onItemLongClick(idx);
					// Returning true consumes the long press, so a normal click is not also
					// delivered.
					return true;
				}
			});

			try {
				// Only layouts that contain the ipc_detail button get a detail handler; failures
				// here are ignored so the row is still added.
				ImageButton detail = (ImageButton) vv.findViewById(R.id.ipc_detail);
				if (detail != null) {
					final int detailIndex = i;
					detail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showAlert(detailIndex);
						}
					});
				}
			}catch(Exception ex){
			}
			contentView.addView(vv);
		}
	}

	@Override
	public View getView(int position) {
		if (datas == null) {
			return null;
		}
		
		//获取控件
		View view = null;
		Map<String, Object> map = (Map<String, Object>) getItem(position);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		try {
			// The "view" entry is the layout resource id each row map must carry.
			int layoutId = (Integer) map.get("view");
			view = inflater.inflate(layoutId, null);
			
			TextView textView = (TextView) view.findViewById(R.id.cellText);
			if(textView!=null) {
				String text = (String) map.get("text");
				// Rows without text keep an empty label but get at least 10dp of height.
				if(text!=null) {
					textView.setText(text);
				}else {
					((ViewGroup)view).setMinimumHeight(DensityUtil.dpToPx(this, 10));
				}
			}
			
			ImageView imgView = (ImageView) view.findViewById(R.id.ipcImage);
			if(imgView!=null) {
				String path = (String) map.get(Constants.imageKey);
				// When decoding yields no bitmap, for example because the image path is missing,
				// the bundled default camera drawable is shown instead.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if(bitmap != null){
					imgView.setImageBitmap(bitmap);
				}else {
					Drawable drawable = this.getResources().getDrawable(R.drawable.ipc_default);
					imgView.setImageDrawable(drawable);
				}
			}
			
			TextView contextView = (TextView) view.findViewById(R.id.cellContext);
			if(contextView!=null) {
				String contextText = (String) map.get(Constants.updateTimeKey);
				if(contextText!=null) {
					contextView.setText(contextText);
				}else {
					// Fallback for rows that have a context view but no stored update time.
					contextView.setText(Translator.translate("Last Opened:Never"));
				}
			}
			
		} catch (Exception e) {
		}
		
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
		watchVedio(position);
	}
	
    @Override
    public void modifyAccessory(int position) {
		if (datas == null) {
			return;
		}
		
		// Maps the row position to the accessory's list index; rows without "index" are separators
		// and are ignored.
		Map<String, Object> map = datas.get(position);
		if(map.get("index")==null) {
			return;
		}
		int index = (Integer) map.get("index");
		DataCache dataCache = new DataCache(this);
		Map<String, Object> currentDevice = DeviceUtils.getCurrentDeviceMap(dataCache);
		ArrayList<Map<String, Object>> ipcAccessoryList = (ArrayList<Map<String, Object>>) currentDevice.get("camera_accessory");
		Map<String, Object> ipcAccessory = ipcAccessoryList.get(index);
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("new_accessory", false);
		bundle.putInt("index", index);
		// Copies each accessory field into the bundle by its runtime class name; values of other
		// types are left out.
		for(String key : ipcAccessory.keySet()) {
			String type = ipcAccessory.get(key).getClass().toString();
			switch (type) {
			case "class java.lang.Boolean":
				bundle.putBoolean(key, (Boolean) ipcAccessory.get(key));
				break;
			case "class java.lang.Integer":
				bundle.putInt(key, (Integer) ipcAccessory.get(key));
				break;
			case "class java.lang.String":
				bundle.putString(key, (String) ipcAccessory.get(key));
				break;
			case "class java.lang.Double":
				// The wifi flag may arrive as a number such as 1.0; the "0" pattern formats it as
				// "1", so it becomes true, while 0.0 gives false. Other doubles are passed through
				// unchanged.
				if ("accessory_wifi".equals(key)) {
					DecimalFormat df = new DecimalFormat("0");
					int wifi = Integer.parseInt(df.format(ipcAccessory.get("accessory_wifi")));
					if (wifi == 1) {
						bundle.putBoolean("accessory_wifi", true);
					}else{
						bundle.putBoolean("accessory_wifi", false);
					}
				} else {
					bundle.putDouble(key, (Double) ipcAccessory.get(key));
				}
				break;
			}
		}
		// The editor receives new_accessory=false and the list index, so it edits this entry
		// rather than creating one.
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
		String password=DensityUtil.getDevicePwd(this);
		// A password that is not 4 characters long asks for confirmation and also sends a delete
		// command to the device. A 4-character password removes the camera from the local cache
		// only, without a command.
		if(password.length()!=4) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Translator.translate("Send commands"));
			builder.setNegativeButton(Translator.translate("No"), null);
			builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DataCache dataCache = new DataCache(ListIPCActivity.this);
					Map<String, Object> currentDevice = DeviceUtils.getCurrentDeviceMap(dataCache);
					ArrayList<Map<String, Object>> ipcAccessoryList = (ArrayList<Map<String, Object>>) currentDevice.get("camera_accessory");
					Map<String, Object> ipcAccessory = ipcAccessoryList.get(index);
					String din_id = (String) ipcAccessory.get("accessory_din_id");
					// Takes the 10 characters at offsets 1 to 10 of the id, skipping the first;
					// the id must be at least 11 characters long or substring throws.
					String ipc_din_id = din_id.substring(1, 11);

					// `index` is an int, so this removes by position rather than by matching an
					// object.
					ipcAccessoryList.remove(index);
					currentDevice.put("camera_accessory", ipcAccessoryList);

					// The camera is saved as removed before the command is sent, so the local list
					// changes whatever the command result.
					DeviceUtils.saveDevice(dataCache, currentDevice);

					// delete ipc
					String str = "AINFO=2,2," + ipc_din_id;
					new CommandSender().setContext(ListIPCActivity.this).setCommand(str).setShowResult(true).setTitle(Translator.translate("CMD Delete IPC")).send();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Rebuilds the list from the just-saved cache; the event below tells
							// any listener for that tag to refresh as well.
							resetData();
						}
					});
					EventBus.getDefault().post(new Event("EVENT_REFRESH_MANAGE_FRAGMENT", null));
				}
			});

			Dialog alertDialog = builder.show();
			// The message view exists only after show(), so centering it has to come after the
			// dialog is displayed.
			TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			// Returns here so the local-only branch below does not also run.
			return;
		}else {
			DataCache dataCache = new DataCache(this);
			Map<String, Object> currentDevice = DeviceUtils.getCurrentDeviceMap(dataCache);
			ArrayList<Map<String, Object>> ipcAccessoryList = (ArrayList<Map<String, Object>>) currentDevice.get("camera_accessory");
			Map<String, Object> ipcAccessory = ipcAccessoryList.get(index);
			String din_id = (String) ipcAccessory.get("accessory_din_id");
			String ipc_din_id = din_id.substring(1, 11);
			
			ipcAccessoryList.remove(index);
			currentDevice.put("camera_accessory", ipcAccessoryList);
			
			DeviceUtils.saveDevice(dataCache, currentDevice);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					resetData();
				}
			});
			EventBus.getDefault().post(new Event("EVENT_REFRESH_MANAGE_FRAGMENT", null));
		}
	}
    
    public void watchVedio(int position) {
    	if (datas == null) {
    		return;
    	}
    	
    	Map<String, Object> map = datas.get(position);
    	if(map.get("index")==null) {
    		return;
    	}
    	int index = (Integer) map.get("index");
    	DataCache dataCache = new DataCache(this);
    	Map<String, Object> currentDevice = DeviceUtils.getCurrentDeviceMap(dataCache);
    	ArrayList<Map<String, Object>> ipcAccessoryList = (ArrayList<Map<String, Object>>) currentDevice.get("camera_accessory");
    	Map<String, Object> ipcAccessory = ipcAccessoryList.get(index);

		ipcSupplier = (String) ipcAccessory.get("accessory_ipc_supplier");
		if (ipcSupplier == null) {
			ipcSupplier = "tst";
		}

    	String accessory_key = (String) ipcAccessory.get("accessory_key");
		// Nothing happens when the key cannot be decoded. A decoded "abc:123" gives devID "abc"
		// and pwd "123"; "abc" alone gives an empty pwd.
		String strKey = DeviceKeyParser.decode(accessory_key);

		if (strKey != null) {
			HashMap<String, Object> mDataMap = new HashMap<String, Object>();
			try {
				String[] strings = strKey.split(":");
				Log.i("123","devID = "+strings[0]);
				Bundle bundle = new Bundle();
				bundle.putString("devID", strings[0]);
				if (strings.length > 1) {
					bundle.putString("pwd", strings[1]);
				}else {
					bundle.putString("pwd", "");
				}
				bundle.putString("name", (String) ipcAccessory.get("accessory_name"));
				try {
					// The wifi flag may be a Boolean or a number. A failed cast falls through to
					// the numeric parse, where 1 means true and anything else means false.
					bundle.putBoolean("wifi", (Boolean) ipcAccessory.get("accessory_wifi"));
				} catch (Exception e) {
					DecimalFormat df = new DecimalFormat("0");
					int wifi = Integer.parseInt(df.format(ipcAccessory.get("accessory_wifi")));
					if (wifi == 1) {
						bundle.putBoolean("wifi", true);
					}else {
						bundle.putBoolean("wifi", false);
					}
				}
				// mDataMap carries the same settings for the viewer, with wifi as 1 or 0.
				mDataMap.put("key", accessory_key);
				mDataMap.put("id", (String) ipcAccessory.get("accessory_id"));
				if ((Boolean) bundle.get("wifi")) {
					mDataMap.put("wifi", 1);
				}else {
					mDataMap.put("wifi", 0);
				}
				mDataMap.put("ipc", ipcAccessory.get("accessory_ipc_supplier"));

				try {
					DecimalFormat df = new DecimalFormat("0");
					// A missing or unparsable value makes format or parseInt throw. Movement,
					// monitor and talk then default to 1, and wave below defaults to 0.
					int value = Integer.parseInt(df.format(ipcAccessory.get("accessory_ipc_move")));
					bundle.putInt("accessory_ipc_move", value);
					mDataMap.put("move", value);
				} catch (Exception e) {
					bundle.putInt("accessory_ipc_move", 1);
					mDataMap.put("move", 1);
				}
				try {
					DecimalFormat df = new DecimalFormat("0");
					int value = Integer.parseInt(df.format(ipcAccessory.get("accessory_ipc_monitor")));
					bundle.putInt("accessory_ipc_monitor", value);
					mDataMap.put("monitor", value);
				} catch (Exception e) {
					bundle.putInt("accessory_ipc_monitor", 1);
					mDataMap.put("monitor", 1);
				}
				try {
					DecimalFormat df = new DecimalFormat("0");
					int value = Integer.parseInt(df.format(ipcAccessory.get("accessory_ipc_talk")));
					bundle.putInt("accessory_ipc_talk", value);
					mDataMap.put("talk", value);
				} catch (Exception e) {
					bundle.putInt("accessory_ipc_talk", 1);
					mDataMap.put("talk", 1);
				}
				try {
					DecimalFormat df = new DecimalFormat("0");
					int value = Integer.parseInt(df.format(ipcAccessory.get("accessory_ipc_wave")));
					bundle.putInt("accessory_ipc_wave", value);
					mDataMap.put("wave", value);
				} catch (Exception e) {
					bundle.putInt("accessory_ipc_wave", 0);
					mDataMap.put("wave", 0);
				}
				//传入数据
				bundle.putSerializable("mDataMap", mDataMap);
				//传入语言
				Gson serializer = new Gson();
				// Both language tables are passed as JSON strings for the viewer to deserialize.
				String langStr = serializer.toJson(LanguageConstants.LANG_STR);//当前语言
				String defaultLangStr = serializer.toJson(LanguageConstants.DEFAULT_LANG_STR);//默认语言
				bundle.putString("langStr", langStr);
				bundle.putString("defaultLangStr", defaultLangStr);
				//传入用户密码
				String userPwd = DensityUtil.getDevicePwd(this);
				bundle.putString("userPwd", userPwd);
				//传入用户手机号
				String userPhone = DensityUtil.getSystemNumber(this);
				bundle.putString("userPhone", userPhone);
				pushViewController(IPCMainActivity.class, bundle, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    @Override
    public void onEvent(Event event) {
		super.onEvent(event);
		// The reset-layout event rebuilds the rows from the cache after the parent has handled the
		// event.
		if(event.tag.equals(Constants.resetListLayoutEvent)) {
			resetData();
		}
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Rebuilding on every resume shows edits and deletions made in screens opened from this
    	// list.
    	resetData();
    }
}
