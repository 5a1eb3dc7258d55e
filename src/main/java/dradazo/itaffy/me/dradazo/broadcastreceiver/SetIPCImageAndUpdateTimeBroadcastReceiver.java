/*
 * Stores a camera accessory's image path and update time from a broadcast, then tells listeners to
 * redraw the list layout. It reads the "mDataMap" extra and loads the current device map from
 * DataCache. It then writes both values into each "camera_accessory" entry whose "accessory_id"
 * equals the extra's "id", saves the device, and posts a resetListLayoutEvent on the default
 * EventBus.
 */
package dradazo.itaffy.me.dradazo.broadcastreceiver;

import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

import de.greenrobot.event.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SetIPCImageAndUpdateTimeBroadcastReceiver extends BroadcastReceiver {

	HashMap<String,Object> dataMap;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		dataMap = (HashMap<String, Object>) intent.getSerializableExtra("mDataMap");
		
		DataCache dataCache = new DataCache(context);
		
		Map<String, Object> map = DeviceUtils.getCurrentDeviceMap(dataCache);

        ArrayList<Map<String, Object>> cameraList = (ArrayList<Map<String, Object>>) map.get("camera_accessory");

        for (int i = 0; i < cameraList.size(); i++) {
            Map<String, Object> m = cameraList.get(i);
            // Every matching entry is updated, not only the first. If nothing matches, the map is
            // still saved and the event still posted.
            if (dataMap.get("id").equals(m.get("accessory_id"))) {
                m.put(Constants.ipcImageKey, dataMap.get("ipcImagePath"));
                m.put(Constants.ipcUpdateTimeKey, dataMap.get("upDateTime"));
                cameraList.set(i, m);
            }
        }
        map.put("camera_accessory", cameraList);
        DeviceUtils.saveDevice(dataCache, map);
        Event event = new Event(Constants.resetListLayoutEvent, context);
        EventBus.getDefault().post(event);
        
	}

}
