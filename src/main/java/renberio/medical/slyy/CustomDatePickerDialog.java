/*
 * Date picker dialog limited to a range from start to end, given in milliseconds as DatePicker
 * expects. Its text fields cannot be typed into, so the date changes only through the picker
 * controls. show() remembers the date shown at opening, and a back press restores it if the user
 * changed it. The dialog does not close on outside touches.
 */
package renberio.medical.slyy;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

public class CustomDatePickerDialog extends DatePickerDialog {


    private int yearOrg, monthOrg, dayOrg;
    private DatePicker datePicker;


    public CustomDatePickerDialog(Context context, int theme,
                                  OnDateSetListener callBack, int year, int monthOfYear,
                                  int dayOfMonth,long start,long end) {
        super(context, theme, callBack, year, monthOfYear, dayOfMonth);

        init(start,end);
    }

    public CustomDatePickerDialog(Context context,
                                  OnDateSetListener callBack, int year, int monthOfYear,
                                  int dayOfMonth,long start,long end) {
        super(context, callBack, year, monthOfYear, dayOfMonth);

        init(start,end);
    }

    private void init(long start,long end){
    	setCanceledOnTouchOutside(false);
    	setDatePicker(start,end);
    }
    
    private void setDatePicker(long start,long end){
    	datePicker = getDatePicker();
    	datePicker.setMinDate(start);
    	datePicker.setMaxDate(end);
    	setTextDisabled(datePicker);
    }

    // 禁止直接编辑日期输入框
    private static void setTextDisabled(View v) {
        // Walks the view tree depth-first and makes every EditText it finds non-focusable, which
        // keeps the keyboard away; other leaf views are left alone.
        if(v instanceof ViewGroup){
            ViewGroup vg = (ViewGroup)v;
            int count = vg.getChildCount();
            for(int i=0;i<count;i++){
                setTextDisabled(vg.getChildAt(i));
            }
        }else if(v instanceof EditText){
            TextView ed = (TextView)v;
            ed.setFocusable(false);
        }
    }

    public void show() {
        super.show();
        // Read after super.show(), so the saved date is the one on screen when the dialog opens.
        yearOrg = datePicker.getYear();
        monthOrg = datePicker.getMonth();
        dayOrg = datePicker.getDayOfMonth();
    }


    public void onBackPressed() {
        super.onBackPressed();
        // updateDate is called only when one of the three fields differs from the saved values.
        if (yearOrg != datePicker.getYear() || monthOrg != datePicker.getMonth() || dayOrg != datePicker.getDayOfMonth()) {
            updateDate(yearOrg, monthOrg, dayOrg);
        }
    }
    
    // 不调用父类的onStop
    protected void onStop() {
    }
}
