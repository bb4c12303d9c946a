package com.wellebex.medclientuikit.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellebex.hospitalcloudclientlib.R;

import org.json.JSONObject;

/**
 * 性别选择对话框：男、女两个单选按钮，当前性别预先选中。男按钮的 id 为
 * R.id.dialog_sex_man_button，其他选中 id 即为女。
 */
public class SexDialog extends Dialog {

    /** Key of the sex in the personal data: 1 is male, anything else female. */
    public static final String KEY_SEX = "sex";

    private final RadioGroup mGroup;

    public SexDialog(Context context, JSONObject personalData) {
        super(context);
        setTitle("选择性别");
        setCanceledOnTouchOutside(true);

        mGroup = new RadioGroup(context);
        mGroup.setOrientation(RadioGroup.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        mGroup.setPadding(padding, padding, padding, padding);

        RadioButton btnMan = new RadioButton(context);
        btnMan.setId(R.id.dialog_sex_man_button);
        btnMan.setText("男");
        mGroup.addView(btnMan, new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RadioButton btnWoman = new RadioButton(context);
        btnWoman.setId(R.id.uikit_dialog_sex_woman_button);
        btnWoman.setText("女");
        mGroup.addView(btnWoman, new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Checked before any listener is set, so showing the current value reports no change.
        int sex = personalData == null ? 0 : personalData.optInt(KEY_SEX, 0);
        mGroup.check(sex == 1 ? btnMan.getId() : btnWoman.getId());

        setContentView(mGroup);
    }

    /** Called with the checked button's id when the user picks a sex. */
    public void setOnSexChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        mGroup.setOnCheckedChangeListener(listener);
    }
}
