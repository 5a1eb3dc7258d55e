/*
 * Edits one timer group of a switch accessory. The first `resetData` call reads the intent extras,
 * finds the accessory in the cached device map and loads that group's timer fields. Every later
 * call rebuilds the row list from those fields. The pickers, toggles and ON/OFF buttons change the
 * fields and post a message to `myHandler`, which calls `resetData` again. Saving asks for
 * confirmation, sends an `AISW=` command through `CommandSender`, writes the timer back into the
 * cached device, and closes the screen.
 */
package dradazo.itaffy.me.dradazo.gui.accessory.setting;

import dradazo.itaffy.me.dradazo.gui.accessory.ListAccessoryActivity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class SwitchTimerSetting extends ListAccessoryActivity {

	/**
	 * True until the first `resetData` has loaded the extras and cached data, so later redraws
	 * keep the values the user edited.
	 */
	private boolean isInit = true;
    private String dinID = "";
    private String name = "";
    /**
     * 1-based group number from the `index` extra; `groupIndex-1` is the slot in `timerList`.
     */
    private int groupIndex = 1;
    private int dbAccessoryIndex = 0;
    private ArrayList<Map<String,Object>> timerList;
    /**
     * Slot 0 is the Enable switch and slot 1 is the Date (Optional) switch; the `index` stored in
     * each switch row selects the slot.
     */
    private boolean[] switchs = {false,false};
    private String[] repeats = {Translator.translate("Everyday"),Translator.translate("Workday"),Translator.translate("Weekend")};
    /**
     * Repeat codes written to the command and the cache; `repeatsIndex` points into this array.
     * Index 3 (value 4) is used only while the date switch is on, so `repeats` has labels for
     * indexes 0 to 2 only.
     */
    private int[] repeatValues = {1,2,3,4};
    private int repeatsIndex = 0;
    /**
     * Holds the repeat choice made before the date switch was turned on, so turning it off
     * restores that choice.
     */
    private int tmpRepeatsIndex = 0;
    Map<String,Object> dbAccessory;
    // 要填写ＤＢ的項目
    private String switch_follow_timer_time = "";
    /**
     * Date kept as `yyMMdd` text and time as `HHmm` text; `resetData` and `setTimeAction` slice
     * them by these fixed widths.
     */
    private String switch_follow_timer_date = "";
    /**
     * 1 for ON, 0 for OFF; it picks the highlighted button in the ON/OFF row and goes into the
     * command.
     */
    private int switch_follow_timer_switch = 0;
	
	
	
    /**
     * Every change posts a message with `arg1` 16, which lands here and redraws the list; other
     * values are ignored.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 16:
                    resetData();
                    break;
                default:
                    break;
            }
        }
    };
    
	@SuppressWarnings("unchecked")
	@Override
	public void resetData() {
		super.resetData();
		
		// Only the first pass runs this setup; after it, `resetData` only rebuilds rows from the
		// fields.
		if (isInit == true) {
            Bundle extras = getIntent().getExtras();
            dinID = extras.getString("accessory_din_id");
            name = extras.getString("accessory_name");
            groupIndex = extras.getInt("index");
            String title = extras.getString("title");
            Log.i("123", "dinID = " + dinID + " | name = " + name);

            dbf.singleBut.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_nav_singlemode_nor), null, null, null);
            dbf.singleBut.setText(title);

            dbf.nextBut.setCompoundDrawables(null, null, null, null);
            dbf.nextBut.setText(Translator.translate("Save"));


			DataCache dc = new DataCache(this);
	        Map<String,Object> dbDevice = DeviceUtils.getCurrentDeviceMap(dc);
	        ArrayList<Map<String,Object>> dbSwitchAccessory = (ArrayList<Map<String,Object>>)dbDevice.get("switch_accessory");
	        
	        // Keeps the last entry whose `accessory_din_id` equals `dinID`, and remembers its
	        // position for the write-back in `onNextPageEvent`.
	        for( int i=0 ; i<dbSwitchAccessory.size() ; i++ ) {
	        	Object tmpid = dbSwitchAccessory.get(i).get("accessory_din_id");
	        	if( dinID.equals(tmpid) ) {
	        		dbAccessory = dbSwitchAccessory.get(i);
	        		dbAccessoryIndex = i;
	        	}
	        }
	        
	        // 初始化从数据库读出的数据
	        if( dbAccessory.containsKey("switch_follow_timer") ) {
	        	timerList = (ArrayList<Map<String,Object>>)dbAccessory.get("switch_follow_timer");
	        	// Reads the timer at this group's slot; fields missing from it fall back to the
	        	// defaults passed to `DensityUtil`.
	        	Map<String,Object> dbtimer = timerList.get(groupIndex-1);
	        	Log.i("123", "dbtimer = " + dbtimer);
	        	switchs[0] = DensityUtil.intToBoolean((int)DensityUtil.getDouble(dbtimer, "switch_follow_timer_enable", 0));
	        	switch_follow_timer_date = DensityUtil.getString(dbtimer, "switch_follow_timer_date", "");
	        	switch_follow_timer_time = DensityUtil.getString(dbtimer, "switch_follow_timer_time", "");
	        	switch_follow_timer_switch = (int)DensityUtil.getDouble(dbtimer, "switch_follow_timer_switch", 0);
	        	int repeatTmp = (int)DensityUtil.getDouble(dbtimer, "switch_follow_timer_repeat", 1);
	        	Log.i("123", "");
	        	
	        	if( repeatTmp > 3 ) {
	        		// a repeat value above 3 means a one-time timer on a set date
	        		switchs[1] = true;
	        	}
	        	// The index is found from the stored code in `repeatValues`; a stored 4 gives
	        	// index 3, the one-time case.
	        	repeatsIndex = DensityUtil.findIndex(repeatValues, repeatTmp);
	        } else {
	        	timerList = new ArrayList<Map<String,Object>>();
	        	// Creates four empty timer maps so any group slot from 1 to 4 exists for
	        	// `setDBAccessory` to replace.
	        	for(int i=0 ; i<4 ; i++ ) {
		        	Map<String,Object> timer = Maps.newHashMap();
		        	timerList.add(timer);
	        	}
	        	dbAccessory.put("switch_follow_timer", timerList);
	        }

            // With no stored time, the current time is used; for example 7:05 becomes `0705`.
            if( "".equals(switch_follow_timer_time) ) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm", Locale.ENGLISH);
                switch_follow_timer_time = simpleDateFormat.format(new Date());
            }
            if( "".equals(switch_follow_timer_date) ) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd", Locale.ENGLISH);
                switch_follow_timer_date = simpleDateFormat.format(new Date());
            }
            isInit = false;
        }

        // `s1` and `s2` are separator rows; a row map with no `text` is drawn as a short spacer by
        // `getView`.
        Map<String,Object> s1 = Maps.newHashMap();
        Map<String,Object> s2 = Maps.newHashMap();
        s1.put("view", R.layout.under_line);
        s2.put("view", R.layout.left_margin_under_line);


		Map<String,Object> s3 = Maps.newHashMap();
        s3.put("view", R.layout.textview_cell);
        datas.add(s3);
        datas.add(s1);
        Map<String,Object> d1 = Maps.newHashMap();
        d1.put("text", Translator.translate("Enable"));
        d1.put("view", R.layout.switch_cell);
        d1.put("index", 0);
        d1.put("KEY_SWITCH_ISCHECK",switchs[0]);
        datas.add(d1);
        datas.add(s2);
        
        Map<String,Object> d2 = Maps.newHashMap();
        // Shows `HHmm` as `HH:mm`, so `0705` appears as `07:05`.
        d2.put("text", switch_follow_timer_time.substring(0, 2) + ":" + switch_follow_timer_time.substring(2));
        d2.put("view", R.layout.arrow_cell);
        d2.put("action_name", "setTimeAction");
        datas.add(d2);
        
        datas.add(s2);
        Map<String,Object> s4 = Maps.newHashMap();
        s4.put("text", Translator.translate("Switch"));
        s4.put("view", R.layout.switch_btn_cell2);
        datas.add(s4);
        
        // The repeat row appears only when the date switch is off. Index 3 is reset to 0 here
        // because `repeats` has no fourth label.
        if( !switchs[1] ) {
	        datas.add(s2);
	        Map<String,Object> d3 = Maps.newHashMap();
	        if (repeatsIndex > 2) repeatsIndex = 0;
	        d3.put("text", repeats[repeatsIndex]);
	        d3.put("view", R.layout.arrow_cell);
	        d3.put("action_name", "setRepeatAction");
	        datas.add(d3);
        }
        
        datas.add(s1);
        datas.add(s3);
        datas.add(s1);
        Map<String,Object> d4 = Maps.newHashMap();
        d4.put("text", Translator.translate("Date (Optional)"));
        d4.put("index", 1);
        d4.put("KEY_SWITCH_ISCHECK",switchs[1]);
        d4.put("view", R.layout.switch_cell);
        datas.add(d4);
        if( switchs[1] ) {
            datas.add(s2);
    		Map<String,Object> d5 = Maps.newHashMap();
    		// Shows `yyMMdd` split into two-digit parts joined by dashes.
    		d5.put("text", switch_follow_timer_date.substring(0, 2) + "-" + switch_follow_timer_date.substring(2,4) + "-" + switch_follow_timer_date.substring(4));
        	d5.put("view", R.layout.arrow_cell);
        	d5.put("action_name", "setDateValueAction");
        	datas.add(d5);
        }
        datas.add(s1);
        // `datas` was filled in display order above; this lays the list out again with it.
        resetListViewLayout();
	}

	@Override
	public View getView(int position) {
		//防止出錯
		if (datas == null) {
			return null;
		}
		
		// Row maps come from `resetData`; `view` is a layout id and the other keys are optional.
		Map<String,Object> dic = (Map<String,Object>)getItem(position);
        LayoutInflater li = LayoutInflater.from(this);
        View v = null;
        //put view
        try {
        	 v = li.inflate((Integer)dic.get("view"), null);
		} catch (Exception e) {
			return v;
		}
        
        //put icon
		try {
            ImageView icon = (ImageView) v.findViewById(R.id.cellIcon);
            if (icon != null) {
                if (dic.get("icon") != null) {
                    int src = (Integer) dic.get("icon");
                    icon.setImageDrawable(getResources().getDrawable(src));
                } else {
                    v.findViewById(R.id.cellIcon).setVisibility(View.GONE);
                }
            }
        }catch (Exception e) {
        	
		}

        //put text
		try {
			
            TextView text = (TextView) v.findViewById(R.id.cellText);
            if (text != null) {
                String t = (String) dic.get("text");
                if (t != null) {
                    text.setText(t);
                } else {
                	// Rows with no text are separators, shrunk to a 10 dp minimum height.
                	ViewGroup vi = (ViewGroup)v;
                    vi.setMinimumHeight(DensityUtil.dpToPx(SwitchTimerSetting.this, 10));
                }
            }
        }catch (Exception e) {
		}

        //put switch
		try {
			final ToggleButton toggleButton = (ToggleButton) v.findViewById(R.id.cellSwitch);
			// Rows without `index` fail on unboxing here, so only switch rows get a listener.
			final int index = (Integer)dic.get("index");
			toggleButton.setChecked((Boolean)dic.get("KEY_SWITCH_ISCHECK"));
			toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					switchs[index] = toggleButton.isChecked();
					// Turning the date switch on saves the current repeat choice and selects index
					// 3 (code 4, one-time). Turning it off restores the saved choice.
					if( index == 1 && switchs[1] ) {
						tmpRepeatsIndex = repeatsIndex;
						repeatsIndex = 3;
					} else if( index == 1 ) {
						repeatsIndex = tmpRepeatsIndex;
					}
					sendResetDataMessage();
				}
			});
		} catch (Exception e) {
			
		}
        
		// Only the ON/OFF row layout has both buttons; the highlighted one follows
		// `switch_follow_timer_switch`.
		try {
            Button button1 = (Button) v.findViewById(R.id.cellBtnOn);
            Button button2 = (Button) v.findViewById(R.id.cellBtnOff);
            button1.setText(Translator.translate("ON"));
            button2.setText(Translator.translate("OFF"));
            if (switch_follow_timer_switch == 1) {
                button1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_on_hl), null, null, null);
                button1.setTextColor(Color.rgb(73, 140, 217));
                button2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_off), null, null, null);
                button2.setTextColor(Color.BLACK);
            } else if (switch_follow_timer_switch == 0) {
                button2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_off_hl), null, null, null);
                button2.setTextColor(Color.rgb(73, 140, 217));
                button1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_on), null, null, null);
                button1.setTextColor(Color.BLACK);
            }
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	buttonOnOnClick();
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	buttonOffOnClick();
                }
            });
        } catch (Exception e) {}
        
        return v;
	}
	
	public void setTimeAction(Map<String,Object> dic) {
		Log.i("123", "setTimeAction");
        // Splits the stored `HHmm` time into hour and minute, so `0705` opens the picker at 7 and
        // 5.
        String[] strList = {switch_follow_timer_time.substring(0,2), switch_follow_timer_time.substring(2)};
		final TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Pads both parts to two digits, so hour 7 and minute 5 become `0705`.
                switch_follow_timer_time = String.format("%02d%02d", hourOfDay, minute);
                sendResetDataMessage();
            }
		}, Integer.parseInt(strList[0]), Integer.parseInt(strList[1]), true);
		// Both buttons use the dialog as their click listener, so only the relabelled text differs
		// from the default buttons.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, Translator.translate("Confirm"), dialog);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Translator.translate("Cancel"), dialog);
		dialog.show();
	}
	
	public void setRepeatAction(Map<String,Object> dic) {
		Log.i("123", "setRepeatAction");
		int p = (Integer)dic.get("POSITION");
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// `which` is the position in `repeats`, so it is always 0 to 2 here.
					repeatsIndex = which;
					sendResetDataMessage();
			}
		};
		alertDialog.setItems(repeats, listener);
		alertDialog.setNegativeButton(Translator.translate("Cancel"), null);
		AlertDialog d = alertDialog.show();
		
		Button b = d.getButton(DialogInterface.BUTTON_NEGATIVE);
		// The button text size can only be set after `show()`, because the button exists only
		// then.
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
	}

	public void setDateValueAction(Map<String,Object> dic) {
		Log.i("123", "setDateValueAction");
		// The picker always opens on today's date, not on the stored date.
		Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);

		final DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
				String yearText = "" + pickedYear;
				// Keeps the last two digits of the year, and the month is shifted by one because
				// the picker counts months from 0. Month 0 and day 5 become `01` and `05`, giving
				// `yyMMdd`.
				if( yearText.length() > 2 ) yearText = yearText.substring(yearText.length()-2);
				String monthText = "" + (pickedMonth+1);
				if( monthText.length() < 2 ) monthText = "0" + monthText; 
				String dayText = "" + pickedDay;
				if( dayText.length() < 2 ) dayText = "0" + dayText; 
				switch_follow_timer_date = yearText + monthText + dayText;
				sendResetDataMessage();
			}
		}, year, month, day);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, Translator.translate("Confirm"), dialog);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Translator.translate("Cancel"), dialog);
		dialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int p, long id) {
		// Rows with `action_name` name a public method of this class that takes a `Map`.
		// `getMethod` finds it by reflection, and it is called with a map holding the clicked
		// `POSITION`.
		Map dic = (Map)getItem(p);
		if (dic.containsKey("action_name")) {
			String actionName = (String)dic.get("action_name");
			try {
				Method method = this.getClass().getMethod(actionName, Map.class);
				try {
					Map args = Maps.newHashMap();
					args.put("POSITION", p);
					method.invoke(this, args);
				} catch (Exception e) {
					Log.d("123", "method invoke fail.");
				}
			} catch (NoSuchMethodException nsme) {
				Log.d("123", "NoSuchMethodException");
			}
		}
	}

    @Override
    public void onItemLongClick(int position) {

    }

    /**
     * Posts to `myHandler` rather than calling `resetData` directly, so the redraw runs after the
     * current listener or dialog callback returns.
     */
    public void sendResetDataMessage() {
        Message newMsg = Message.obtain();
        newMsg.arg1 = 16;
        myHandler.sendMessage(newMsg);
    }

    public void buttonOnOnClick() {
    	switch_follow_timer_switch = 1;
        sendResetDataMessage();
    }

    public void buttonOffOnClick() {
    	switch_follow_timer_switch = 0;
        sendResetDataMessage();
    }


    /**
     * The Save button. Nothing is sent or stored until the user confirms with Yes.
     */
    @Override
    public void onNextPageEvent() {
    	logArgs();
    	
        AlertDialog.Builder aletDialogObj = new AlertDialog.Builder(this);
        aletDialogObj.setMessage(Translator.translate("Send commands"));
        aletDialogObj.setNegativeButton(Translator.translate("No"), null);
        aletDialogObj.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            	// AISW=<dinID[1..7)>,2,<group>,<repeat>,<on/off>,[date]<time>, or AISW=<dinID[1..7)>,2,<group>,0 when disabled
            	String command = dinID.substring(1, 7) + "," + "2" + "," + groupIndex + ",";
            	if( switchs[0] ) {
            		command = command + repeatValues[repeatsIndex] + "," + switch_follow_timer_switch + ",";
            		if( switchs[1] ) {
            			command = command + switch_follow_timer_date + switch_follow_timer_time;
            		} else {
            			command = command + switch_follow_timer_time;
            		} 
            	} else {
            		command = command + "0";
            	}
            	command = "AISW=" + command;
            	
            	String info = Translator.translate("CMD Modify Accessory");
        		// The command is handed to `CommandSender` with a non-cancelable progress display;
        		// the cache update below runs right after and does not wait for it.
        		new CommandSender()
                    .setContext(SwitchTimerSetting.this)
                    .setCommand(command) // 组成指令
                    .setShowProgress(true)
                    .setTitle(info)
                    .setCancelable(false)
                    .send();
        		
        		
				// Reloads the device map from the cache and replaces the accessory entry at the
				// position found during setup, then saves the device.
				DataCache dc = new DataCache(SwitchTimerSetting.this);
				Map<String,Object> dbDevice = DeviceUtils.getCurrentDeviceMap(dc);
				ArrayList<Map<String,Object>> dbSwitchAccessory = (ArrayList<Map<String,Object>>)dbDevice.get("switch_accessory");
				
				// Copies the edited fields into `dbAccessory` before it goes back into the
				// device's accessory list.
				setDBAccessory();
				
				dbSwitchAccessory.set(dbAccessoryIndex, dbAccessory);
				
				dbDevice.put("switch_accessory", dbSwitchAccessory);
				DeviceUtils.saveDevice(dc, dbDevice);
				
				SwitchTimerSetting.this.popViewController(true);
            	
            }
        });
        AlertDialog aletc = aletDialogObj.show();
        // The message view is looked up after `show()`, once the dialog's views exist, and its
        // text is centred.
        TextView msgTxtView = (TextView) aletc.findViewById(android.R.id.message);
        msgTxtView.setGravity(Gravity.CENTER);
    }
    
    public void setDBAccessory() {
    	// Nothing is written if setup found no accessory.
    	if( dbAccessory == null ) return;
    	
    	// 写入界面的变量值
    	Map<String,Object> dbtimer = Maps.newHashMap();
    	dbtimer.put("switch_follow_timer_enable", DensityUtil.booleanToInt(switchs[0]));
    	dbtimer.put("switch_follow_timer_date", switch_follow_timer_date);
    	dbtimer.put("switch_follow_timer_time", switch_follow_timer_time);
    	dbtimer.put("switch_follow_timer_switch", switch_follow_timer_switch);
    	dbtimer.put("switch_follow_timer_repeat", repeatValues[repeatsIndex]);
    	
    	// Replaces only this group's slot; the other timers in the list stay as they were loaded.
    	timerList.set(groupIndex-1, dbtimer);
    	dbAccessory.put("switch_follow_timer", timerList);
    	dbAccessory.put("accessory_name", name);
    }
    
    /**
     * Logs the values that are about to be sent and saved.
     */
    public void logArgs() {
    	Log.i("123", "enable = " + switchs[0]);
    	Log.i("123", "switch_follow_timer_date = " + switch_follow_timer_date);
    	Log.i("123", "switch_follow_timer_time = " + switch_follow_timer_time);
    	Log.i("123", "switch_follow_timer_switch = " + switch_follow_timer_switch);
    	Log.i("123", "switch_follow_timer_repeat = " + repeatValues[repeatsIndex]);
    }

}
