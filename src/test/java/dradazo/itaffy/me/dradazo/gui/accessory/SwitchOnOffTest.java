package dradazo.itaffy.me.dradazo.gui.accessory;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

/** A smart switch turned on and off from its list. */
public class SwitchOnOffTest extends AccessoryTest {

    @Test
    public void switchIsTurnedOnThenOff() {
        storePanel(PHONE, "123456");
        addAccessory("switch_accessory", "315ABCDEF01", "Lamp");
        tapRow(deviceSetting().getView(), "Smart Switch (1)");
        View list = open(ListSwitchActivity.class).getWindow().getDecorView();
        tapNear(list, "Lamp", "ON");
        confirm();
        assertEquals("AISW=15ABCDEF01,0,*11", smsOut().getText());
        tapNear(list, "Lamp", "OFF");
        confirm();
        assertEquals("AISW=15ABCDEF01,0,*10", smsOut().getText());
    }
}
