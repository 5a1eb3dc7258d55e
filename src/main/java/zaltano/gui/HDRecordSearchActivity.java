package zaltano.gui;

import dradazo.itaffy.me.dradazo.gui.BaseActivity;
import dradazo.itaffy.me.dradazo.player.CameraInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;

import java.util.ArrayList;
import java.util.List;

import zaltano.util.LocaleStrings;
import zaltano.util.RecordFile;
import zaltano.util.RecordFileAdapter;

/**
 * 小黑摄像机的录像列表（由HDIPCMainActivity打开）。
 * 录像查询命令不在现有的HiChip接口中，列表保持为空。
 */
public class HDRecordSearchActivity extends BaseActivity {
    public static CameraInfo mIpcData;
    List<RecordFile> fileList = new ArrayList<RecordFile>();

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
        listView.setAdapter(new RecordFileAdapter(this, android.R.layout.simple_list_item_1, fileList));
        TextView emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setText(LocaleStrings.translate("No record"));
        listView.setEmptyView(emptyText);
    }
}
