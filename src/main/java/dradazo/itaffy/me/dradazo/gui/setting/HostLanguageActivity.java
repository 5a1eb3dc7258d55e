/*
 * Shows a fixed list of host languages and, after the user confirms, sends the chosen one to the
 * host as a text command. resetData fills the inherited datas list with one map per row: "view"
 * picks the row layout, "text" holds the label and "action" names the method for that row. Each of
 * the 35 setLanN methods passes its two-digit code to setLan, which asks for confirmation and then
 * hands the command to a new CommandSender. Row order, action names and codes line up one to one,
 * so row N names setLanN, which sends N written as two digits.
 */
package dradazo.itaffy.me.dradazo.gui.setting;

import dradazo.itaffy.me.dradazo.gui.BaseListActivity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * All screen state lives in the inherited datas list; the class adds no fields of its own.
 */
public class HostLanguageActivity extends BaseListActivity {
    /**
     * The previous-page event only calls popViewController(true); nothing is sent or saved on the
     * way out.
     */
    @Override
    public void onPrePageEvent() {
        this.popViewController(true);
    }

    /**
     * Rebuilds the whole row list and then calls resetListViewLayout, so calling it again does not
     * pile up duplicate rows. The result is the description, a full separator, 35 language rows
     * each followed by a separator, and a closing textview_cell row.
     */
    @Override
    public void resetData() {
        // The heading, the description and the dialog strings go through Translator, while the
        // language labels are literal strings shown as written.
        dbf.singleBut.setText(Translator.translate("Host Language"));

        // The list is created on the first call and cleared on later ones, so the same list object
        // is kept across rebuilds.
        if (this.datas == null) {
            this.datas = Lists.newArrayList();
        } else {
            this.datas.clear();
        }

        // 横线 1 cell
        Map<String, Object> sp_line = Maps.newHashMap();
        // Each separator map carries only a "view" key, and each single instance is added many
        // times; nothing modifies them after this point.
        sp_line.put("view", R.layout.under_line);
        // The left-margin separator goes between language rows, while the full-width one follows
        // the description and each row from 繁體中文 on.
        Map<String, Object> sp_left_line = Maps.newHashMap();
        sp_left_line.put("view", R.layout.left_margin_under_line);

        // set lan desc
        Map<String, Object> desc = Maps.newHashMap();
        // Unlike the language rows, the description row has no "action" key.
        desc.put("text", Translator.translate("Host Language Description"));
        desc.put("view", R.layout.textview3_cell);
        datas.add(desc);
        datas.add(sp_line);

        // set cells
        Map<String, Object> lan1 = Maps.newHashMap();
        // The "action" string spells the name of a public method below, so a row and its setLanN
        // method have to be renamed together.
        lan1.put("text", "English");
        lan1.put("view", R.layout.normal_cell);
        lan1.put("action", "setLan1");
        this.datas.add(lan1);
        this.datas.add(sp_left_line);

        Map<String, Object> lan2 = Maps.newHashMap();
        lan2.put("text", "中文");
        lan2.put("view", R.layout.normal_cell);
        lan2.put("action", "setLan2");
        this.datas.add(lan2);
        this.datas.add(sp_left_line);

        Map<String, Object> lan3 = Maps.newHashMap();
        lan3.put("text", "русский язык");
        lan3.put("view", R.layout.normal_cell);
        lan3.put("action", "setLan3");
        this.datas.add(lan3);
        this.datas.add(sp_left_line);

        Map<String, Object> lan4 = Maps.newHashMap();
        lan4.put("text", "Français");
        lan4.put("view", R.layout.normal_cell);
        lan4.put("action", "setLan4");
        this.datas.add(lan4);
        this.datas.add(sp_left_line);

        Map<String, Object> lan5 = Maps.newHashMap();
        lan5.put("text", "Español");
        lan5.put("view", R.layout.normal_cell);
        lan5.put("action", "setLan5");
        this.datas.add(lan5);
        this.datas.add(sp_left_line);

        Map<String, Object> lan6 = Maps.newHashMap();
        lan6.put("text", "Deutsch");
        lan6.put("view", R.layout.normal_cell);
        lan6.put("action", "setLan6");
        this.datas.add(lan6);
        this.datas.add(sp_left_line);

        Map<String, Object> lan7 = Maps.newHashMap();
        lan7.put("text", "Čeština");
        lan7.put("view", R.layout.normal_cell);
        lan7.put("action", "setLan7");
        this.datas.add(lan7);
        this.datas.add(sp_left_line);

        Map<String, Object> lan8 = Maps.newHashMap();
        lan8.put("text", "Italiano");
        lan8.put("view", R.layout.normal_cell);
        lan8.put("action", "setLan8");
        this.datas.add(lan8);
        this.datas.add(sp_left_line);

        Map<String, Object> lan9 = Maps.newHashMap();
        lan9.put("text", "português");
        lan9.put("view", R.layout.normal_cell);
        lan9.put("action", "setLan9");
        this.datas.add(lan9);
        this.datas.add(sp_left_line);

        Map<String, Object> lan10 = Maps.newHashMap();
        lan10.put("text", "ภาษาไทย");
        lan10.put("view", R.layout.normal_cell);
        lan10.put("action", "setLan10");
        this.datas.add(lan10);
        this.datas.add(sp_left_line);

        Map<String, Object> lan11 = Maps.newHashMap();
        lan11.put("text", "Svenska");
        lan11.put("view", R.layout.normal_cell);
        lan11.put("action", "setLan11");
        this.datas.add(lan11);
        this.datas.add(sp_left_line);

        Map<String, Object> lan12 = Maps.newHashMap();
        lan12.put("text", "Nederlands");
        lan12.put("view", R.layout.normal_cell);
        lan12.put("action", "setLan12");
        this.datas.add(lan12);
        this.datas.add(sp_left_line);

        Map<String, Object> lan13 = Maps.newHashMap();
        lan13.put("text", "日本語");
        lan13.put("view", R.layout.normal_cell);
        lan13.put("action", "setLan13");
        this.datas.add(lan13);
        this.datas.add(sp_left_line);

        Map<String, Object> lan14 = Maps.newHashMap();
        lan14.put("text", "한글");
        lan14.put("view", R.layout.normal_cell);
        lan14.put("action", "setLan14");
        this.datas.add(lan14);
        this.datas.add(sp_left_line);

        Map<String, Object> lan15 = Maps.newHashMap();
        lan15.put("text", "Dansk");
        lan15.put("view", R.layout.normal_cell);
        lan15.put("action", "setLan15");
        this.datas.add(lan15);
        this.datas.add(sp_left_line);

        Map<String, Object> lan16 = Maps.newHashMap();
        lan16.put("text", "Suomi");
        lan16.put("view", R.layout.normal_cell);
        lan16.put("action", "setLan16");
        this.datas.add(lan16);
        this.datas.add(sp_left_line);

        Map<String, Object> lan17 = Maps.newHashMap();
        lan17.put("text", "Norsk");
        lan17.put("view", R.layout.normal_cell);
        lan17.put("action", "setLan17");
        this.datas.add(lan17);
        this.datas.add(sp_left_line);

        Map<String, Object> lan18 = Maps.newHashMap();
        lan18.put("text", "Türkçe");
        lan18.put("view", R.layout.normal_cell);
        lan18.put("action", "setLan18");
        this.datas.add(lan18);
        this.datas.add(sp_left_line);

        Map<String, Object> lan19 = Maps.newHashMap();
        lan19.put("text", "Ελληνικά");
        lan19.put("view", R.layout.normal_cell);
        lan19.put("action", "setLan19");
        this.datas.add(lan19);
        this.datas.add(sp_left_line);

        Map<String, Object> lan20 = Maps.newHashMap();
        lan20.put("text", "Bahasa Indonesia");
        lan20.put("view", R.layout.normal_cell);
        lan20.put("action", "setLan20");
        this.datas.add(lan20);
        this.datas.add(sp_left_line);

        Map<String, Object> lan21 = Maps.newHashMap();
        lan21.put("text", "Bahasa Malaysia");
        lan21.put("view", R.layout.normal_cell);
        lan21.put("action", "setLan21");
        this.datas.add(lan21);
        this.datas.add(sp_left_line);

        Map<String, Object> lan22 = Maps.newHashMap();
        lan22.put("text", "हिन्दी");
        lan22.put("view", R.layout.normal_cell);
        lan22.put("action", "setLan22");
        this.datas.add(lan22);
        this.datas.add(sp_left_line);

        Map<String, Object> lan23 = Maps.newHashMap();
        lan23.put("text", "Magyar");
        lan23.put("view", R.layout.normal_cell);
        lan23.put("action", "setLan23");
        this.datas.add(lan23);
        this.datas.add(sp_left_line);

        Map<String, Object> lan24 = Maps.newHashMap();
        lan24.put("text", "Polski");
        lan24.put("view", R.layout.normal_cell);
        lan24.put("action", "setLan24");
        this.datas.add(lan24);
        this.datas.add(sp_left_line);

        Map<String, Object> lan25 = Maps.newHashMap();
        lan25.put("text", "Slovenčina");
        lan25.put("view", R.layout.normal_cell);
        lan25.put("action", "setLan25");
        this.datas.add(lan25);
        this.datas.add(sp_left_line);

        Map<String, Object> lan26 = Maps.newHashMap();
        lan26.put("text", "українська мова");
        lan26.put("view", R.layout.normal_cell);
        lan26.put("action", "setLan26");
        this.datas.add(lan26);
        this.datas.add(sp_left_line);

        Map<String, Object> lan27 = Maps.newHashMap();
        lan27.put("text", "Hrvatski");
        lan27.put("view", R.layout.normal_cell);
        lan27.put("action", "setLan27");
        this.datas.add(lan27);
        this.datas.add(sp_left_line);

        Map<String, Object> lan28 = Maps.newHashMap();
        lan28.put("text", "Català");
        lan28.put("view", R.layout.normal_cell);
        lan28.put("action", "setLan28");
        this.datas.add(lan28);
        this.datas.add(sp_left_line);

        Map<String, Object> lan29 = Maps.newHashMap();
        lan29.put("text", "Română");
        lan29.put("view", R.layout.normal_cell);
        lan29.put("action", "setLan29");
        this.datas.add(lan29);
        this.datas.add(sp_left_line);

        Map<String, Object> lan30 = Maps.newHashMap();
        lan30.put("text", "עִבְרִית");
        // Rows 30 and 31 are the only language rows that use normal_left_cell instead of
        // normal_cell.
        lan30.put("view", R.layout.normal_left_cell);
        lan30.put("action", "setLan30");
        this.datas.add(lan30);
        this.datas.add(sp_left_line);

        Map<String, Object> lan31 = Maps.newHashMap();
        lan31.put("text", "اللغة العربية");
        lan31.put("view", R.layout.normal_left_cell);
        lan31.put("action", "setLan31");
        this.datas.add(lan31);
        this.datas.add(sp_left_line);

        Map<String, Object> lan32 = Maps.newHashMap();
        lan32.put("text", "繁體中文");
        lan32.put("view", R.layout.normal_cell);
        lan32.put("action", "setLan32");
        this.datas.add(lan32);
        this.datas.add(sp_line);

        Map<String, Object> lan33 = Maps.newHashMap();
        // The last three labels are English words rather than native names; the label is for
        // display only, and the code sent comes solely from setLan33 to setLan35.
        lan33.put("text", "Bulgarian");
        lan33.put("view", R.layout.normal_cell);
        lan33.put("action", "setLan33");
        this.datas.add(lan33);
        this.datas.add(sp_line);

        Map<String, Object> lan34 = Maps.newHashMap();
        lan34.put("text", "Persian");
        lan34.put("view", R.layout.normal_cell);
        lan34.put("action", "setLan34");
        this.datas.add(lan34);
        this.datas.add(sp_line);

        Map<String, Object> lan35 = Maps.newHashMap();
        lan35.put("text", "Slovenia");
        lan35.put("view", R.layout.normal_cell);
        lan35.put("action", "setLan35");
        this.datas.add(lan35);
        this.datas.add(sp_line);
        
        // A closing row using textview_cell, with no text or action, ends the list.
        Map<String, Object> spline = Maps.newHashMap();
        spline.put("view", R.layout.textview_cell);
        this.datas.add(spline);
        // Runs last so the list view is laid out from the complete set of rows.
        this.resetListViewLayout();
    }

