/*
 * Shows an HTML tip in a separate untitled AlertDialog created from this dialog's context,
 * optionally placed near the top at a given vertical offset and closed by tapping the text or its
 * surrounding layout. The class also serves as an Html.ImageGetter, loading images through
 * DensityUtil and giving each one its intrinsic size as bounds.
 */
package dradazo.itaffy.me.dradazo.gui;

import dradazo.itaffy.me.dradazo.util.DensityUtil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dinsafe.magictrlair.iget.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class TipsAlert extends Dialog implements Html.ImageGetter {
    public TipsAlert(Context context) {
        super(context);
    }

    public LinearLayout contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_tips);
    }


    public void showTips(int offset_y,String description){

        final AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
        dlg.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dlg.setCancelable(true);
        this.setCancelable(true);
        final Window window = dlg.getWindow();

        try {
            // An offset of 0 keeps the dialog's default placement.
            if (offset_y!=0){
                WindowManager.LayoutParams lp = window.getAttributes();

                lp.gravity  = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                // Subtracts the window height from the requested offset, e.g. offset 300 with a
                // height of 100 gives y 200 from the top.
                lp.y = offset_y-lp.height;

                window.setAttributes(lp);
            }

            // A RuntimeException from setting attributes or showing is only logged, and the
            // content below is still inflated and attached.
            dlg.show();
        } catch (RuntimeException e) {
            Log.e("exp",e.toString());
        }

        LayoutInflater factory = LayoutInflater.from(this.getContext());
        contentView = (LinearLayout) factory.inflate(R.layout.alert_tips, null);

        HtmlTextView txt_description = (HtmlTextView) contentView.findViewById(R.id.tips_txt_description);
        txt_description.setHtmlFromString(description, true);

        txt_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // Replaces the dialog window's content after show() with the inflated tip layout.
        window.setContentView(contentView);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    @Override
    public Drawable getDrawable(String s) {
        Drawable drawable = DensityUtil.loadDrawable(s);

        // Bounds must be set or the HTML text has no size to draw the image at.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

}
