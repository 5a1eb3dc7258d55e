/*
 * Drives the device "check" page at pager index 0. resetData builds the list rows as maps holding
 * a layout, optional text and an "action" name, and each action name matches a public check method
 * here. Those methods send a fixed command, either directly or after a chooser dialog and a
 * confirm dialog. onEvent reacts to scanner results by turning the QR content into a per-device
 * command, and it shows one-time tutorial prompts for new users. The inherited fields cmd,
 * description and scanActivity, plus dialogInterface, carry state from an outer handler into the
 * nested listeners that fire later.
 */
package dradazo.itaffy.me.dradazo.fragment;

import dradazo.itaffy.me.dradazo.MainApplication;
import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.gui.TipsAlert;
import dradazo.itaffy.me.dradazo.gui.setting.SetContactActivity;
import dradazo.itaffy.me.dradazo.gui.setting.SimCardBalanceActivity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyparser.DeviceKeyParser;
import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mining.app.zxing.capture.MipcaActivityCapture;

import java.lang.reflect.Field;
import java.util.Map;

public class CheckFragment extends MainBaseFragment{

	/**
	 * Holds the first-level chooser dialog, set on each item click. The confirm dialog's Yes
	 * handler can then re-enable closing and dismiss it.
	 */
	public DialogInterface dialogInterface;
	
    /**
     * The arguments Bundle is empty; it is attached only so that arguments exist.
     */
    public static CheckFragment newInstance() {
    	CheckFragment checkFragment = new CheckFragment();
        Bundle args = new Bundle();
        checkFragment.setArguments(args);
        return checkFragment;
    }
    
    @Override
    public void resetUI() {
    	// Hides the control view and the previous button. It turns the next button into a
    	// text-less scan icon with 10dp right padding, converted to pixels for the screen density.
    	controlView.setVisibility(View.GONE);
    	dbf.preBut.setVisibility(View.GONE);
    	dbf.nextBut.setVisibility(View.GONE);
    	dbf.nextBut.setText("");
    	int paddingRight = DensityUtil.dpToPx(getActivity(), 10);
    	Drawable scanDrawable = getResources().getDrawable(R.drawable.but_nav_scan_nor);
    	dbf.nextBut.setCompoundDrawablesWithIntrinsicBounds(null, null, scanDrawable, null);
    	dbf.nextBut.setPadding(0, 0, paddingRight, 0);
    }
    
