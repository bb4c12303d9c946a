/*
 * Offers inpatient and outpatient lab result lookups. Each click checks the network first and then
 * the stored session. If the needed IDs are present, it opens the lab inquiry screen with lisFlag
 * 1 for inpatient or 0 for outpatient; otherwise it opens the matching screen for entering patient
 * details.
 */
package renberio.medical.slyy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.session.SessionUtil;

public class InquiryLisSelectorActivity extends BaseActivity {
	/**
	 * 住院flag
	 */
	public static final int LIS_IN_FLAG = 1;
	/**
	 * 门诊flag
	 */
	public static final int LIS_OUT_FLAG = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_lis_selector);
		
		//初始化标题栏
		setTitleText(R.string.inquiry_lis_title);
		
		//显示返回按钮
		showBackButton();
		
	}
	
	public void onInLisClick(View v) {
		if (!CheckUtil.checkNetwork(InquiryLisSelectorActivity.this)) {
			Toast.makeText(InquiryLisSelectorActivity.this,
					getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
		}else{
			// Inpatient lookup needs only a non-null, non-empty patient ID.
			if (SessionUtil.getInstance(InquiryLisSelectorActivity.this).getSession().getPatiID()!= null
					&& !"".equals(SessionUtil.getInstance(InquiryLisSelectorActivity.this).getSession().getPatiID()) ) {
		startActivity(new Intent(getString(R.string.ACTION_INQUIRY_LIS_ACTIVITY)).putExtra("lisFlag", LIS_IN_FLAG));
			}else{
				startActivity(new Intent(getString(R.string.ACTION_EDIT_IN_INFO)));
		}
		}
	  }
	
	public void onOutLisClick(View v) {
		if (!CheckUtil.checkNetwork(InquiryLisSelectorActivity.this)) {
			Toast.makeText(InquiryLisSelectorActivity.this,
					getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
		}else{
			// Outpatient lookup needs a non-empty phone plus at least one non-empty ID of the two
			// outpatient IDs. For example, an empty getOutPatiID with getEastOutPatiID and the
			// phone set still opens the lab list, while an empty phone always leads to the edit
			// screen.
			if (((SessionUtil.getInstance(InquiryLisSelectorActivity.this).getSession().getOutPatiID() != null
					&& !"".equals(SessionUtil.getInstance(InquiryLisSelectorActivity.this).getSession().getOutPatiID()))
					|| (SessionUtil.getInstance(InquiryLisSelectorActivity.this).getSession().getEastOutPatiID() != null
					&& !"".equals(SessionUtil.getInstance(InquiryLisSelectorActivity.this).getSession().getEastOutPatiID())))
					&& (SessionUtil.getInstance(InquiryLisSelectorActivity.this).getSession().getUTel() != null 
					&&!"".equals(SessionUtil.getInstance(InquiryLisSelectorActivity.this).getSession().getUTel()))) {
			startActivity(new Intent(getString(R.string.ACTION_INQUIRY_LIS_ACTIVITY)).putExtra("lisFlag", LIS_OUT_FLAG));
		}else{
			startActivity(new Intent(getString(R.string.ACTION_EDIT_OUT_INFO)));
			}
		}
	}
	
}
