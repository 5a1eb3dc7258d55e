package zaltano.gui;

import dradazo.itaffy.me.dradazo.gui.BaseActivity;
import dradazo.itaffy.me.dradazo.player.CameraInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.content.HiChipDefines;
import com.hichip.control.HiCamera;
import com.hichip.tools.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zaltano.util.LocaleStrings;
import zaltano.util.RecordFile;
import zaltano.util.RecordFileAdapter;

/**
 * 小黑摄像机的录像列表（由HDIPCMainActivity打开）：向已连接的摄像机查询录像，按开始时间从新到旧列出。
 */
public class HDRecordSearchActivity extends BaseActivity implements ICameraIOSessionCallback {
    public static CameraInfo mIpcData;
    List<RecordFile> fileList = new ArrayList<RecordFile>();
    RecordFileAdapter recordFileAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hd_record_search);

        Button leftBtn = (Button) findViewById(R.id.nav_bar_left_btn);
        leftBtn.setText(LocaleStrings.translate("Back"));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popViewController(true);
            }
        });
        TextView title = (TextView) findViewById(R.id.nav_bar_name_text);
        title.setText(mIpcData != null && mIpcData.getName() != null ? mIpcData.getName() : LocaleStrings.translate("Play Record"));

        ListView listView = (ListView) findViewById(R.id.record_list);
        recordFileAdapter = new RecordFileAdapter(this, android.R.layout.simple_list_item_1, fileList);
        listView.setAdapter(recordFileAdapter);
        TextView emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setText(LocaleStrings.translate("No record"));
        listView.setEmptyView(emptyText);

        //查询摄像机的录像
        if (mIpcData != null && mIpcData.getCamera() != null) {
            mIpcData.getCamera().registerIOSessionListener(this);
            mIpcData.getCamera().sendIOCtrl(HiChipDefines.HI_P2P_PB_QUERY_START, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIpcData != null && mIpcData.getCamera() != null) {
            mIpcData.getCamera().unregisterIOSessionListener(this);
        }
    }

    @Override
    public void receiveIOCtrlData(HiCamera camera, int type, byte[] bytes, int result) {
        if (type != HiChipDefines.HI_P2P_PB_QUERY_START || result != 0) {
            return;
        }
        final List<RecordFile> found = new ArrayList<RecordFile>();
        int count = Packet.byteArrayToInt_Little(bytes, 0);
        for (int i = 0; i < count; i++) {
            HiChipDefines.HI_P2P_FILE_INFO info = new HiChipDefines.HI_P2P_FILE_INFO(bytes, 4 + i * HiChipDefines.HI_P2P_FILE_INFO.SIZE);
            RecordFile rf = new RecordFile(info.sFileName, info.sStartTime, info.u32FileSize);
            rf.setFileInfo(info);
            found.add(rf);
        }
        //与RecordSearchActivity相同：新的录像在前
        Collections.sort(found, new Comparator<RecordFile>() {
            @Override
            public int compare(RecordFile lhs, RecordFile rhs) {
                return rhs.getStartTime().compareTo(lhs.getStartTime());
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fileList.clear();
                fileList.addAll(found);
                recordFileAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void receiveSessionState(HiCamera camera, int state) {
    }
}
