package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * 开关：点击切换开/关，值 1 为开、0 为关。
 */
public class SwitchView extends ToggleButton {

    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Texts shown in the on and off states. */
    public void setToggleText(String textOn, String textOff) {
        setTextOn(textOn);
        setTextOff(textOff);
        // Re-applies the state so the new text shows at once.
        setChecked(isChecked());
    }

    /** Any value other than 0 turns the switch on. */
    public void setToggleValue(int value) {
        setChecked(value != 0);
    }

    /** 1 when on, 0 when off. */
    public int getToggleValue() {
        return isChecked() ? 1 : 0;
    }
}
