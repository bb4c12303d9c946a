/*
 * Horizontal row of step labels separated by arrow text views. Each call to setStepText removes
 * the old views and rebuilds the row from a comma-separated list. Labels share the width equally,
 * and the arrows take only the space they need.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 步骤条：一行显示各步骤名称，中间以箭头分隔。
 */
public class StepView extends LinearLayout {

    private static final String ARROW = "›";

    public StepView(Context context) {
        super(context);
        init();
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Sets the steps from a comma-separated list, e.g. "选择科室,挂号详情,预约成功". Null or "" shows
     * no step.
     */
    public void setStepText(String steps) {
        // Both the ASCII and the full-width comma split. For example, "A，B,C" gives three steps.
        // split drops trailing empty pieces, so "A,B," gives two steps, while "A,,B" keeps an
        // empty middle step.
        String[] names = steps == null || steps.trim().length() == 0 ? new String[0] : steps.split("[,，]");
        removeAllViews();
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                TextView arrow = new TextView(getContext());
                arrow.setText(ARROW);
                arrow.setGravity(Gravity.CENTER);
                addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            TextView step = new TextView(getContext());
            step.setText(names[i].trim());
            step.setGravity(Gravity.CENTER);
            step.setSingleLine(true);
            // Zero width with weight 1 splits the space left after the arrows evenly among the
            // steps.
            addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