    @Override
    public void resetData() {
    	dbf.singleBut.setText(Translator.translate("Device Info"));
    	// An existing list is cleared rather than replaced, so repeated calls rebuild the rows
    	// instead of appending duplicates.
    	if(datas == null){
    		datas = Lists.newArrayList();
    	}else{
    		datas.clear();
    	}
        // The separator and header maps are single instances added at many positions, so changing
        // one of them changes every place it appears.
        Map<String, Object> line = Maps.newHashMap();
        line.put("view", R.layout.under_line);
    	Map<String, Object> leftMarginLine = Maps.newHashMap();
    	leftMarginLine.put("view", R.layout.left_margin_under_line);
    	Map<String, Object> headerTextView = Maps.newHashMap();
    	headerTextView.put("view", R.layout.textview_cell);
        // The add order is the on-screen order: a header, then a full line, then rows separated by
        // left-margin lines, with a full line closing each group.
        datas.add(headerTextView);
        datas.add(line);
        Map<String, Object> data2 = Maps.newHashMap();
        data2.put("text", Translator.translate("Accessories Status"));
        data2.put("view", R.layout.arrow_cell);
        data2.put("action", "checkAccessoriesStatus");
        datas.add(data2);
        datas.add(leftMarginLine);
        Map<String, Object> data3 = Maps.newHashMap();
        data3.put("text", Translator.translate("Logs Events"));
        data3.put("view", R.layout.arrow_cell);
        data3.put("action", "checkLogs");
        datas.add(data3);
        datas.add(line);
        datas.add(headerTextView);
        datas.add(line);
        Map<String, Object> data5 = Maps.newHashMap();
        data5.put("text", Translator.translate("System Status"));
        data5.put("view", R.layout.normal_cell);
        data5.put("action", "checkSystemStatus");
        datas.add(data5);
        datas.add(leftMarginLine);
        Map<String, Object> data6 = Maps.newHashMap();
        data6.put("text", Translator.translate("Arming Time"));
        data6.put("view", R.layout.normal_cell);
        data6.put("action", "checkArmingTime");
        datas.add(data6);
        datas.add(leftMarginLine);
        Map<String, Object> data7 = Maps.newHashMap();
        data7.put("text", Translator.translate("Informing Strategies"));
        data7.put("view", R.layout.normal_cell);
        data7.put("action", "checkInformingStrategies");
        datas.add(data7);
        datas.add(leftMarginLine);
        Map<String, Object> data8 = Maps.newHashMap();
        data8.put("text", Translator.translate("Arming Timer "));
        data8.put("view", R.layout.normal_cell);
        data8.put("action", "checkArmingTimer");
        datas.add(data8);
        datas.add(leftMarginLine);
        Map<String, Object> data9 = Maps.newHashMap();
        data9.put("text", Translator.translate("Alarm Status"));
        data9.put("view", R.layout.normal_cell);
        data9.put("action", "checkAlarmStatus");
        datas.add(data9);
        datas.add(leftMarginLine);
        Map<String, Object> data10 = Maps.newHashMap();
        data10.put("text", Translator.translate("Temperature Now"));
        data10.put("view", R.layout.normal_cell);
        data10.put("action", "checkTemperature");
        datas.add(data10);
        datas.add(leftMarginLine);
        Map<String, Object> data11 = Maps.newHashMap();
        data11.put("text", Translator.translate("Contacts"));
        data11.put("view", R.layout.normal_cell);
        data11.put("action", "checkContacts");
        datas.add(data11);
        datas.add(line);
        datas.add(headerTextView);
        // The command-log row, which lists the app's sent-command history, is added only when
        // DEBUG_MODE is on.
        if(Constants.DEBUG_MODE){
            Map<String, Object> data12 = Maps.newHashMap();
            data12.put("text", Translator.translate("Command Logs"));
            data12.put("view", R.layout.normal_cell);
            data12.put("action", "checkCmdLogs");
            datas.add(data12);
            datas.add(line);
            datas.add(headerTextView);
        }
    	// Runs after the list is fully rebuilt so the layout matches the new row count.
    	resetListViewLayout();
    }
    
    @Override
    public void onNextPageEvent() {
    	// Opens the scanner with KEY_PRESENT_FROM_FRAGMENT set, presented rather than pushed. Its
    	// result comes back as EVENT_SCAN_SUCCESS in onEvent.
    	Bundle bundle = new Bundle();
    	bundle.putBoolean("KEY_PRESENT_FROM_FRAGMENT", true);
    	mainActivity.presentViewController(MipcaActivityCapture.class, bundle, true);

    }
    
    @Override
    public View pageViewDS(int pageIndex) {
    	int paddingRight = DensityUtil.dpToPx(getActivity(), 10);
    	View pageControlView = LayoutInflater.from(getActivity()).inflate(R.layout.icon_step_pagecontrol,null);
    	LinearLayout bgLayout = (LinearLayout) pageControlView.findViewById(R.id.step_pagecontrol_content);
    	switch (pageIndex) {
		case 0:
			bgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_info_sel));
			break;
			
