package zaltano.gui;

import dradazo.itaffy.me.dradazo.gui.BaseActivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;

import zaltano.util.LocaleStrings;

/**
 * 显示摄像机当前的二维码（由IPCMainActivity生成）
 */
public class ReadCurrentPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_current_pwd);
        Bundle extras = getIntent().getExtras();

        Button leftBtn = (Button) findViewById(R.id.nav_bar_left_btn);
        leftBtn.setText(LocaleStrings.translate("Back"));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popViewController(true);
            }
        });
        TextView title = (TextView) findViewById(R.id.nav_bar_name_text);
        title.setText(LocaleStrings.translate("Show QR Code"));

        if (extras == null) {
            return;
        }
        Bitmap bitmap = extras.getParcelable("bitmap");
        if (bitmap != null) {
            ((ImageView) findViewById(R.id.qr_code_image)).setImageBitmap(bitmap);
        }
        ((TextView) findViewById(R.id.ipc_name_text)).setText(extras.getString("name"));
        ((TextView) findViewById(R.id.ipc_id_text)).setText(extras.getString("devID"));
    }
}
