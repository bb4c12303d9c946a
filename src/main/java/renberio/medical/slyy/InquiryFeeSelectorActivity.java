/*
 * Menu of fee and balance queries, with one click handler per entry. Each handler first checks the
 * network and only shows a toast when there is none. Otherwise it reads the session: if the
 * patient number it needs is missing, it opens an edit-info screen, and if it is present, it opens
 * the query screen. Screens are started through intent actions stored as string resources. The two
 * balance handlers open the same screen and tell it apart with the banlanceFlag extra.
 */
package renberio.medical.slyy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.session.SessionUtil;

/**
 * 费用查询
 */
public class InquiryFeeSelectorActivity extends BaseActivity
{
    /**
     * Values sent as the banlanceFlag extra: onOutBanlanceClick sends BANLANCE_OUT_FLAG, and
     * onInBanlanceClick sends BANLANCE_IN_FLAG.
     */
    public static final int BANLANCE_OUT_FLAG = 0;
    public static final int BANLANCE_IN_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_fee_selector);
        setTitleText(R.string.inquiry_fee_selector);
        showBackButton();
    }

    /**
     * 门诊费用明细
     * 
     * @param view
     */
    public void onInquiryFeeClick(View view)
    {
        // 检查网络
        if (!CheckUtil.checkNetwork(this))
        {
            Toast.makeText(this, this.getString(R.string.error_check_network),
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Either the outpatient number or the emergency number is enough. The edit screen
            // opens only when both are null or empty.
            String outPatiID = SessionUtil.getInstance(this).getSession()
                    .getOutPatiID();
            String eastOutPatiID = SessionUtil.getInstance(this).getSession()
                    .getEastOutPatiID();
            // 检测门诊号是否绑定过，如果绑定过就进入界面，反之要进行绑定
            if ((outPatiID == null || "".equals(outPatiID))
                    && (eastOutPatiID == null || "".equals(eastOutPatiID)))
            {
                Intent intent = new Intent(
                        this.getString(R.string.ACTION_EDIT_OUT_INFO));
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(
                        this.getString(R.string.ACTION_INQUIRY_FEE_DETAIL_ACTIVITY));
                startActivity(intent);
            }
        }
    }

    /**
     * 住院费用明细
     * 
     * @param view
     */
    public void onInquiryFeeinhospitalClick(View view)
    {
        // 检查网络
        if (!CheckUtil.checkNetwork(this))
        {
            Toast.makeText(this, this.getString(R.string.error_check_network),
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            String patiID = SessionUtil.getInstance(this).getSession()
                    .getPatiID();
            // Inpatient fee details need patiID, and a null or an empty value both lead to the
            // inpatient edit screen.
            if (patiID == null || "".equals(patiID))
            {
                Intent intent = new Intent(
                        this.getString(R.string.ACTION_EDIT_IN_INFO));
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(
                        this.getString(R.string.ACTION_INQUIRY_FEEINHOSPITAL_DETAIL_ACTIVITY));
                startActivity(intent);
            }
        }
    }

    /**
     * 住院出入账查询
     * 
     * @param view
     */
    public void onInBanlanceClick(View view)
    {
        if (!CheckUtil.checkNetwork(this))
        {
            Toast.makeText(this, this.getString(R.string.error_check_network),
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Uses the same patiID test as onInquiryFeeinhospitalClick. The difference is that the
            // intent it starts carries the inpatient flag.
            if (SessionUtil.getInstance(this).getSession().getPatiID() == null
                    || "".equals(SessionUtil.getInstance(this).getSession()
                            .getPatiID()))
            {
                Intent intent = new Intent(
                        this.getString(R.string.ACTION_EDIT_IN_INFO));
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(
                        this.getString(R.string.ACTION_INQUIRY_BANLANCE_ACTIVITY));
                // 住院标志 BANLANCE_IN_FLAG
                intent.putExtra("banlanceFlag", BANLANCE_IN_FLAG);
                startActivity(intent);
            }
        }
    }

    /**
     * 门、急诊出入账查询
     * 
     * @param view
     */
    public void onOutBanlanceClick(View view)
    {
        if (!CheckUtil.checkNetwork(this))
        {
            Toast.makeText(this, this.getString(R.string.error_check_network),
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Stricter than onInquiryFeeClick: besides needing one of the two outpatient numbers,
            // it also requires a phone number. For example, a session with an outpatient number
            // but an empty phone still opens ACTION_EDIT_OUT_INFO.
            if (((SessionUtil.getInstance(this).getSession().getOutPatiID() == null
                    || "".equals(SessionUtil.getInstance(this).getSession()
                            .getOutPatiID())) && (SessionUtil.getInstance(this)
                    .getSession().getEastOutPatiID() == null || "".equals(SessionUtil
                    .getInstance(this).getSession().getEastOutPatiID())))
                    || SessionUtil.getInstance(this).getSession().getUTel() == null
                    || "".equals(SessionUtil.getInstance(this).getSession()
                            .getUTel()))
            {
                Intent intent = new Intent(
                        this.getString(R.string.ACTION_EDIT_OUT_INFO));
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(
                        this.getString(R.string.ACTION_INQUIRY_BANLANCE_ACTIVITY));
                // 门诊标志 BANLANCE_OUT_FLAG
                intent.putExtra("banlanceFlag", BANLANCE_OUT_FLAG);
                startActivity(intent);
            }
        }
    }
}
