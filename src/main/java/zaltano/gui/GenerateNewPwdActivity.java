package zaltano.gui;

import dradazo.itaffy.me.dradazo.gui.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.gson.GsonBuilder;

import hsl.p2pipcam.nativecaller.NativeCaller;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zaltano.util.ImageUtil;
import zaltano.util.LocaleStrings;

/**
 * 生成新的二维码：确认后修改摄像机密码，并广播新的key给ChangePwdBroadcastReceiver保存
 */
public class GenerateNewPwdActivity extends BaseActivity {
    String devID;
    String newPwd;
    HashMap<String, Object> mDataMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_new_pwd);
        Bundle extras = getIntent().getExtras();
        devID = extras.getString("devID");
        newPwd = extras.getString("pwd");
        mDataMap = (HashMap<String, Object>) extras.getSerializable("mDataMap");

        Button leftBtn = (Button) findViewById(R.id.nav_bar_left_btn);
        leftBtn.setText(LocaleStrings.translate("Back"));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popViewController(true);
            }
        });
        TextView title = (TextView) findViewById(R.id.nav_bar_name_text);
        title.setText(LocaleStrings.translate("New QR Code"));

        if (mDataMap != null) {
            String qrStr = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(mDataMap);
            ((ImageView) findViewById(R.id.qr_code_image)).setImageBitmap(ImageUtil.createQrCode(qrStr));
        }
        ((TextView) findViewById(R.id.ipc_name_text)).setText(extras.getString("name"));
        ((TextView) findViewById(R.id.ipc_id_text)).setText(devID);

        Button confirmBtn = (Button) findViewById(R.id.confirm_btn);
        confirmBtn.setText(LocaleStrings.translate("OK"));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changePwd();
            }
        });
    }

    private void changePwd() {
        if (newPwd == null || mDataMap == null || IPCMainActivity.userid == 0) {
            popViewController(true);
            return;
        }
        //设置摄像机密码（与IPCMainActivity初始化时相同）
        try {
            JSONObject pwdParam = new JSONObject();
            pwdParam.put("user1", "");
            pwdParam.put("pwd1", "");
            pwdParam.put("user2", "");
            pwdParam.put("pwd2", "");
            pwdParam.put("user3", "admin");
            pwdParam.put("pwd3", newPwd);
            NativeCaller.SetParam(IPCMainActivity.userid, 8194, pwdParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //保存新的key
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", mDataMap.get("id"));
        map.put("key", mDataMap.get("key"));
        Intent intent = new Intent("com.dinsafe.magictrlair.iget.CHANGE_PWD");
        intent.setPackage(getPackageName());
        intent.putExtra("mDataMap", map);
        sendBroadcast(intent);

        setResult(RESULT_OK);
        popViewController(true);
    }
}