		case 1:
			pageControlView.setPadding(paddingRight, 0, 0, 0);
			bgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_home_nor));
			break;
			
		case 2:
			pageControlView.setPadding(paddingRight, 0, 0, 0);
			bgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_setting_nor));
			break;

		default:
			break;
		}
		return pageControlView;
    	
    }
    
    @Override
    public void onEvent(Event eventType) {
    	// The base handling runs first, for every event, before this page's own checks.
    	super.onEvent(eventType);
    	
    	if(eventType.tag.equals("EVENT_SCAN_SUCCESS")){
    		// Only the page at pager index 0 reacts, so a scan result delivered while another page
    		// is showing is ignored.
    		if(mainActivity.viewPager.getCurrentItem() != 0){
    			return;
    		}
    		scanActivity = (MipcaActivityCapture) eventType.data;
    		if(!scanActivity.scanSucceeded){
    			return;
    		}
    		
    		Map<String, String> deviceMap = null;
    		
    		String qrCode = scanActivity.scanResult;
            // The QR text may be a JSON object. If Gson throws JsonSyntaxException, isJson becomes
            // false and the raw text is used as it is.
            boolean isJson = true;
            try {
                deviceMap = (new Gson()).fromJson(qrCode, Map.class);
            } catch (JsonSyntaxException e) {
                isJson = false;
            }

            // finishScan and clearing scanActivity are posted to the UI thread. Parsing and
            // sending continue here without waiting for them.
            getActivity().runOnUiThread(new Runnable() {
            	@Override
            	public void run() {
            		scanActivity.finishScan(true);
            		scanActivity = null;
            	}
            });
            
            if(isJson){
            	// For JSON, only a String "id" value is kept, so {"id":"X"} gives "X". A missing
            	// id, or a number (which Gson reads into a raw Map as a Double), gives null.
            	qrCode = deviceMap != null && deviceMap.get("id") instanceof String ? deviceMap.get("id") : null;
            }
            
            // First character is the device type, the next ten the device id
            String deviceIdKey = DeviceKeyParser.parse(qrCode);
            
            String deviceType = deviceIdKey.substring(0, 1);
            
            // When checkDType rejects the type character, an alert is shown and nothing is sent.
            if(!checkDType(deviceType)){
            	showAlert();
            	return;
            }
            
            String deviceId = deviceIdKey.substring(1, 11);
            // cmd is cleared first, so that an unmatched type cannot resend a command left over
            // from an earlier event.
            cmd = null;
            
        	// Each type digit from 0 to 4 picks its own command prefix, and the ten-character id
        	// is appended after a comma. For example, type "2" with id "ABCDEFGHIJ" gives
        	// "*#9013#,ABCDEFGHIJ". The title shows qrCode, meaning the JSON id or the raw text,
        	// not the parsed id. Any other type returns without sending.
        	if (deviceType.equals("0")) {
                cmd = "*#9011#," + deviceId;
                description = Translator.translate("CMD Check Security Accessory %s", qrCode);
            }else if (deviceType.equals("1")) {
                cmd = "*#9012#," + deviceId;
                description = Translator.translate("CMD Check Remote Control %s", qrCode);
            }else if (deviceType.equals("2")) {
                cmd = "*#9013#," + deviceId;
                description = Translator.translate("CMD Check IPC %s", qrCode);
            }else if (deviceType.equals("3")) {
                cmd = "*#9014#," + deviceId;
                description = Translator.translate("CMD Check Switch %s", qrCode);
            }else if (deviceType.equals("4")) {
                cmd = "*#9015#," + deviceId;
                description = Translator.translate("CMD Check Siren %s", qrCode);
            }else {
                return;
            }
            
        	if (cmd != null) {
                // setNeedConfirm(true) asks CommandSender for a confirmation step, because this
                // path shows no dialog of its own.
                new CommandSender().setContext(mainActivity).setCommand(cmd).setNeedConfirm(true).setTitle(description).send();
            }    		
    		
    	}else if (eventType.tag.equals("EVENT_ON_PAGE_SELECTED")){
    		if(mainActivity.viewPager.getCurrentItem() != 0){
    			return;
    		}
    		// The hands-control tip appears once, for new users only. The tutorialHands flag is
    		// stored after the tip is shown, so later page selections skip it.
    		if(DataCache.readBoolean(Constants.newUserFlag)&&
    				!DataCache.readBoolean(Constants.tutorialHands)){
    			getActivity().runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					// location[1] is the window y of singleBut. The tip sits 90dp above it in
    					// single mode, otherwise 30dp below. At density 2 with y=400, single mode
    					// gives 400-180=220.
    					int[] location = new int[2];
    					dbf.singleBut.getLocationInWindow(location);
    			    	int hight = 0;
    			    	if(isSingle){
    			    		hight += 0 - DensityUtil.dpToPx(getActivity(), 90);
    			    	}else {
    			    		hight += 0 + DensityUtil.dpToPx(getActivity(), 30);
						}
    			    	new TipsAlert(getActivity()).showTips(location[1]+hight, Translator.translate("Tutorial:switch hands control"));
    					DataCache.storeBoolean(Constants.tutorialHands,true);
    				}
    			}); 
    		}
    	}else if(eventType.tag.equals("EVENT_SINGLE_MODE")){
    		if(mainActivity.viewPager.getCurrentItem() != 0){
    			return;
    		}
    		// The add-contact prompt appears once for new users. The flag is stored before the
    		// delayed post, so a second event during the 1 s delay does not schedule another
    		// prompt.
    		if(DataCache.readBoolean(Constants.newUserFlag)&&
    				!DataCache.readBoolean(Constants.tutorialAddContact)){
    			DataCache.storeBoolean(Constants.tutorialAddContact,true);
    			// The Handler posts to the current thread's looper after 1000 ms, which gives the
    			// page time to settle before the prompt.
    			new Handler().postDelayed(new Runnable() {  
    		    	@Override
					public void run() {
    					if (getActivity() == null) return; // the page has gone
    					getActivity().runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    	        				new AlertDialog.Builder(getActivity())
    	        		    	 	.setTitle(Translator.translate("Warning"))
    	        		    	 	.setMessage(Translator.translate("Add contact"))
    	        		    	 	.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
    	        		    	 		@Override
    	        		    	 		public void onClick(DialogInterface dialog, int which) {
    	        		    	 			// Yes opens SetContactActivity with index 0. No has a
    	        		    	 			// null listener and only closes the dialog, and
    	        		    	 			// setCancelable(false) stops the back key from
    	        		    	 			// dismissing it.
    	        		    	 			Bundle bundle = new Bundle();
    	        			    			bundle.putInt("index", 0);
    	        			    			mainActivity.pushViewController(SetContactActivity.class, bundle, true);
    	        		    	 		}
    	        		    	 	})
    	        		    	 	.setNegativeButton(Translator.translate("No"), null)
    	        		    	 	.setCancelable(false).show();
    	        			}   
    					});
    		    	}  
    			}, 1000);
    		}
    	}
    }
    
    /**
     * Uses two levels of dialog. Picking one of the five categories keeps the list open, stores
     * the command and title, and shows a confirm dialog. Yes sends the bare list command, with no
     * device id, and then closes the list. No leaves the list open for another pick, and Cancel
     * re-enables closing so its click closes the list.
     */
    public void checkAccessoriesStatus() {
    	final String[] accessoriesStatusArray = { Translator.translate("Security Accessory Trigger Mode"),
                Translator.translate("Remote Controller List"), Translator.translate("MatiSight™ List Linking Status"),
                Translator.translate("Smart Switch List"), Translator.translate("Siren List")};
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(Translator.translate("Accessories Status"));
        builder.setItems(accessoriesStatusArray, new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	dialogInterface = dialog;
            	canCloseDialog(dialog, false);
            	// cmd and description are fields, not locals. The Yes listener reads them later,
            	// so it sends whatever was picked last.
            	cmd = null;
                if (which == 0) {
                    cmd = "*#9011#";
                    description = Translator.translate("CMD Check Security Accessory List");
                } else if (which == 1) {
                    cmd = "*#9012#";
                    description = Translator.translate("CMD Check Remote Control List");
                } else if (which == 2) {
                    cmd = "*#9013#";
                    description = Translator.translate("CMD Check IPC List");
                } else if (which == 3) {
                    cmd = "*#9014#";
                    description = Translator.translate("CMD Check Switch List");
                } else if (which == 4) {
                    cmd = "*#9015#";
                    description = Translator.translate("CMD Check Siren List");
                } else {
                    return;
                }
                AlertDialog.Builder aBuilder = (new android.app.AlertDialog.Builder(getActivity())).setMessage(Translator.translate("Send commands")).setPositiveButton(Translator.translate("Yes"), new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        (new CommandSender()).setContext(mainActivity).setCommand(cmd).setTitle(description).send();
                        canCloseDialog(dialogInterface, true);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(Translator.translate("No"), null);
                // The message view exists only after show(), so centering has to come after it.
                AlertDialog alertDialog = aBuilder.show();

                TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);
            }
        });
        builder.setNegativeButton(Translator.translate("Cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				canCloseDialog(dialog, true);
			}
		});
        AlertDialog alertDialog = builder.show();
        // getButton returns the button only once the dialog is shown. Here it enlarges the Cancel
        // text to 22dp.
        alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    }

    /**
     * Follows the same chooser-then-confirm flow as checkAccessoriesStatus. Each pick appends an
     * entry count to "*#9009#,", so the second item gives "*#9009#,20". The title is the same for
     * every pick.
     */
    public void checkLogs() {
    	final String[] accessoriesStatusArray = { Translator.translate("Last 10"),
                Translator.translate("Last 20"), Translator.translate("Last 30"), Translator.translate("Last 50")};
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(Translator.translate("Logs Events"));
        builder.setItems(accessoriesStatusArray, new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	dialogInterface = dialog;
            	canCloseDialog(dialog, false);
            	cmd = null;
                if (which == 0) {
                    cmd = "*#9009#,10";
                } else if (which == 1) {
                    cmd = "*#9009#,20";
                } else if (which == 2) {
                    cmd = "*#9009#,30";
                } else if (which == 3) {
                    cmd = "*#9009#,50";
                } else {
                    return;
                }
                AlertDialog.Builder aBuilder = (new android.app.AlertDialog.Builder(getActivity())).setMessage(Translator.translate("Send commands")).setPositiveButton(Translator.translate("Yes"), new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        (new CommandSender()).setContext(mainActivity).setCommand(cmd).setTitle(Translator.translate("CMD Check Logs")).send();
                        canCloseDialog(dialogInterface, true);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(Translator.translate("No"), null);
                AlertDialog alertDialog = aBuilder.show();

                TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);
            }
        });
        builder.setNegativeButton(Translator.translate("Cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				canCloseDialog(dialog, true);
			}
		});
        AlertDialog alertDialog = builder.show();
        alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    }

    public void checkSimBalance() {
    	// Pushes the SIM balance screen with no arguments Bundle.
    	mainActivity.pushViewController(SimCardBalanceActivity.class, null, true);
    }

    /**
     * This method and the six after it pass a fixed command and a translated title to the
     * inherited sendCmdWithAlert. Their names match the "action" values set in resetData.
     */
    public void checkSystemStatus() {
    	sendCmdWithAlert("*#9001#", Translator.translate("CMD Check System Status"));
    }

    public void checkArmingTime() {
    	sendCmdWithAlert("*#9002#", Translator.translate("CMD Check Arming Time"));
    }

    public void checkInformingStrategies() {
    	sendCmdWithAlert("*#9003#", Translator.translate("CMD Check Informing Strategires"));
    }

    public void checkArmingTimer() {
    	sendCmdWithAlert("*#9005#", Translator.translate("CMD Check Armin Timer"));
    }

    public void checkAlarmStatus() {
    	sendCmdWithAlert("*#9004#", Translator.translate("CMD Check Alarm Status"));
    }

    public void checkTemperature() {
    	sendCmdWithAlert("*#9006#", Translator.translate("CMD Check Temperature"));
    }

    public void checkContacts() {
    	sendCmdWithAlert("*#9008#", Translator.translate("CMD Check Contacts"));
    }

	public void checkCmdLogs() {
		MainApplication app = (MainApplication) getActivity().getApplication();
		String descriptions = "";
		// Walks the log list from last to first and keeps each entry's original index. For two
		// logs A and B, the text becomes " 1:B \n 0:A \n". An empty list gives an empty message.
		for(int i=app.logs.size()-1;i>=0;i--){
			Map<String, Object> map = app.logs.get(i);
			descriptions = String.format("%s %d:%s \n", descriptions,i,(String)map.get("LOGS_DESCRIPTION"));
		}

		new AlertDialog.Builder(getActivity()).setMessage(descriptions).setPositiveButton(Translator.translate("Ok"), null).show();
	}
	
	// Sets the dialog's private mShowing flag so that a click does not close it
	@SuppressWarnings("finally")
	private void canCloseDialog(DialogInterface dialog,boolean canClose){
		try
        {
            // The field is looked up on the dialog class's direct superclass. Any failure, such as
            // the field not being there, is caught and printed and leaves the dialog's closing
            // behavior unchanged.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // Passing true restores the flag, so a following dismiss() actually closes the
            // chooser. This is why the Yes handlers call it before dismissing.
            field.set(dialog, canClose);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
}
