/*
 * Stand-in for the vendor's language-pack SDK (not served by any registry). Language packs are JSON
 * tables shipped as app assets (assets/language/<lang>.json); English is the default and fallback.
 * apply() loads the picked (or device) language and posts VERSION_CHECK_EVENT; start() lets the user pick
 * a pack and posts LANGUAGE_CHANGED. Both events are the app's own EventBus Event.
 */
package language.core.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import de.greenrobot.event.EventBus;
import dradazo.itaffy.me.dradazo.event.Event;

public class LanguageConstants {

    public static final String VERSION_CHECK_EVENT = "VERSION_CHECK_EVENT";
    public static final String LANGUAGE_CHANGED = "LANGUAGE_CHANGED";
    private static final String DEFAULT = "en";

    public static Map<String, String> LANG_STR = new HashMap<String, String>();
    public static Map<String, String> DEFAULT_LANG_STR = new HashMap<String, String>();

    private final Context context;

    private LanguageConstants(Context context) {
        this.context = context;
    }

    public static LanguageConstants getInstance(Context context, String appKey, String appSecret) {
        return new LanguageConstants(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("language_pack", Context.MODE_PRIVATE);
    }

    private String[] packs() {
        try {
            String[] files = context.getAssets().list("language");
            String[] names = new String[files.length];
            for (int i = 0; i < files.length; i++) names[i] = files[i].replace(".json", "");
            Arrays.sort(names);
            return names;
        } catch (Exception e) {
            return new String[]{DEFAULT};
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> load(String lang) {
        try (InputStream in = context.getAssets().open("language/" + lang + ".json")) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), HashMap.class);
        } catch (Exception e) {
            return null;
        }
    }

    private void use(String lang) {
        DEFAULT_LANG_STR = load(DEFAULT);
        Map<String, String> table = load(lang);
        LANG_STR = table != null ? table : DEFAULT_LANG_STR;
    }

    public void apply() {
        use(prefs().getString("lang", Locale.getDefault().getLanguage()));
        EventBus.getDefault().post(new Event(VERSION_CHECK_EVENT, null));
    }

    public void start(boolean showDialog, boolean cancelable) {
        final String[] names = packs();
        new AlertDialog.Builder(context).setCancelable(cancelable)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs().edit().putString("lang", names[which]).apply();
                        use(names[which]);
                        EventBus.getDefault().post(new Event(LANGUAGE_CHANGED, null));
                    }
                }).show();
    }
}
