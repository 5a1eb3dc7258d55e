/*
 * Main control screen fragment for the current alarm device. It builds its view through the base
 * fragment, then wires the arm, home-arm, disarm, SOS, monitor, camera and switch buttons to one
 * shared click listener. resetUI must run before resetData, because resetData labels button fields
 * that resetUI assigns. The list model `datas` is rebuilt as a sequence of row maps whose "action"
 * strings name methods of this class. Page indicators, side-page navigation, single/hands-free
 * mode switching and a one-time swipe tip for new users are handled through overrides of
 * base-fragment hooks.
 */
package dradazo.itaffy.me.dradazo.fragment;

import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.gui.RightSettingActivity;
import dradazo.itaffy.me.dradazo.gui.SettingActivity;
import dradazo.itaffy.me.dradazo.gui.TipsAlert;
import dradazo.itaffy.me.dradazo.gui.accessory.HDListIPCActivity;
import dradazo.itaffy.me.dradazo.gui.accessory.ListIPCActivity;
import dradazo.itaffy.me.dradazo.gui.accessory.ListSwitchActivity;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;

import java.util.Map;

public class MainFragment extends MainBaseFragment{
	
	/**
	 * Assigned in resetUI and labelled in resetData, so it is null until resetUI has run.
	 */
	Button sosBut;

	Button listenBut;

	Button cameraBut;

	Button powerBut;
	
	/**
	 * One listener instance is shared by every control button and dispatches on the view id.
	 */
	View.OnClickListener viewClickHandler;

