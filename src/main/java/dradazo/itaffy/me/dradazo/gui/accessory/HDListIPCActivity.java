/*
 * Builds a list screen of the current device's HD cameras from the cached device map, and lets the
 * user open, edit or delete one. resetData turns the "hd_camera_accessory" array into row maps in
 * the inherited datas list. Each camera row keeps its position in that array under "index".
 * resetListViewLayout then inflates every row through getView and wires its click, long-press and
 * detail-button listeners. modifyAccessory, deleteAccessory and watchVedio each reread the device
 * map and use a row's "index" to find its camera, so datas must be rebuilt whenever the stored
 * array changes; resetData does this on resume, after a deletion and on the reset-list event.
 */
package dradazo.itaffy.me.dradazo.gui.accessory;

import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.Crypto;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.JsonUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import de.greenrobot.event.EventBus;
import language.core.base.LanguageConstants;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import zaltano.gui.HDIPCMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HDListIPCActivity extends ListAccessoryActivity{

    String ipcSupplier;
    @Override
    public void resetData(){
        super.resetData();

        dbf.singleBut.setText(Translator.translate(getResources().getString(R.string.title_activity_xiaohei)));
        DataCache dataCache = new DataCache(HDListIPCActivity.this);
        Map<String, Object> deviceDic = DeviceUtils.getCurrentDeviceMap(dataCache);
        // A missing key gives null here, which falls through to the single "No Data" row below.
        ArrayList<Map<String, Object>> accessoryAry = (ArrayList<Map<String, Object>>) deviceDic.get("hd_camera_accessory");

        if( accessoryAry != null && accessoryAry.size() > 0){
            // These two separator maps are reused for every separator row, so they carry only a
            // layout and no per-row data.
            Map<String,Object> underlineMap = Maps.newHashMap();
            underlineMap.put("view",R.layout.under_line);

            Map<String,Object> leftMarginUnderlineMap = Maps.newHashMap();
            leftMarginUnderlineMap.put("view",R.layout.left_margin_under_line);

            // 头部
            Map<String, Object> valueCellHead = Maps.newHashMap();
            // The head map has no "text", so getView gives it a 10dp minimum height and it acts as
            // a spacer; the same map is added again after the last camera.
            valueCellHead.put("view", R.layout.textview_cell);
            datas.add(valueCellHead);

            datas.add(underlineMap);

            int count = accessoryAry.size();
            // With three cameras datas becomes spacer, underline, cam0, left-margin line, cam1,
            // left-margin line, cam2, underline, spacer: nine rows, with the cameras at list
            // positions 2, 4 and 6 holding index 0, 1 and 2.
            for(int i=0; i<count; i++){
                Map<String, Object> map = accessoryAry.get(i);
                Map<String, Object> valueCell = Maps.newHashMap();
                valueCell.put("text", map.get("accessory_name"));
                try{
                    valueCell.put(Constants.imageKey, map.get(Constants.ipcImageKey));
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                //更新时间
                try{
                    // A camera with no stored update time shows just the translated "LastOpen";
                    // otherwise the time is appended after a colon.
                    if(map.get(Constants.ipcUpdateTimeKey)==null){
                        valueCell.put(Constants.updateTimeKey, Translator.translate("LastOpen"));
                    }
                    else{
                        valueCell.put(Constants.updateTimeKey, Translator.translate("LastOpen")+":"+map.get(Constants.ipcUpdateTimeKey));
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }


                valueCell.put("view", R.layout.ipc_cell);
                // This is the position in the stored accessory array, not in datas; the handlers
                // below need it to map a tapped row back to its camera.
                valueCell.put("index", i);
                datas.add(valueCell);
                // Only the last camera gets a full-width underline, and the ones before it get the
                // left-margin line.
                if (i == accessoryAry.size() - 1) {
                    datas.add(underlineMap);
                } else {
                    datas.add(leftMarginUnderlineMap);
                }
            }
            datas.add(valueCellHead);
        }
        else{
            // An empty or missing array yields one centered "No Data" row with no "index", so
            // every row handler ignores taps on it.
            Map<String, Object> valueCell = Maps.newHashMap();
            valueCell.put("text", Translator.translate("No Data"));
            valueCell.put("view",R.layout.textview_center_cell);
            datas.add(valueCell);
        }

        resetListViewLayout();
    }
    @Override
    public void resetListViewLayout() {
        // Old rows are removed first so a rebuild does not append a second copy of the list.
        contentView.removeAllViews();
        int allNum = getCount();
        for(int i=0; i< allNum; i++){
            final View itemView = this.getView(i);
            final int idx = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list position is passed as both position and id, with no AdapterView,
                    // because rows sit in a plain container rather than an adapter-backed list.
                    onItemClick(null, v, idx, idx);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(idx);
                    // Returning true consumes the long press so the normal click does not also
                    // fire.
                    return true;
                }
            });

            try{
                // Rows whose layout has no R.id.ipc_detail get null here and are left without a
                // detail listener.
                ImageButton ipcDetailBtn = (ImageButton)itemView.findViewById(R.id.ipc_detail);

                if(ipcDetailBtn != null){
                    final int pos = i;
                    ipcDetailBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAlert(pos);

                        }
                    });
                }
            }catch (Exception ex)
            {

            }
            contentView.addView(itemView);
        }
    }

    @Override
    public View getView(int position) {
        if(datas == null){
            return null;
        }
        final Map <String, Object>data = (Map<String, Object>) getItem(position);

        View view = null;
        final LayoutInflater inflater = LayoutInflater.from(this);
        try{
            // Any exception while inflating or binding is swallowed, so the method returns the
            // view built so far, or null if inflation itself failed.
            int viewKey = (Integer)data.get("view");
            view = inflater.inflate(viewKey,null);
            TextView cellText = (TextView)view.findViewById(R.id.cellText);
            if(cellText !=  null){
                String key = (String)data.get("text");
                // Rows without text, such as the spacer rows, are given a 10dp minimum height
                // instead.
                if(key!=null){
                    cellText.setText(key);
                }
                else{
                    ((ViewGroup) view).setMinimumHeight(DensityUtil.dpToPx(this, 10.0F));
                }
            }
            //image
            final ImageView imageView = (ImageView)view.findViewById(R.id.ipcImage);
            if(imageView!=null){
                // When the stored image path cannot be decoded into a bitmap, decodeFile returns
                // null and the default camera drawable is shown.
                Bitmap bitmap = BitmapFactory.decodeFile((String)data.get(Constants.imageKey));
                if(bitmap!=null){
                    imageView.setImageBitmap(bitmap);
                }
                else{
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ipc_default));
                }

            }

            //text
            TextView contextView = (TextView)view.findViewById(R.id.cellContext);
            if(contextView!=null){
                // Rows with no update-time text show "Last Opened:Never".
                String context = (String)data.get(Constants.updateTimeKey);
                if(context!=null){
                    contextView.setText(context);
                }
                else{
                    contextView.setText(Translator.translate("Last Opened:Never"));
                }
            }
        }catch (Exception ex){

        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The list position is passed on, and watchVedio translates it into the camera's array
        // index.
        watchVedio(i);
    }

    @Override
    public void modifyAccessory(int idx) {
        if(datas == null){
            return;
        }
        // idx is a position in datas, and separator, spacer and "No Data" rows carry no "index",
        // so they return here.
        Map<String, Object> data = datas.get(idx);
        if( data.get("index")==null){
            return;
        }

        int index = (Integer) data.get("index");
        DataCache dataCache = new DataCache(this);
        Map<String, Object> deviceDic = DeviceUtils.getCurrentDeviceMap(dataCache);
        ArrayList<Map<String, Object>> accessoryAry = (ArrayList<Map<String, Object>>) deviceDic.get("hd_camera_accessory");
        Map<String, Object> accessoryDic = accessoryAry.get(index);

        Bundle params = new Bundle();
        params.putBoolean("new_accessory",false);
        params.putInt("index",index);
        // Each entry is copied into the Bundle according to its runtime class, and values of any
        // other class are not copied.
        Set<String> set = accessoryDic.keySet();
        for(String key : set){
            Object object = accessoryDic.get(key);

            switch (object.getClass().toString()){
                case "class java.lang.String":
                    // The stored camera string is decrypted and written back into accessoryDic
                    // before copying, so the edit screen receives the decrypted text.
                    if(key.equals("hd_camera_accessory")){
                        String tmp = accessoryDic.get(key).toString();
                        accessoryDic.put(key,Crypto.decrypt(tmp,config.AppConstants.localCameraKey));
                    }
                    params.putString(key,(String)accessoryDic.get(key));
                    break;
                case "class java.lang.Integer":
                    params.putInt(key,(Integer)accessoryDic.get(key));
                    break;
                case "class java.lang.Boolean":
                    params.putBoolean(key,(Boolean)accessoryDic.get(key));
                    break;
                case "class java.lang.Double":
                    // The numeric wifi flag becomes a boolean. DecimalFormat "0" rounds half-even,
                    // so 1.0 gives "1" and true, 0.0 gives "0" and false, and 0.6 also rounds to
                    // "1".
                    if("accessory_wifi".equals(key)){

                        DecimalFormat decimalFormat = new DecimalFormat("0");
                        String needPassWd_Str = decimalFormat.format(accessoryDic.get("accessory_wifi"));
                        int needPassWd = Integer.parseInt(needPassWd_Str);
                        if(needPassWd == 1){
                            params.putBoolean("accessory_wifi", true);
                        }
                        else{
                            params.putBoolean("accessory_wifi", false);
                        }

                    } else {
                        params.putDouble(key,(Double)accessoryDic.get(key));
                    }
                    break;
            }

        }

        // Passing new_accessory false and the array index tells the edit screen it is changing an
        // existing camera.
        pushViewController(EditAccessoryActivity.class,params,true);
    }

    @Override
    public void deleteAccessory(int i) {
        if(datas == null){
            return;
        }
        Map<String,Object> data = datas.get(i);
        if( data.get("index")==null){
            return;
        }
        int index = (Integer) data.get("index");

        //remove accessory from device
        DataCache dataCache = new DataCache(HDListIPCActivity.this);
        Map<String ,Object>deviceDic = DeviceUtils.getCurrentDeviceMap(dataCache);
        ArrayList cameras = (ArrayList)deviceDic.get("hd_camera_accessory");
        // remove(int) deletes by array position, so every later camera shifts down one and the
        // "index" values in datas are stale until resetData rebuilds them.
        cameras.remove(index);
        deviceDic.put("hd_camera_accessory",cameras);
        // The shortened array is written back to the cache before the list is rebuilt from it.
        DeviceUtils.saveDevice(dataCache,deviceDic);


        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetData();
            }
        });

        // tell the manage fragment to refresh
        Event event = new Event("EVENT_REFRESH_MANAGE_FRAGMENT", null);
        // The refresh event is posted for other EventBus subscribers so they can reload the
        // changed device.
        EventBus.getDefault().post(event);
    }

    // opens the HD camera view for the selected accessory
    public void watchVedio(int index) {
        if(datas == null){
            return;
        }
        Map<String,Object> data = datas.get(index);
        if( data.get("index")==null){
            return;
        }
        int accessoryIndex = (Integer) data.get("index");

        DataCache dataCache = new DataCache(this);
        Map<String, Object> deviceDic = DeviceUtils.getCurrentDeviceMap(dataCache);
        ArrayList<Map<String, Object>> accessoryAry = (ArrayList<Map<String, Object>>) deviceDic.get("hd_camera_accessory");
        Map<String, Object> accessoryDic = accessoryAry.get(accessoryIndex);

        // The stored camera string is decrypted, and the result is parsed as a JSON object below.
        String key = Crypto.decrypt(String.valueOf(accessoryDic.get("hd_camera_accessory")),config.AppConstants.localCameraKey);
        Bundle params = new Bundle();
        params.putInt("index", accessoryIndex);
        params.putString("id",String.valueOf(accessoryDic.get("accessory_id")));
        params.putString("name",String.valueOf(accessoryDic.get("accessory_name")));
        try {
            JSONObject keyObj = new JSONObject(key);

            // The JSON "shake" flag is passed on as "move", alongside the listen and talk flags.
            params.putBoolean("move", JsonUtils.getJsonBoolean(keyObj,"shake"));
            params.putBoolean("listen", JsonUtils.getJsonBoolean(keyObj,"listen"));
            params.putBoolean("talk", JsonUtils.getJsonBoolean(keyObj,"talk"));

            // HDMode defaults to 0 when absent, so both the passed key JSON and the HDMode int
            // contain it.
            if(!JsonUtils.hasJsonKey(keyObj,"HDMode")){
                keyObj.put("HDMode",0);
            }
            params.putString("key", keyObj.toString());
            params.putInt("HDMode", JsonUtils.getJsonInt(keyObj,"HDMode"));
        }catch (JSONException ex){
            ex.printStackTrace();
        }

        //trans title
        Gson translator = new Gson();

        // The language tables are serialized to JSON strings with Gson so they can travel in the
        // Bundle.
        params.putString("langStr",translator.toJson(LanguageConstants.LANG_STR));
        params.putString("defaultLangStr",translator.toJson(LanguageConstants.DEFAULT_LANG_STR));

        pushViewController(HDIPCMainActivity.class, params, true);
    }

    @Override
    public void onEvent(Event event){
        super.onEvent(event);
        // Beyond the parent's handling, only the reset-list event causes a rebuild here.
        if(event.tag.equals(Constants.resetListLayoutEvent)){
            resetData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on resume makes the list match the cached device map each time the screen
        // comes back to the foreground.
        resetData();
    }
}
