/*
 * Sends a Wi-Fi SSID and password to a nearby device as sound. resetData lays out a hint, an SSID
 * input row and a password input row (indexes 0 and 1) between separator rows. getView captures
 * the two EditText fields as those rows are built and prefills the SSID from the phone's current
 * connection. The "play" button runs onNextPageEvent, which reads both fields, raises media volume
 * and plays the encoded data through VoicePlayer, so both input rows must have been rendered
 * first.
 */
package dradazo.itaffy.me.dradazo.gui.accessory.setting;

import dradazo.itaffy.me.dradazo.gui.accessory.ListAccessoryActivity;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Map;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

public class IPCSonicWave extends ListAccessoryActivity {

	private EditText ssidEtView;
	private EditText pwdEtView;
	private VoicePlayer player;

	@Override
	public void resetData() {
		super.resetData();
		dbf.singleBut.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_nav_singlemode_nor),null, null, null);
		dbf.singleBut.setText(Translator.translate("Sonic Wave"));
		dbf.nextBut.setText("play");
		dbf.nextBut.setCompoundDrawablesWithIntrinsicBounds(null,null, null, null);

		// One map instance serves as every separator row; getView only reads rows, so the same
		// instance can appear several times in datas.
		Map<String,Object> line = Maps.newHashMap();
		line.put("view", R.layout.under_line);
		datas.add(line);

		Map<String,Object> dic = null;

		dic = Maps.newHashMap();
		dic.put("text", Translator.translate("Connect wifi by sending sonic wave"));
		dic.put("view", R.layout.textview_left_cell);
		datas.add(dic);

		dic = Maps.newHashMap();
		dic.put("text", Translator.translate("SSID"));
		dic.put("view", R.layout.textview_left_cell);
		datas.add(dic);

		// 分割线
		datas.add(line);
		dic = Maps.newHashMap();
		dic.put("view", R.layout.edittext_cell);
		// "index" marks the input rows so getView keeps a reference to each EditText: 0 for SSID,
		// 1 for password.
		dic.put("index", 0);
		datas.add(dic);
		datas.add(line);

		dic = Maps.newHashMap();
		dic.put("text", Translator.translate("Password"));
		dic.put("view", R.layout.textview_left_cell);
		datas.add(dic);

		datas.add(line);
		dic = Maps.newHashMap();
		dic.put("view", R.layout.edittext_cell);
		dic.put("index", 1);
		datas.add(dic);
		datas.add(line);
		resetListViewLayout();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onItemLongClick(int position) {

	}

	@Override
	public View getView(int position) {
		if(datas == null){
			return null;
		}
		Map map = (Map) getItem(position);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = null;
		try {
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

			try {
				TextView textView = (TextView) view.findViewById(R.id.cellText);
				if (textView != null) {
					String text = (String)map.get("text");
					if (text != null) {
						textView.setText(text);
					}else { //没有text的时候留出10dp的空白
						((ViewGroup) view).setMinimumHeight(DensityUtil.dpToPx(IPCSonicWave.this, 10));
					}
				}
			} catch (Exception e) {
			}
			if (map.containsKey("index")) {
				int cellIndex = (Integer)map.get("index");
				if (cellIndex == 0) { // ssid cell

					// WifiInfo.getSSID reports the name in double quotes, which are removed; if it
					// throws, defaultSSID stays "" and the field is left unfilled.
					WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);  
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
					String defaultSSID = "";
					try {
						defaultSSID = wifiInfo.getSSID();  
						defaultSSID = defaultSSID.replaceAll("\"", "");												
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Each time this row is inflated the field is repointed to the new EditText
					// and refilled with the current SSID.
					ssidEtView = (EditText) view.findViewById(R.id.cellEditText);
					if (!"".equals(defaultSSID)) {
						ssidEtView.setText(defaultSSID);
					}
				} else if (cellIndex == 1) { // pass word cell
					pwdEtView = (EditText) view.findViewById(R.id.cellEditText);
				}
			}
		} catch (Exception e) {

		}
		return view;
	}

	@Override
	public void onNextPageEvent() {
		// Reads the fields captured in getView, so it relies on both input rows having been built.
		String ssid = ssidEtView.getText().toString();
		String pwd  = pwdEtView.getText().toString();
		Log.i("123", "ssid = " + ssid);
		autoSetAudioVolumn();
		player = new VoicePlayer();
		// Nineteen tone frequencies from 4000 Hz to 7600 Hz in 200 Hz steps, set on the player
		// before playback.
		int[] freqs    ={4000, 4200, 4400, 4600, 4800, 5000, 5200, 5400, 5600, 5800, 6000, 6200, 6400,
			6600, 6800, 7000, 7200, 7400, 7600};
		player.setFreqs(freqs);
		// The SSID and password are encoded together, and the resulting bytes are played with the
		// arguments 1 and 200 as given.
		byte[] preData = DataEncoder.encodeSSIDWiFi(ssid, pwd);
		player.play(preData, 1, 200);
	}

	public void autoSetAudioVolumn() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Sets media volume to 60% of its maximum, truncated; with a maximum of 15 it becomes 9,
		// and the flag 0 shows no volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * 0.6), 0);
	}
}
