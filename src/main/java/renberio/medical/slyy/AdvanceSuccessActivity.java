/*
 * Shows the confirmed appointment from the AdvanceResultResponse extra and lets the user return to
 * the start of the flow that led here. onCreate binds six text views, reads the response and
 * fromFlag, and then fills the views. Because of that order, the extra must be present, or
 * initView fails on a null response.
 */
package renberio.medical.slyy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import renberio.medical.slyy.model.AdvanceResultResponse;

/**
 * 预约成功页面
 */
public class AdvanceSuccessActivity extends BaseActivity {

    //从普通流程进入
    public static final int FROM_COMMON=0;

    //从引导页进入
    public static final int FROM_GUIDE=1;

    TextView doctor;
    TextView pname;
    TextView time;
    TextView patientNm;
    TextView identifyId;
    TextView phone;
	private AdvanceResultResponse advanceResultResponse;

    /**
     * Defaults to FROM_COMMON when the intent lacks the extra; in onSuccessBackClick any value
     * other than FROM_COMMON is handled the same way as FROM_GUIDE.
     */
    private int fromFlag; //跳转来源 0:从首页进入预约流程 1:从引导页进入预约流程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置View
		setContentView(R.layout.activity_advance_success);

		// 设置标题
		setTitleText(R.string.advance_success_title);

		// 显示带首页的返回按钮
		showHomeBackButton();

        findViewById();
        getData();
        initView();
	}
	
	private void findViewById(){
		doctor = (TextView)findViewById(R.id.advance_success_doctor);
		pname = (TextView)findViewById(R.id.advance_success_pname);
		time = (TextView)findViewById(R.id.advance_success_time);
        patientNm =(TextView)findViewById(R.id.advance_success_patient);
        identifyId =(TextView)findViewById(R.id.advance_success_identify_id);
        phone =(TextView)findViewById(R.id.advance_success_phone_number);

	}
	
	private void getData(){
        Intent intent = getIntent();
        advanceResultResponse = (AdvanceResultResponse) intent.getSerializableExtra("AdvanceResultResponse");
        fromFlag = getIntent().getIntExtra("fromFlag", FROM_COMMON);
	}
	
	private void initView(){
        doctor.setText(advanceResultResponse.getDoctorName());
        pname.setText(advanceResultResponse.getDeptName());
        time.setText(advanceResultResponse.getRTime());
        patientNm.setText(advanceResultResponse.getPatiName());
        identifyId.setText(advanceResultResponse.getIDCard());
        phone.setText(advanceResultResponse.getTelNum());
	}

    public void onSuccessBackClick(View view){
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above the target when the target is
        // already in the task, so the booking screens are removed instead of stacked again.
        if (fromFlag==FROM_COMMON){
            Intent intent = new Intent(getString(R.string.ACTION_ADVANCE_SELECTOR));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else {
            Intent intent = new Intent(getString(R.string.ACTION_SEPARATING_SELECTOR));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