	/**
	 * Arguments are an empty Bundle; the fragment reads its state from the device cache instead.
	 */
	public static MainFragment newInstance() {
		MainFragment fragment = new MainFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * viewClickHandler must exist before resetUI attaches it, so it is created before
	 * super.onCreateView, which fills the inherited rootView returned here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setViewClickHandler();
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	public void setViewClickHandler() {
		viewClickHandler = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The plain and "_hands" ids of arm, home and disarm fall through to the same
				// action, so both layouts send identical commands.
				switch (view.getId()) {
				case R.id.but_conl_arm:
				case R.id.but_conl_arm_hands:
					armClick();
					break;
				case R.id.but_conl_home:
				case R.id.but_conl_home_hands:
					homeClick();
					break;
				case R.id.but_conl_disarm:
				case R.id.but_conl_disarm_hands:
					disarmClick();
					break;
				case R.id.but_conl_sos:
					sosClick();
					break;
				case R.id.but_conl_listen:
					listenClick();
					break;
				case R.id.but_conl_camera:
					cameraClick();
					break;
				case R.id.but_conl_power:
					powerClick();
					break;
				}
			}
		};
	}

	@Override
	public void resetUI() {
		// The next/previous navigation buttons get their translated labels, with the icon on the
		// right for "App" and on the left for "System".
		dbf.nextBut.setText(Translator.translate("App"));
		dbf.nextBut.setCompoundDrawablesWithIntrinsicBounds(null,
				null, getResources().getDrawable(R.drawable.icon_nav_appsetting), null);
		dbf.preBut.setText(Translator.translate("System"));
		dbf.preBut.setCompoundDrawablesWithIntrinsicBounds
				(getResources().getDrawable(R.drawable.icon_cell_setting), null, null, null);

		((ImageButton) rootView.findViewById(R.id.but_conl_arm))
				.setOnClickListener(viewClickHandler);
		dbf.handsArmBut.setOnClickListener(viewClickHandler);
		((ImageButton) rootView.findViewById(R.id.but_conl_home))
				.setOnClickListener(viewClickHandler);
		dbf.handsHomeBut.setOnClickListener(viewClickHandler);
		((ImageButton) rootView.findViewById(R.id.but_conl_disarm))
		.setOnClickListener(viewClickHandler);
		dbf.handsDisarmBut.setOnClickListener(viewClickHandler);
		
		// These four buttons are kept in fields so resetData can set their text later.
		sosBut = (Button) rootView.findViewById(R.id.but_conl_sos);
		sosBut.setOnClickListener(viewClickHandler);
		listenBut = (Button)rootView.findViewById(R.id.but_conl_listen);
		listenBut.setOnClickListener(viewClickHandler);
		cameraBut = (Button)rootView.findViewById(R.id.but_conl_camera);
		cameraBut.setOnClickListener(viewClickHandler);
		powerBut = (Button)rootView.findViewById(R.id.but_conl_power);
		powerBut.setOnClickListener(viewClickHandler);		
	}
	
	@Override
	public void resetData(){
		// The current device's cached map supplies the "name" shown on the single-mode button.
		Map<String,Object> deviceDic = DeviceUtils.getCurrentDeviceMap(new DataCache(getActivity()));
		String nickname = (String) deviceDic.get("name");		
		
		dbf.singleBut.setText(Translator.translate(nickname));
		dbf.handsArmBut.setText(Translator.translate("Arm"));
		dbf.handsHomeBut.setText(Translator.translate("Home Arm"));
		dbf.handsDisarmBut.setText(Translator.translate("Disarm"));
		sosBut.setText(Translator.translate("SOS"));
		listenBut.setText(Translator.translate("Monitor"));
		cameraBut.setText(Translator.translate("IP Camera"));
		powerBut.setText(Translator.translate("Smart Switch"));
		
		// The existing list is reused when present, so any adapter already holding it sees the
		// rebuilt rows.
		if (datas == null)
			datas = com.google.common.collect.Lists.newArrayList();
		else
			datas.clear();
		
		// The same `map` and `lineMap` instances are added several times; they carry only a "view"
		// layout and act as full-width and left-indented separators.
		Map<String, Object> map = Maps.newHashMap();
		map.put("view", R.layout.under_line);

		Map<String, Object> lineMap = Maps.newHashMap();
		lineMap.put("view", R.layout.left_margin_under_line);
		
		datas.add(map);
		
		
		Map<String, Object> cell = Maps.newHashMap();
		cell.put("view", R.layout.textview_cell);
		
		datas.add(cell);
		
		datas.add(map);

		// Action rows carry "text", "icon", "view" and "action"; each action string equals the
		// name of a public method here, so renaming a method requires changing the string too.
		Map<String, Object> sosCell = Maps.newHashMap();
		sosCell.put("text", Translator.translate("SOS"));
		sosCell.put("icon", R.drawable.icon_cell_sos);
		sosCell.put("view", R.layout.normal_cell);
		sosCell.put("action", "sosClick");
		datas.add(sosCell);
		
		datas.add(lineMap);
		
		Map<String, Object> phoneCell = Maps.newHashMap();
		phoneCell.put("text", Translator.translate("Monitor"));
		phoneCell.put("icon", R.drawable.icon_cell_phone);
		phoneCell.put("view", R.layout.normal_cell);
		phoneCell.put("action", "listenClick");
		datas.add(phoneCell);
		
		datas.add(map);
		
		Map<String, Object> textcell = Maps.newHashMap();
		textcell.put("text", Translator.translate("Plugin Control"));
		textcell.put("view", R.layout.textview_cell);
		datas.add(textcell);
		
		
		datas.add(map);

		Map<String, Object> cameraCell = Maps.newHashMap();
		cameraCell.put("text", Translator.translate("IP Camera"));
		cameraCell.put("icon", R.drawable.icon_cell_camera);
		cameraCell.put("view", R.layout.arrow_cell);
		cameraCell.put("action", "mainListCameraClick");
		datas.add(cameraCell);
		
		datas.add(lineMap);

		Map<String, Object> camera2 = Maps.newHashMap();
		// The HD camera label comes from a string resource and is then passed through the
		// translator, unlike the literal keys used for the other rows.
		camera2.put("text", Translator.translate(getResources().getString(R.string.title_activity_xiaohei)));
		camera2.put("icon", R.drawable.icon_cell_camera);
		camera2.put("view", R.layout.arrow_cell);
		camera2.put("action", "HDcameraClick");
		datas.add(camera2);

		datas.add(lineMap);
		
		Map<String, Object> powerCell = Maps.newHashMap();
		powerCell.put("text", Translator.translate("Smart Switch"));
		powerCell.put("icon", R.drawable.icon_cell_power);
		powerCell.put("view", R.layout.arrow_cell);
		powerCell.put("action", "powerClick");
		datas.add(powerCell);
		
		// The finished list has 15 entries, from the leading separator down to this closing one,
		// and is laid out by the inherited resetListViewLayout.
		datas.add(map);
		
		resetListViewLayout();
	}

	public void armClick() {
		// Each command method passes a fixed command string and a translated confirmation text to
		// the inherited sendCmdWithAlert.
		sendCmdWithAlert("801#", Translator.translate("CMD ARM"));
	}

	public void homeClick() {
		sendCmdWithAlert("802#", Translator.translate("CMD Home ARM"));
	}

	public void disarmClick() {
		sendCmdWithAlert("803#", Translator.translate("CMD DISARM"));
	}

	public void sosClick() {
		sendCmdWithAlert("804#", Translator.translate("CMD SOS"));
	}

	/**
	 * Dials the device's number by joining country code and phone with no separator, for example
	 * "+1" and "5550100" give "+15550100"; a missing value becomes the text "null".
	 */
	public void listenClick() {
		String phone = null;
		String countryCode = null;
		Map<String,Object> deviceDic = DeviceUtils.getCurrentDeviceMap(new DataCache(getActivity()));
		phone = (String) deviceDic.get("phone");
		countryCode = (String) deviceDic.get("country_code");
		
		DensityUtil.callPhone(mainActivity, countryCode+phone);
	}
	
	public void mainListCameraClick(){
		mainActivity.pushViewController(ListIPCActivity.class, null, true);
	}
	
	public void HDcameraClick(){
		mainActivity.pushViewController(HDListIPCActivity.class, null, true);
	}

	/**
	 * Offers a choice between the two camera lists: item 0 opens ListIPCActivity, item 1 opens
	 * HDListIPCActivity, and Cancel has no listener, so it only closes the dialog.
	 */
	public void cameraClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String[] items = {
				Translator.translate(getResources().getString(R.string.hsl_camera)),
				Translator.translate(getResources().getString(R.string.title_activity_xiaohei))
		};
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
							
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					mainActivity.pushViewController(ListIPCActivity.class, null, true);
				}else if(which == 1) {
					mainActivity.pushViewController(HDListIPCActivity.class, null, true);
				}
			}
		});
		builder.setNegativeButton(Translator.translate("Cancel"), null);
		builder.show();
		
	}

	public void powerClick() {
		mainActivity.pushViewController(ListSwitchActivity.class, null, true);
	}

	/**
	 * Builds one page-indicator view. A six-character device password gives three pages (info,
	 * home selected, setting); any other length gives two, with the second indicator hidden. Pages
	 * after the first get 10dp left padding in the three-page case, and both pages do in the
	 * two-page case. An unmatched position returns the inflated view unchanged.
	 */
	@Override
	public View pageViewDS(int position) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.icon_step_pagecontrol, null);
		LinearLayout linear = (LinearLayout) view
				.findViewById(R.id.step_pagecontrol_content);
		
		int padding = DensityUtil.dpToPx(getActivity(), 10.0F);
		if(DensityUtil.getDevicePwd(mainActivity).length() == 6){
			switch (position) {
				case 0:
					linear.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.but_nav_info_nor));
					break;
				case 1:
					view.setPadding(padding, 0, 0, 0);
					linear.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.but_nav_home_sel));
					break;
				case 2:
					view.setPadding(padding, 0, 0, 0);
					linear.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.but_nav_setting_nor));
					break;
			}
		}else{
			switch (position) {
				case 0:
					view.setPadding(padding, 0, 0, 0);
					linear.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.but_nav_home_sel));
					break;
				case 1:
					view.setPadding(padding, 0, 0, 0);
					linear.setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * The previous side page opens SettingActivity and the next opens RightSettingActivity, both
	 * with the present animation.
	 */
	@Override
	public void onPrePageEvent() {
		mainActivity.presentViewController(SettingActivity.class, null, true);
	}

	@Override
	public void onNextPageEvent() {
		mainActivity.presentViewController(
				RightSettingActivity.class, null, true);
	}
	
	/**
	 * Single mode (flag true) shows only controlView; otherwise the scroll list and hands-free
	 * controls are shown. In both cases the base class handles the event first.
	 */
	@Override
	public void onSingleModelEvent(boolean flag) {
		super.onSingleModelEvent(flag);
		if(flag){
			scrollView.setVisibility(View.GONE);
			controlView.setVisibility(View.VISIBLE);
			dbf.handsControl.setVisibility(View.GONE);
		}else{
			scrollView.setVisibility(View.VISIBLE);
			controlView.setVisibility(View.GONE);
			dbf.handsControl.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onEvent(Event event) {
		super.onEvent(event);
		// After login, users flagged as new see the swipe tip once; storing tutorialSwipe as true
		// stops it from appearing again.
		if(event.tag.equals("EVENT_LOGIN_SUCCESS")){
			Boolean bSwipe = DataCache.readBoolean(Constants.newUserFlag);
			if(bSwipe && !DataCache.readBoolean(Constants.tutorialSwipe)){
				new TipsAlert(getActivity()).showTips(0,Translator.translate("Tutorial:swipe left or right"));
				DataCache.storeBoolean(Constants.tutorialSwipe, true);
			}
		}
	}
}
