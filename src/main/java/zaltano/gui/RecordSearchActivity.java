/*
 * Lists recordings stored on a camera device for a chosen date range and opens one for playback
 * when it is tapped. A query goes out through DeviceSDK.getRecordVideo using the begin and end
 * calendars. Results come back one file at a time through the recordFileList callback, which this
 * activity receives after registering itself with BridgeService. Each callback adds to fileList,
 * and once the list reaches the reported count it is sorted newest first and the adapter is
 * refreshed.
 */
package zaltano.gui;

import dradazo.itaffy.me.dradazo.gui.BaseActivity;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;

import hsl.p2pipcam.activity.BridgeService;
import hsl.p2pipcam.activity.SettingsListener;
import hsl.p2pipcam.nativecaller.DeviceSDK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import zaltano.util.RecordFile;
import zaltano.util.RecordFileAdapter;

public class RecordSearchActivity extends BaseActivity implements SettingsListener{
	private TextView nav_bar_name_textObj;
    ListView listView;
	RecordFileAdapter recordFileAdapter;
	List<RecordFile> fileList ;
	/**
	 * Shared by the sort comparator and the fixed start date, so record start times must use this
	 * exact pattern to sort correctly.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * The order matters: the dialog handler picks the range by index 0 to 3.
	 */
	String[] dateItems = {Translator.translate("today")
            , Translator.translate("3 days")
            , Translator.translate("a week")
            , Translator.translate("long long ago")};
	/**
	 * Read by getReplayFiles, so both must be set before each query.
	 */
	Calendar beginCalendar ;
	Calendar endCalendar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_search);
		// Registered before the adapter exists, which is why recordFileList checks for a null
		// adapter.
		BridgeService.setSettingsListener(this);
		
		//nav bar
		Button leftBtn = (Button) findViewById(R.id.nav_bar_left_btn);
		leftBtn.setText(Translator.translate("Back"));
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popViewController(true);
			}
		});
		
		nav_bar_name_textObj = (TextView) findViewById(R.id.nav_bar_name_text);
		String localeTitle = Translator.translate("MAGICTRL");
		nav_bar_name_textObj.setText(localeTitle);
		
		Button rightBtn = (Button) findViewById(R.id.nav_bar_right_btn);
		rightBtn.setText(Translator.translate("DateFilter"));
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(RecordSearchActivity.this);
		            builder.setTitle(Translator.translate("Record time"));
		            builder.setItems(dateItems, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	Date date = new Date();
		                	if(which == 0){
		                		beginCalendar = Calendar.getInstance();
		                		// Begin and end share one instance, so the query covers only the
		                		// current day.
		                		endCalendar = beginCalendar;
		                	}else if(which == 1){
		                		Calendar c = new GregorianCalendar();
		                		c.setTime(date);
		                		// Today minus two days gives three days counting today; for
		                		// example, on the 10th the begin day becomes the 8th. The end
		                		// calendar keeps whatever value it already had.
		                		c.add(Calendar.DATE, -2);
		                		beginCalendar = c;
		                	}else if(which == 2){
		                		Calendar c = new GregorianCalendar();
		                		c.setTime(date);
		                		// Minus six gives seven days counting today, for example the 4th
		                		// through the 10th.
		                		c.add(Calendar.DATE, -6);
		                		beginCalendar = c;
		                	}else if(which == 3){
		                		endCalendar = Calendar.getInstance();
		                		Calendar c = new GregorianCalendar();
	                			c.setTime(date);
	                			try {
									// The fixed start is parsed with the shared formatter; if
									// parsing fails, the begin calendar stays unchanged and the
									// query still runs.
									c.setTime(sdf.parse("2015-1-1 0:0:0"));
									beginCalendar = c;
								} catch (ParseException e) {
									
									e.printStackTrace();
								}
		                	}
		                	// Emptying the list first keeps results from the previous range out of
		                	// the new one, since the count check in recordFileList assumes the
		                	// list starts empty.
		                	fileList.clear();
		                	runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									recordFileAdapter.notifyDataSetChanged();
								}
							});
		                	getReplayFiles();
		                }
		            });
		            builder.setNegativeButton(Translator.translate("Cancel"),  null);
		            AlertDialog df = builder.show();
		            df.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			}
		});
		
	   
	    fileList = new ArrayList<RecordFile>();
	    // The adapter wraps this same list object, so later adds and clears show up after
	    // notifyDataSetChanged.
	    recordFileAdapter = new RecordFileAdapter(this, android.R.layout.simple_list_item_1, fileList);
	    listView = (ListView) findViewById(R.id.pull_refresh_list);
	    listView.setAdapter(recordFileAdapter);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes fileList directly, which matches the order the adapter
				// shows after sort.
				RecordFile rf = fileList.get(position);
		        Bundle bundle = new Bundle();
		        bundle.putString("fileName", rf.getFileName());
		        bundle.putInt("fileSize", rf.getFileSize());
		        pushViewController(RecordPlayActivity.class, bundle,true);
			}
		});
	    
	    // The first query on opening covers only today.
	    beginCalendar = Calendar.getInstance();
	    endCalendar = beginCalendar;
	    getReplayFiles();
	}
	
	private void getReplayFiles(){
		int beginYear = beginCalendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so January (0) is sent as 1.
		int beginMonth = beginCalendar.get(Calendar.MONTH) + 1;
		int beginDay = beginCalendar.get(Calendar.DAY_OF_MONTH);
		int endYear = endCalendar.get(Calendar.YEAR);
		int endMonth = endCalendar.get(Calendar.MONTH) + 1;
		int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
		// Results come back asynchronously through recordFileList, not as a return value.
		DeviceSDK.getRecordVideo(IPCMainActivity.userid, beginYear, beginMonth, beginDay, endYear, endMonth, endDay);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private void sort() {
		Collections.sort(fileList, new Comparator<RecordFile>() {

			@Override
			public int compare(RecordFile lhs, RecordFile rhs) {
				try {
					Date lhsDate = sdf.parse(lhs.getStartTime());
					Date rhsDate = sdf.parse(rhs.getStartTime());
					// The arguments are reversed so later start times come first.
					return rhsDate.compareTo(lhsDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Unparsable start times compare as equal, so the stable sort leaves them in their
				// arrival order.
				return 0;
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_record_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void callBack_setParam(long userId, long type, int result) {
		
		
	}

	@Override
	public void callBack_getParam(long userId, long type,
			String param) {
		
	}

	@Override
	public void recordFileList(long userId, final int count,final String fileName,
			String stime, int flen) {
		// Callbacks can arrive before onCreate has built the adapter; those files are dropped.
		if(recordFileAdapter == null)
			return;
		final RecordFile rf = new RecordFile(fileName, stime, flen);
		runOnUiThread(new Runnable() { // the list the adapter shows changes on the UI thread only

			@Override
			public void run() {
				fileList.add(rf);
				// The count is the total the device reports for the query, so the list is sorted
				// and redrawn once, when the last file arrives.
				if(count == fileList.size()){
					sort();
					recordFileAdapter.notifyDataSetChanged();
				}
			}
		});
	}

}
