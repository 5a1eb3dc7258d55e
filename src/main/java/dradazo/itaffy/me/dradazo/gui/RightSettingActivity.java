/*
 * Builds the settings screen as a flat list of row maps and handles the taps those rows name.
 * resetData refills the shared datas list in display order and then calls resetListViewLayout to
 * redraw it. Each map holds a layout under "view", label text under "text" and an optional "icon";
 * tappable rows also hold an "action" string equal to one of the public method names below. The
 * about, help, feedback and privacy-policy handlers open a web page with the matching URL and a
 * translated title, and setLanguage starts the language package setup.
 */
package dradazo.itaffy.me.dradazo.gui;

import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.Translator;
import dradazo.itaffy.me.dradazo.util.Constants;

import android.util.Log;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Map;

import language.core.base.LanguageConstants;
import config.AppConstants;

public class RightSettingActivity extends BaseListActivity {
    @Override
    public void onPrePageEvent() {

        // Pressing the back button closes this screen.
        dismissViewController(true);
    }

    @Override
    public void resetData(){
        // Labels are looked up through Translator on every refresh rather than once, including the
        // two bar button titles.
        dbf.singleBut.setText(Translator.translate("MAGICTRL"));
        dbf.preBut.setText(Translator.translate("Back"));

        // listview 的 数据源
        if (datas == null){
            datas = Lists.newArrayList();
        }else{
            // Clearing instead of appending means a second call to resetData rebuilds the rows
            // rather than duplicating them.
            datas.clear();
        }

        // The same map instance is added at every full-width separator position, so changing it
        // changes all of those rows.
        Map<String,Object> under_line = Maps.newHashMap(); // 下划线
        under_line.put("view", R.layout.under_line);

        // This indented separator is added only after each optional link row.
        Map<String,Object> left_margin_under_line = Maps.newHashMap(); // 左边缩进的下划线
        left_margin_under_line.put("view", R.layout.left_margin_under_line);


        // 语言设置
        {
            Map<String,Object> language_title = Maps.newHashMap();
            language_title.put("text", Translator.translate("App Setting"));
            language_title.put("view", R.layout.textview_cell);
            datas.add(language_title);

            datas.add(under_line);

            Map<String,Object> language_cell = Maps.newHashMap();
            language_cell.put("text", Translator.translate("Language Setting"));
            language_cell.put("icon", R.drawable.icon_cell_country);
            language_cell.put("view", R.layout.arrow_cell);

            language_cell.put("action", "setLanguage");  // 点击触发event的action ：key+action来控制
            datas.add(language_cell);

        }

        // 关于我们
        {
            datas.add(under_line);


            Map<String,Object> information_title = Maps.newHashMap();
            information_title.put("text", Translator.translate("Infomation"));
            information_title.put("view", R.layout.textview_cell);
            datas.add(information_title);

            datas.add(under_line);
        }



        // The About, Help and Feedback rows each appear only when their URL is not the empty
        // string, and each is followed by an indented separator. With all three set the list has
        // 15 rows. With none set it has 9: two titles, the language row, the privacy row, the
        // version row and four separators.
        if(!"".equals(AppConstants.aboutUrl)){
            Map<String,Object> about_cell = Maps.newHashMap();
            about_cell.put("text", Translator.translate("About Us"));
            about_cell.put("view", R.layout.arrow_cell);
            about_cell.put("action", "about");  // 点击触发event的action ：key+action来控制
            datas.add(about_cell);

            datas.add(left_margin_under_line);

        }
        if(!"".equals(AppConstants.helpUrl)){
            Map<String,Object> help_cell = Maps.newHashMap();
            help_cell.put("text", Translator.translate("Help"));
            help_cell.put("view", R.layout.arrow_cell);
            help_cell.put("action", "help");  // 点击触发event的action ：key+action来控制
            datas.add(help_cell);

            datas.add(left_margin_under_line);

        }
        if(!"".equals(AppConstants.feedbackUrl)){
            Map<String,Object> feedback_cell = Maps.newHashMap();
            feedback_cell.put("text", Translator.translate("Feedback"));
            feedback_cell.put("view", R.layout.arrow_cell);
            feedback_cell.put("action", "feedback");  // 点击触发event的action ：key+action来控制
            datas.add(feedback_cell);

            datas.add(left_margin_under_line);
        }

        // Unlike the three rows above, the privacy policy row is always added.
        Map<String,Object> privacyPolicy_cell = Maps.newHashMap();
        privacyPolicy_cell.put("text", Translator.translate("Privacy policy"));
        privacyPolicy_cell.put("view", R.layout.arrow_cell);
        privacyPolicy_cell.put("action", "privacyPolicy");  // 点击触发event的action ：key+action来控制
        datas.add(privacyPolicy_cell);

        datas.add(under_line);

        Map<String,Object> version_cell = Maps.newHashMap();

        // Shows the installed version with a "v" prefix, so a version name of 2.1.0 gives
        // "v2.1.0". The row has no action, so it is not tied to a handler.
        version_cell.put("text", "v" + DensityUtil.getVersionName(this));
        version_cell.put("view", R.layout.textview_cell);
        datas.add(version_cell);


        // Runs only after the list is complete, so the layout is built from the final rows.
        resetListViewLayout();
    }

    public void about(){
        DensityUtil.openWebPage(this, AppConstants.aboutUrl, Translator.translate("About Us"));
    }

    public void help(){
        DensityUtil.openWebPage(this, AppConstants.helpUrl, Translator.translate("Help"));
    }

    public void feedback(){

        DensityUtil.openWebPage(this, AppConstants.feedbackUrl, Translator.translate("Feedback"));
    }

    public void setLanguage(){
        // Logs the start time in milliseconds, then obtains the language module with the app key
        // and secret and starts it.
        Log.e("setLanguage", String.format(">>begin\t>>>>>>>> %d", System.currentTimeMillis()));
        // 设置语言包
        LanguageConstants.getInstance(this, Constants.APP_KEY, Constants.APP_SECRET).start(true, true);
    }


    public void privacyPolicy(){
        DensityUtil.openWebPage(this, AppConstants.privacyPolicyUrl, Translator.translate("Privacy policy"));
    }

}
