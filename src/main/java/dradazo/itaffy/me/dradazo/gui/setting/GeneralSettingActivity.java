/*
 * Shows the general settings list for the current device and carries out each row's action.
 * resetData fills missing setting defaults into the cached device map and builds, once, the row
 * list whose "action" strings name methods of this class. The four pickers (delay arm, delay
 * alarm, siren time, speaker volume) share the idx and dialogInterface fields. Each preselects the
 * stored value, asks a second yes/no question on Confirm, and on Yes sends a command string
 * through CommandSender and writes the choice back to the cache. The other rows open other
 * screens, send a time-sync command, or rewrite the cached device and restart setup at
 * Step1Activity. canCloseDialog keeps a picker on screen while its confirmation is open.
 */
package dradazo.itaffy.me.dradazo.gui.setting;

import dradazo.itaffy.me.dradazo.gui.BaseListActivity;
import dradazo.itaffy.me.dradazo.step.Step1Activity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class GeneralSettingActivity extends BaseListActivity {

    /**
     * Labels for both delay pickers, parallel to timeValues: the label at index i stands for the
     * value at index i, so both arrays must keep the same length and order.
     */
    public String[] timeTitles = {
            "0 S",
            "10 s",
            "20 s",
            "30 s",
            "40 s",
            "50 s",
            "60 s",
            "70 s",
            "80 s",
            "90 s",
    };

    /**
     * Two-digit second values that are sent after the "02" or "03" prefix and stored under
     * delay_arm_time or delay_alarm_time. The default "30" set in resetData is index 3 ("30 s").
     */
    public String[] timeValues = {
            "00",
            "10",
            "20",
            "30",
            "40",
            "50",
            "60",
            "70",
            "80",
            "90",
    };

    /**
     * Used both as the picker labels and as the sent and stored values, so speaker_volume holds
     * "1" to "4". The default "4" is index 3.
     */
    public String[] speakerVolumes = {
            "1",
            "2",
            "3",
            "4",
    };

    /**
     * Labels for the siren picker, parallel to sirenValues. The steps are uneven (3 min is
     * followed by 5 min), so an index is not a count of minutes.
     */
    public String[] sirenTitles = {
            "0 min",
            "1 min",
            "2 min",
            "3 min",
            "5 min",
            "10 min",
            "15 min",
            "20 min",
            "25 min",
            "30 min",
    };

    /**
     * Zero-padded two-digit minute values sent after "05" and stored as siren_time. The default
     * "01" is index 1 ("1 min").
     */
    public String[] sirenValues = {
            "00",
            "01",
            "02",
            "03",
            "05",
            "10",
            "15",
            "20",
            "25",
            "30",
    };


    /**
     * Row index of whichever picker is open. It is set from the stored value when the picker
     * opens, changed on each tap, and read by the Yes handler. All four pickers share it, and each
     * one resets it on opening.
     */
    public int idx;

    /**
     * Holds the picker dialog when its Confirm button is pressed. The nested Yes handler receives
     * the confirmation dialog as its own argument, so it needs this field to restore and dismiss
     * the picker.
     */
    public DialogInterface dialogInterface;

    @Override
    public void resetData() {
        final DataCache dataCache = new DataCache(this);
        Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
        // Set when any key was missing, so the device is written back only if something changed.
        boolean dirty = false;
        // A null check only: a key that is present is kept as is, even if its value is not in the
        // picker arrays.
        if (device.get("delay_arm_time") == null) {
            device.put("delay_arm_time", "30");
            dirty = true;
        }
        if (device.get("delay_alarm_time") == null) {
            device.put("delay_alarm_time", "00");
            dirty = true;
        }
        if (device.get("speaker_volume") == null) {
            device.put("speaker_volume", "4");
            dirty = true;
        }
        if (device.get("siren_time") == null) {
            device.put("siren_time", "01");
            dirty = true;
        }
        if (dirty) {
            DeviceUtils.saveDevice(dataCache, device);
        }


        dbf.singleBut.setText(Translator.translate("General Setting"));

        // The rows are built once. Later calls reuse the list, so the translated texts are the
        // ones captured at the first build.
        if (datas == null) {
            datas = Lists.newArrayList();

            // divider, leftDivider and bottom are single map instances added at several positions,
            // so changing one changes every position it appears in.
            Map<String, Object> divider = Maps.newHashMap();
            divider.put("view", R.layout.under_line);
            Map<String, Object> leftDivider = Maps.newHashMap();
            leftDivider.put("view", R.layout.left_margin_under_line);
            Map<String, Object> bottom = Maps.newHashMap();
            bottom.put("view", R.layout.textview_cell);
            // The list opens with a textview_cell and a full-width divider and closes with the
            // same pair in reverse. Rows are separated by left-margin dividers.
            datas.add(bottom);
            datas.add(divider);


            Map<String, Object> sArmingTimer = Maps.newHashMap();
            sArmingTimer.put("text", Translator.translate("Arming Timer"));
            sArmingTimer.put("view", R.layout.arrow_cell);
            // Each "action" value must stay equal to the name of a public no-argument method in
            // this class, such as setArmingTimer.
            sArmingTimer.put("action", "setArmingTimer");
            datas.add(sArmingTimer);
            datas.add(leftDivider);

            Map<String, Object> delayArmTime = Maps.newHashMap();
            delayArmTime.put("text", Translator.translate("Delay Time ARM"));
            delayArmTime.put("view", R.layout.arrow_cell);
            delayArmTime.put("action", "setDelayArmTime");
            datas.add(delayArmTime);
            datas.add(leftDivider);

            Map<String, Object> delayAlarmTime = Maps.newHashMap();
            delayAlarmTime.put("text", Translator.translate("Delay Time ALARM"));
            delayAlarmTime.put("view", R.layout.arrow_cell);
            delayAlarmTime.put("action", "setDelayAlarmTime");
            datas.add(delayAlarmTime);
            datas.add(leftDivider);

            Map<String, Object> sirenTime = Maps.newHashMap();
            sirenTime.put("text", Translator.translate("Siren Time"));
            sirenTime.put("view", R.layout.arrow_cell);
            sirenTime.put("action", "setSirenTime");
            datas.add(sirenTime);
            datas.add(leftDivider);

            Map<String, Object> speakerVolume = Maps.newHashMap();
            speakerVolume.put("text", Translator.translate("Speaker Volume"));
            speakerVolume.put("view", R.layout.arrow_cell);
            speakerVolume.put("action", "setSpeakerVolume");
            datas.add(speakerVolume);
            datas.add(leftDivider);

            Map<String, Object> changeAdminPassword = Maps.newHashMap();
            changeAdminPassword.put("text", Translator.translate("Change Admin Password"));
            changeAdminPassword.put("view", R.layout.arrow_cell);
            changeAdminPassword.put("action", "changeAdminPassword");
            datas.add(changeAdminPassword);
            datas.add(leftDivider);


            Map<String, Object> changeUserPassword = Maps.newHashMap();
            changeUserPassword.put("text", Translator.translate("Change User Password"));
            changeUserPassword.put("view", R.layout.arrow_cell);
            changeUserPassword.put("action", "changeUserPassword");
            datas.add(changeUserPassword);
            datas.add(leftDivider);

            Map<String, Object> re_initialization = Maps.newHashMap();
            re_initialization.put("text", Translator.translate("Re initialization"));
            re_initialization.put("view", R.layout.arrow_cell);
            re_initialization.put("action", "reInit");
            datas.add(re_initialization);
            datas.add(leftDivider);


            Map<String, Object> syncHostTime = Maps.newHashMap();
            syncHostTime.put("text", Translator.translate("Sync Host Time"));
            syncHostTime.put("view", R.layout.arrow_cell);
            syncHostTime.put("action", "syncHostTimeAction");
            datas.add(syncHostTime);
            datas.add(leftDivider);



            Map<String, Object> hostLanguage = Maps.newHashMap();
            hostLanguage.put("text", Translator.translate("Host Language"));
            hostLanguage.put("view", R.layout.arrow_cell);
            hostLanguage.put("action", "setHostLanguage");
            // The last row gets no leftDivider because the full-width divider added next closes
            // the list.
            datas.add(hostLanguage);


            datas.add(divider);
            datas.add(bottom);
        }

        // Runs on every call, even when the list already existed.
        resetListViewLayout();
    }


    public void syncHostTimeAction() {
        // Gives ten digits, two each for year, month, day, hour and minute. Locale.ENGLISH keeps
        // the digits ASCII whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmm", Locale.ENGLISH);
        Date date = new Date();
        String data = format.format(date);
        Log.i("123", "data = " + data);

        // The command is "50", the ten digits and "#", thirteen characters in all. The time is
        // taken when the dialog opens, and tapping Yes later sends that same value.
        final String cmd = "50" + data + "#";
        final String description = Translator.translate("CMD Sync Host Time");

        // The "No" button has a null listener, so it only closes the dialog and sends nothing.
        AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setMessage(Translator.translate("Send commands"))
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new CommandSender().setContext(GeneralSettingActivity.this).setCommand(cmd)
                                .setTitle(description)
                                .send();
                    }
                });
        AlertDialog alertDialog = b.show();
        // The message view exists only after show(), so it is looked up afterwards and centered.
        // The same pattern follows every dialog in this class.
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    public void setHostLanguage(){
        this.pushViewController(HostLanguageActivity.class, null, true);
    }

    public void setArmingTimer() {
        // Unlike the delay and siren timers, the arming timer is edited on its own screen rather
        // than in a dialog.
        this.pushViewController(ArmingTimerActivity.class, null, true);
    }

    public void setDelayArmTime() {
        DataCache dataCache = new DataCache(this);
        // Reads the stored value so the picker opens with it checked.
        Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
        String delayArm = (String) device.get("delay_arm_time");
        // indexOf returns -1 when the stored string is not in timeValues (for example "35"), and
        // then no row is checked.
        idx = Arrays.asList(timeValues).indexOf(delayArm);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Translator.translate("Delay Time(ARM)"));
        // A tap only records the index. Nothing is sent until Confirm and then Yes.
        builder.setSingleChoiceItems(timeTitles, idx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                idx = which;
            }
        });
        builder.setPositiveButton(Translator.translate("Confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves the picker for the nested Yes handler. Clearing mShowing makes the
                // picker's automatic close after this click do nothing, so the picker stays behind
                // the confirmation, and pressing No returns to it.
                dialogInterface = dialog;
                canCloseDialog(dialog, false);
                AlertDialog.Builder b = new AlertDialog.Builder(GeneralSettingActivity.this)
                        .setMessage(Translator.translate("Send commands"))
                        .setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // For example, idx 3 gives "30" and the command "0230#".
                                String delayArm = timeValues[idx];

                                String cmd = "02" + delayArm + "#";
                                String description = Translator.translate("CMD Set Delay Arm Time");
                                new CommandSender().setContext(GeneralSettingActivity.this).setCommand(cmd)
                                        .setTitle(description)
                                        .send();
                                // The device map is read again at click time, so the write starts
                                // from the cache's current content.
                                DataCache dataCache = new DataCache(GeneralSettingActivity.this);
                                Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
                                device.put("delay_arm_time", delayArm);
                                DeviceUtils.saveDevice(dataCache, device);

                                // The flag must be restored before dismiss(). While it is false,
                                // dismiss() leaves the picker on screen.
                                canCloseDialog(dialogInterface, true);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(Translator.translate("No"), null);
                AlertDialog confirm = b.show();
                TextView messageText = (TextView) confirm.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
            }
        });
        builder.setNegativeButton(Translator.translate("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restores the flag, which is still false if the user pressed Confirm and then No.
                // Without this, Cancel would not close the picker.
                canCloseDialog(dialog, true);
            }
        });
        builder.show();
    }

    public void setDelayAlarmTime() {
        // Same flow as setDelayArmTime, but with the "03" prefix and the delay_alarm_time key. It
        // shares timeTitles and timeValues.
        DataCache dataCache = new DataCache(this);
        Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
        String delayAlarm = (String) device.get("delay_alarm_time");
        // With the default "00", idx starts at 0 ("0 S").
        idx = Arrays.asList(timeValues).indexOf(delayAlarm);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Translator.translate("Delay Time(ALARM)"));
        builder.setSingleChoiceItems(timeTitles, idx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                idx = which;
            }
        });
        builder.setPositiveButton(Translator.translate("Confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogInterface = dialog;
                canCloseDialog(dialog, false);
                AlertDialog.Builder b = new AlertDialog.Builder(GeneralSettingActivity.this)
                        .setMessage(Translator.translate("Send commands"))
                        .setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // For example, idx 0 gives "0300#".
                                String cmd = "03" + timeValues[idx] + "#";
                                String description = Translator.translate("CMD Set Delay Alarm Time");
                                new CommandSender().setContext(GeneralSettingActivity.this).setCommand(cmd)
                                        .setTitle(description)
                                        .send();
                                DataCache dataCache = new DataCache(GeneralSettingActivity.this);
                                Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
                                // Stores the same timeValues[idx] that was just sent, so the next
                                // opening preselects it.
                                device.put("delay_alarm_time", timeValues[idx]);
                                DeviceUtils.saveDevice(dataCache, device);

                                canCloseDialog(dialogInterface, true);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(Translator.translate("No"), null);
                AlertDialog confirm = b.show();
                TextView messageText = (TextView) confirm.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
            }
        });
        builder.setNegativeButton(Translator.translate("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                canCloseDialog(dialog, true);
            }
        });
        builder.show();
    }

    public void setSirenTime() {
        // Same flow again, with sirenTitles and sirenValues and the "05" prefix.
        DataCache dataCache = new DataCache(this);
        Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
        String sirenValue = (String) device.get("siren_time");
        // With the default "01", idx starts at 1.
        idx = Arrays.asList(sirenValues).indexOf(sirenValue);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Translator.translate("Siren Time"));
        builder.setSingleChoiceItems(sirenTitles, idx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                idx = which;
            }
        });
        builder.setPositiveButton(Translator.translate("Confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogInterface = dialog;
                canCloseDialog(dialog, false);
                AlertDialog.Builder b = new AlertDialog.Builder(GeneralSettingActivity.this)
                        .setMessage(Translator.translate("Send commands"))
                        .setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // For example, idx 4 gives "05" and the command "0505#".
                                String cmd = "05" + sirenValues[idx] + "#";
                                String description = Translator.translate("CMD Set Siren Time");
                                new CommandSender().setContext(GeneralSettingActivity.this).setCommand(cmd)
                                        .setTitle(description)
                                        .send();
                                DataCache dataCache = new DataCache(GeneralSettingActivity.this);
                                Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
                                device.put("siren_time", sirenValues[idx]);
                                DeviceUtils.saveDevice(dataCache, device);

                                canCloseDialog(dialogInterface, true);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(Translator.translate("No"), null);
                AlertDialog confirm = b.show();
                TextView messageText = (TextView) confirm.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
            }
        });
        builder.setNegativeButton(Translator.translate("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                canCloseDialog(dialog, true);
            }
        });
        builder.show();
    }

    public void setSpeakerVolume() {
        // Same flow, with one array serving as both labels and values.
        DataCache dataCache = new DataCache(this);
        Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
        String volume = (String) device.get("speaker_volume");
        idx = Arrays.asList(speakerVolumes).indexOf(volume);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Translator.translate("Speaker Volume"));
        builder.setSingleChoiceItems(speakerVolumes, idx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                idx = which;
            }
        });
        builder.setPositiveButton(Translator.translate("Confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogInterface = dialog;
                canCloseDialog(dialog, false);
                AlertDialog.Builder b = new AlertDialog.Builder(GeneralSettingActivity.this)
                        .setMessage(Translator.translate("Send commands"))
                        .setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // The values are single digits, so idx 3 gives "134#", one
                                // character shorter than the other setting commands.
                                String cmd = "13" + speakerVolumes[idx] + "#";

                                String description = Translator.translate("CMD Set Speaker Volume");
                                new CommandSender().setContext(GeneralSettingActivity.this).setCommand(cmd)
                                        .setTitle(description)
                                        .send();
                                DataCache dataCache = new DataCache(GeneralSettingActivity.this);
                                Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
                                device.put("speaker_volume", speakerVolumes[idx]);
                                DeviceUtils.saveDevice(dataCache, device);

                                canCloseDialog(dialogInterface, true);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(Translator.translate("No"), null);
                AlertDialog confirm = b.show();
                TextView messageText = (TextView) confirm.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
            }
        });
        builder.setNegativeButton(Translator.translate("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                canCloseDialog(dialog, true);
            }
        });
        builder.show();
    }

    public void changeUserPassword() {
        this.pushViewController(ChangeUserPasswordActivity.class, null, true);
    }

    public void changeAdminPassword() {
        this.pushViewController(ChangeAdminPasswordActivity.class, null, true);
    }

    public void setSmsForward() {
        this.pushViewController(SmsForwardActivity.class, null, true);
    }

    public void reInit() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Translator.translate("Save Configuration?"));
        builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataCache dataCache = new DataCache(GeneralSettingActivity.this);
                // Yes keeps the whole cached map, including the stored timer and volume settings.
                // It writes directly under "KEY_CACHE_DEVICE" instead of calling
                // DeviceUtils.saveDevice.
                Map device = DeviceUtils.getCurrentDeviceMap(dataCache);
                device.put("new_device", false);
                dataCache.putObject("KEY_CACHE_DEVICE", device);
                Bundle setting = new Bundle();
                // Passed to Step1Activity as an extra.
                setting.putBoolean("showBackButton", true);
                pushViewController(Step1Activity.class, setting, true);

                // Finishing after the push takes this screen away, so going back from the setup
                // flow does not land here.
                GeneralSettingActivity.this.finish();
            }
        });
        builder.setNegativeButton(Translator.translate("No"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataCache dataCache = new DataCache(GeneralSettingActivity.this);
                Map device = DeviceUtils.getCurrentDeviceMap(dataCache);
                // No replaces the cache with a new map holding only id, country_code, phone, pwd,
                // name and new_device. Settings such as delay_arm_time are dropped, so the next
                // resetData call fills in the defaults again.
                Map data = Maps.newHashMap();
                data.put("id", device.get("id"));
                data.put("country_code", device.get("country_code"));
                data.put("phone", device.get("phone"));
                data.put("pwd", device.get("pwd"));
                data.put("name", device.get("name"));
                data.put("new_device", false);
                dataCache.putObject("KEY_CACHE_DEVICE", data);
                Bundle setting = new Bundle();
                setting.putBoolean("showBackButton", true);
                pushViewController(Step1Activity.class, setting, true);

                GeneralSettingActivity.this.finish();
            }
        });
        AlertDialog dialog = builder.show();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        // Centers the question text, as in the other dialogs.
        messageText.setGravity(Gravity.CENTER);
    }

    // Toggles the dialog's internal "mShowing" flag so that a button click does not close it.
    private void canCloseDialog(DialogInterface dialog, boolean canClose) {
        try {
            // mShowing is declared in android.app.Dialog, so it is looked up on the superclass of
            // the concrete dialog class. That matches android.app.AlertDialog, which extends
            // Dialog directly.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            // The field is private, so access checks must be lifted before it can be set.
            field.setAccessible(true);
            field.set(dialog, canClose);
        } catch (Exception e) {
            // On any failure the stack trace is printed and the flag stays as it was, so the
            // dialog closes on the click as usual.
            e.printStackTrace();
        }
    }
}