    /**
     * Shows a Yes/No confirmation and sends nothing unless Yes is pressed. The lan argument is
     * inserted as given, so callers must supply the two-digit code themselves.
     */
    public void setLan(final String lan) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Translator.translate("Send commands"));
        builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The command is "01", then the code, then "#": setLan3 passes "03" and produces
                // "0103#", and setLan35 produces "0135#".
                String cmd = "01" + lan + "#";
                CommandSender sender = new CommandSender();
                // A fresh CommandSender is built for each confirmation and given this activity as
                // context and a translated title before send().
                sender.setContext(HostLanguageActivity.this).setCommand(cmd).setTitle(Translator.translate("CMD Set Host Language")).send();
            }
        });
        // A null listener on No just closes the dialog without sending a command.
        builder.setNegativeButton(Translator.translate("No"), null);
        // The message view is looked up after show() because the dialog's views exist only once it
        // is shown; the message is then centred.
        AlertDialog dialog = builder.show();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * These methods are the targets of the "action" keys in resetData; each forwards its own fixed
     * code, and codes 1 to 9 are written with a leading zero.
     */
    public void setLan1() {
        this.setLan("01");
    }

    public void setLan2() {
        this.setLan("02");
    }

    public void setLan3() {
        this.setLan("03");
    }

    public void setLan4() {
        this.setLan("04");
    }

    public void setLan5() {
        this.setLan("05");
    }

    public void setLan6() {
        this.setLan("06");
    }

    public void setLan7() {
        this.setLan("07");
    }

    public void setLan8() {
        this.setLan("08");
    }

    public void setLan9() {
        this.setLan("09");
    }

    /**
     * From setLan10 on, the code is simply N, which already has two digits.
     */
    public void setLan10() {
        this.setLan("10");
    }

    public void setLan11() {
        this.setLan("11");
    }

    public void setLan12() {
        this.setLan("12");
    }

    public void setLan13() {
        this.setLan("13");
    }

    public void setLan14() {
        this.setLan("14");
    }

    public void setLan15() {
        this.setLan("15");
    }

    public void setLan16() {
        this.setLan("16");
    }

    public void setLan17() {
        this.setLan("17");
    }

    public void setLan18() {
        this.setLan("18");
    }

    public void setLan19() {
        this.setLan("19");
    }

    public void setLan20() {
        this.setLan("20");
    }

    public void setLan21() {
        this.setLan("21");
    }

    public void setLan22() {
        this.setLan("22");
    }

    public void setLan23() {
        this.setLan("23");
    }

    public void setLan24() {
        this.setLan("24");
    }

    public void setLan25() {
        this.setLan("25");
    }

    public void setLan26() {
        this.setLan("26");
    }

    public void setLan27() {
        this.setLan("27");
    }

    public void setLan28() {
        this.setLan("28");
    }

    public void setLan29() {
        this.setLan("29");
    }

    public void setLan30() {
        this.setLan("30");
    }

    public void setLan31() {
        this.setLan("31");
    }

    public void setLan32() {
        this.setLan("32");
    }

    public void setLan33() {
        this.setLan("33");
    }

    public void setLan34() {
        this.setLan("34");
    }
    
    public void setLan35() {
        // This is the highest code in the list; a new language needs both a row in resetData and a
        // matching setLanN with the next code.
        this.setLan("35");
    }
}
