package zaltano.gui;

import dradazo.itaffy.me.dradazo.gui.BaseActivity;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;

import hsl.p2pipcam.activity.BridgeService;
import hsl.p2pipcam.activity.MyRender;
import hsl.p2pipcam.activity.RecordPlayListener;
import hsl.p2pipcam.nativecaller.DeviceSDK;

import zaltano.util.MySeekBar;

/**
 * 回放摄像机SD卡中的录像（由RecordSearchActivity打开）
 */
public class RecordPlayActivity extends BaseActivity implements RecordPlayListener {
    GLSurfaceView glView;
    MyRender myRender;
    MySeekBar seekBar;
    Button playBtn;
    String fileName;
    boolean isPause = false;
    boolean isEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_play);
        fileName = getIntent().getStringExtra("fileName");

        Button leftBtn = (Button) findViewById(R.id.nav_bar_left_btn);
        leftBtn.setText(Translator.translate("Back"));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popViewController(true);
            }
        });
        TextView title = (TextView) findViewById(R.id.nav_bar_name_text);
        title.setText(fileName);

        seekBar = (MySeekBar) findViewById(R.id.record_seek_bar);
        seekBar.setMax(100);
        playBtn = (Button) findViewById(R.id.play_btn);
        playBtn.setText(Translator.translate("Pause"));
        playBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isEnd) {
                    startPlay();
                    return;
                }
                isPause = !isPause;
                DeviceSDK.pausePlayRecord(IPCMainActivity.userid, isPause);
                playBtn.setText(Translator.translate(isPause ? "Play" : "Pause"));
            }
        });

        glView = (GLSurfaceView) findViewById(R.id.record_glview);
        myRender = new MyRender(glView);
        glView.setRenderer(myRender);
        DeviceSDK.setRecordRender(IPCMainActivity.userid, myRender);
        BridgeService.setRecordPlayListener(this);
        startPlay();
    }

    private void startPlay() {
        isEnd = false;
        isPause = false;
        seekBar.setProgress(0);
        playBtn.setText(Translator.translate("Pause"));
        DeviceSDK.startPlayRecord(IPCMainActivity.userid, fileName, 0);
    }

    @Override
    public void callBack_RecordPlayPos(long userid, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(position);
                if (position >= 100) {
                    isEnd = true;
                    playBtn.setText(Translator.translate("Play"));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BridgeService.setRecordPlayListener(null);
        DeviceSDK.stopPlayRecord(IPCMainActivity.userid);
        DeviceSDK.setRecordRender(IPCMainActivity.userid, null);
    }
}
