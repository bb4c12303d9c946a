/*
 * Shows one patient's outpatient fee items for a single day, where the day is today or one of the
 * two days before it. onCreate binds the views, and initView fills in the patient name and starts
 * the first load. The date buttons and horizontal flings change dayFlag and then call toEarlierDay
 * or toLaterDay, which build the request for the day that dayFlag points at. Each load shows the
 * waiting dialog and runs a FeeDetailBackgroundWorker, whose getFeeDetail sends the request off
 * the UI thread. onPostExecute shows the date, fills mData through getData and sets a new
 * SpecialAdapter, so each load replaces the previous day's rows rather than adding to them.
 */
package renberio.medical.slyy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.FeeDetailRequset;
import renberio.medical.slyy.model.FeeDetailResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.SessionUtil;
import renberio.medical.slyy.utils.Screen;

/**
 * 门诊费用明细
 */
public class InquiryFeeDetailActivity extends BaseActivity
{
    private TextView patiname;
    private TextView pickedDate;
    /**
     * Rows for the list. This is either one map per fee item, keyed name, price, count and sum, or
     * a single map keyed nodata. onPostExecute reads row 0 to tell the two cases apart.
     */
    private List<Map<String, Object>> mData = null;
    private ListView feeListView;
    private SpecialAdapter feeListAdapter;
    /**
     * Built in initView right after the touch listener that uses it is registered. It turns raw
     * touches on the list into the onFling calls below.
     */
    private GestureDetector gestureDetector;
    private LinearLayout dateLeft;
    private LinearLayout dateRight;
    private ImageView frameLeft;
    private ImageView frameRight;
    private Screen screen;
    /**
     * Offsets are counted in days back from today. TODAY_FLAG is the latest offset allowed, and
     * LIMIT_FLAG is the number of days in the window. LIMIT_FLAG 3 therefore gives offsets 0, 1
     * and 2 through leftLimitFlag below.
     */
    private static final int TODAY_FLAG = 0;
    private static final int LIMIT_FLAG = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById looks the views up in it, and initView needs
        // those views to be non-null.
        setContentView(R.layout.activity_inquiry_fee_detail);
        setTitleText(R.string.inquiry_fee_detail_title);
        showBackButton();
        // 调用控件查找方法
        findViewById();
        // 调用控件初始化
        initView();
    }

    /**
     * 控件查找
     */
    private void findViewById()
    {
        patiname = (TextView) findViewById(R.id.inquiry_fee_detail_patiname);
        pickedDate = (TextView) findViewById(R.id.inquiry_fee_detail_date);
        feeListView = (ListView) findViewById(R.id.inquiry_fee_listView);
        frameLeft = (ImageView) findViewById(R.id.frame_left);
        frameRight = (ImageView) findViewById(R.id.frame_right);
        dateLeft = (LinearLayout) findViewById(R.id.inquiry_fee_date_left);
        dateRight = (LinearLayout) findViewById(R.id.inquiry_fee_date_right);
    }

    /**
     * 费用明细数据加载
     * 
     * @param feeDetailResponse
     */
    private void getData(FeeDetailResponse feeDetailResponse)
    {
        // A null response, a null list and an empty list all end in the same one-row placeholder
        // holding the no-data string. mData is therefore never empty afterwards, and the
        // mData.get(0) call in onPostExecute always has a row to read.
        if (feeDetailResponse != null && feeDetailResponse.getBeanOutFees() != null
                && feeDetailResponse.getBeanOutFees().size() != 0)
        {
            mData = getServerData(feeDetailResponse);
        }
        else
        {
            mData = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("nodata", getString(R.string.inquiry_fee_nodata));
            mData.add(map);
        }
    }

    /**
     * 费用明细 获取数据源
     * 
     * @param feeDetailResponse
     * @return
     */
    private List<Map<String, Object>> getServerData(FeeDetailResponse feeDetailResponse)
    {
        // Copies four fields of each fee item into its own map, in the order the server sent them.
        // The keys must match the from arrays that onPostExecute gives SpecialAdapter. A null list
        // gives an empty result, although getData only calls this with a non-empty list.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (feeDetailResponse.getBeanOutFees() != null)
        {
            for (int i = 0; i < feeDetailResponse.getBeanOutFees().size(); i++)
            {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", feeDetailResponse.getBeanOutFees().get(i).getItemName());
                map.put("price", feeDetailResponse.getBeanOutFees().get(i).getPrice());
                map.put("count", feeDetailResponse.getBeanOutFees().get(i).getUnitQuantity());
                map.put("sum", feeDetailResponse.getBeanOutFees().get(i).getTotamount());
                list.add(map);
            }
            return list;
        }
        else
        {
            return list;
        }
    }

    /**
     * 控件初始化
     */
    private void initView()
    {
        frameLeft.setVisibility(View.GONE);
        frameRight.setVisibility(View.GONE);

        // 初始化屏幕
        screen = Screen.getScreenPix(this);

        // 绑定listView监听
        feeListView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // When the detector returns true the ListView never sees the event. When it
                // returns false, the list handles the touch as usual.
                return gestureDetector.onTouchEvent(event);
            }
        });

        // The listener above reads gestureDetector only when a touch arrives, and touches arrive
        // only after initView has returned. Creating the detector after registering the listener
        // therefore never leaves it null when it is used.
        gestureDetector = new GestureDetector(this, onGestureListener);

        if (SessionUtil.getInstance(this).getSession().getURealNm() != null
                && !"".equals(SessionUtil.getInstance(this).getSession().getURealNm()))
        {
            patiname.setText(SessionUtil.getInstance(this).getSession().getURealNm());
        }
        else
        {
            patiname.setText("");
        }

        // dayFlag is still 0 here, so the first load asks for today. The date is year-month-day
        // with no zero padding, and Calendar's 0-based month gets one added. For example, the
        // tenth month's fifth day is written as 10-5 after the year.
        Calendar ca = Calendar.getInstance();
        ca.add(Calendar.DAY_OF_YEAR, -dayFlag);

        // The same request is built again in toLaterDay and toEarlierDay, and the three copies must
        // stay in step. optType 7 is the only value the worker answers.
        FeeDetailRequset feeDetailRequset = new FeeDetailRequset();
        // 就诊日期
        feeDetailRequset.setDate(String.valueOf(ca.get(Calendar.YEAR) + "-"
                + (ca.get(Calendar.MONTH) + 1) + "-" + ca.get(Calendar.DAY_OF_MONTH)));
        // 门诊号
        feeDetailRequset.setPatiID(SessionUtil.getInstance(this).getSession().getOutPatiID());
        // 急诊号
        feeDetailRequset.setEastOutPatiID(SessionUtil.getInstance(this).getSession()
                .getEastOutPatiID());
        // 操作码
        feeDetailRequset.setOptType(BaseBean.OPT_TYPE_GET_FEE_DETAIL);
        // 登录号
        if (SessionUtil.getInstance(this).getSession().getUserId() != null
                && !"".equals(SessionUtil.getInstance(this).getSession().getUserId()))
        {
            feeDetailRequset.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
        }
        // 版本号
        PackageInfo info;
        // The versionCode of this app's own package is sent as a string. If the lookup throws, the
        // request carries 0 instead.
        int versionCodeIn = 0;
        try
        {
            info = getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
            versionCodeIn = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        feeDetailRequset.setCurrentVison(String.valueOf(versionCodeIn));

        // The dialog shown here is dismissed in onPostExecute on every path, whether the reply is
        // null or not.
        this.showWaitingDialog(null);
        FeeDetailBackgroundWorker worker = new FeeDetailBackgroundWorker(this);
        worker.execute(feeDetailRequset);

        // 日期按钮监听
        dateLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Left moves one day further back. Requiring dayFlag < leftLimitFlag before the
                // increment keeps dayFlag at most leftLimitFlag after it. toEarlierDay then reloads for
                // the new dayFlag.
                if ((rightLimitFlag <= dayFlag && dayFlag < leftLimitFlag))
                {
                    dayFlag++;
                    toEarlierDay();
                }
                else
                {
                    Toast.makeText(InquiryFeeDetailActivity.this,
                            getString(R.string.inquiry_fee_date_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        dateRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Right moves one day toward today. Requiring rightLimitFlag < dayFlag keeps
                // dayFlag at or above rightLimitFlag after the decrement. toLaterDay then reloads
                // for it.
                if ((rightLimitFlag < dayFlag && dayFlag <= leftLimitFlag))
                {
                    dayFlag--;
                    toLaterDay();
                }
                else
                {
                    Toast.makeText(InquiryFeeDetailActivity.this, getString(R.string.inquiry_fee_date_error),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Horizontal flings do the same as the date buttons, under the same bounds. A fling to the
     * right (positive xDistance) moves one day earlier, and a fling to the left moves one day
     * later. Short or mostly vertical flings change nothing but are still reported as handled.
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            final float xDistance = e2.getX() - e1.getX();
            final float yDistance = e2.getY() - e1.getY();
            // The horizontal travel must be more than a fifth of the screen width in either
            // direction. For example, on a 1080-pixel-wide screen a fling must move more than 216
            // pixels.
            float xSpace = screen.widthPixels / 5;

            // Only flings with more vertical than horizontal travel stop here. A tie goes on to
            // the distance test.
            if (Math.abs(xDistance) < Math.abs(yDistance))
            {
                return true;
            }

            if (xDistance > xSpace || xDistance < -xSpace)
            {
                if (xDistance > 0)
                {
                    if ((rightLimitFlag <= dayFlag && dayFlag < leftLimitFlag))
                    {
                        dayFlag++;
                        toEarlierDay();
                    }
                    else
                    {
                        Toast.makeText(InquiryFeeDetailActivity.this,
                                getString(R.string.inquiry_fee_date_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else if (xDistance < 0)
                {
                    if ((rightLimitFlag < dayFlag && dayFlag <= leftLimitFlag))
                    {
                        dayFlag--;
                        toLaterDay();
                    }
                    else
                    {
                        Toast.makeText(InquiryFeeDetailActivity.this,
                                getString(R.string.inquiry_fee_date_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            return true;
        }
    };

    /**
     * Days back from today for the list on screen. Every change keeps it between rightLimitFlag 0
     * and leftLimitFlag 2. For example, at 2 the left button and a right fling are refused with
     * the toast, and at 0 the right button and a left fling are refused.
     */
    private int dayFlag = 0;
    private int leftLimitFlag = LIMIT_FLAG - 1;
    private int rightLimitFlag = TODAY_FLAG;

    /**
     * toLaterDay and toEarlierDay have identical bodies. Each fetches the day dayFlag points at, so
     * callers change dayFlag first. The range check repeats the callers' bounds, so an
     * out-of-range dayFlag only shows the toast.
     */
    private void toLaterDay()
    {
        if (rightLimitFlag <= dayFlag && dayFlag <= leftLimitFlag)
        {
            Calendar ca = Calendar.getInstance();
            // Subtracting dayFlag days from now gives the day to fetch, and Calendar rolls over
            // months and years. Offset 1 on the first of a month therefore asks for the last day
            // of the previous month.
            ca.add(Calendar.DAY_OF_YEAR, -dayFlag);

            FeeDetailRequset feeDetailRequset = new FeeDetailRequset();
            // 就诊日期
            feeDetailRequset.setDate(String.valueOf(ca.get(Calendar.YEAR) + "-"
                    + (ca.get(Calendar.MONTH) + 1) + "-" + ca.get(Calendar.DAY_OF_MONTH)));
            // 门诊号
            feeDetailRequset.setPatiID(SessionUtil.getInstance(this).getSession()
                    .getOutPatiID());
            // 急诊号
            feeDetailRequset.setEastOutPatiID(SessionUtil.getInstance(this).getSession()
                    .getEastOutPatiID());
            // 操作码
            feeDetailRequset.setOptType(BaseBean.OPT_TYPE_GET_FEE_DETAIL);
            // 登录号
            if (SessionUtil.getInstance(this).getSession().getUserId() != null
                    && !"".equals(SessionUtil.getInstance(this).getSession().getUserId()))
            {
                feeDetailRequset.setUserID(SessionUtil.getInstance(this).getSession()
                        .getUserId());
            }
            // 版本号
            PackageInfo info;
            int versionCodeIn = 0;
            try
            {
                info = getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
                versionCodeIn = info.versionCode;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            feeDetailRequset.setCurrentVison(String.valueOf(versionCodeIn));

            this.showWaitingDialog(null);
            FeeDetailBackgroundWorker worker = new FeeDetailBackgroundWorker(this);
            worker.execute(feeDetailRequset);
        }
        else
        {
            Toast.makeText(InquiryFeeDetailActivity.this, getString(R.string.inquiry_fee_date_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called after dayFlag++, so the same request-building as toLaterDay fetches one day further
     * back.
     */
    private void toEarlierDay()
    {
        if (rightLimitFlag <= dayFlag && dayFlag <= leftLimitFlag)
        {
            Calendar ca = Calendar.getInstance();
            ca.add(Calendar.DAY_OF_YEAR, -dayFlag);

            FeeDetailRequset feeDetailRequset = new FeeDetailRequset();
            // 就诊日期
            feeDetailRequset.setDate(String.valueOf(ca.get(Calendar.YEAR) + "-"
                    + (ca.get(Calendar.MONTH) + 1) + "-" + ca.get(Calendar.DAY_OF_MONTH)));
            // 门诊号
            feeDetailRequset.setPatiID(SessionUtil.getInstance(this).getSession()
                    .getOutPatiID());
            // 急诊号
            feeDetailRequset.setEastOutPatiID(SessionUtil.getInstance(this).getSession()
                    .getEastOutPatiID());
            // 操作码
            feeDetailRequset.setOptType(BaseBean.OPT_TYPE_GET_FEE_DETAIL);
            // 登录号
            if (SessionUtil.getInstance(this).getSession().getUserId() != null
                    && !"".equals(SessionUtil.getInstance(this).getSession().getUserId()))
            {
                feeDetailRequset.setUserID(SessionUtil.getInstance(this).getSession()
                        .getUserId());
            }
            // 版本号
            PackageInfo info;
            int versionCodeIn = 0;
            try
            {
                info = getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
                versionCodeIn = info.versionCode;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            feeDetailRequset.setCurrentVison(String.valueOf(versionCodeIn));

            this.showWaitingDialog(null);
            FeeDetailBackgroundWorker worker = new FeeDetailBackgroundWorker(this);
            worker.execute(feeDetailRequset);
        }
        else
        {
            Toast.makeText(InquiryFeeDetailActivity.this, getString(R.string.inquiry_fee_date_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 费用明细 Inner class
     */
    public class FeeDetailBackgroundWorker extends
            AsyncTask<FeeDetailRequset, Integer, FeeDetailResponse>
    {
        /**
         * The activity that started this task. It is passed to the remoter and is used for the
         * toast and for dismissing the waiting dialog.
         */
        private BaseActivity _ctx;
        /**
         * Set in doInBackground from the request and read in onPostExecute, which AsyncTask runs
         * only after doInBackground returns. The label therefore shows the day this task asked
         * for.
         */
        private String date;

        public FeeDetailBackgroundWorker(BaseActivity context)
        {
            _ctx = context;
        }

        @Override
        protected FeeDetailResponse doInBackground(FeeDetailRequset... params)
        {
            // Only the first request passed to execute is read. Each caller passes exactly one.
            date = params[0].getDate();
            FeeDetailResponse feeDetailResponse = null;
            // Only optType 7 is served. Any other value returns null, which onPostExecute shows as a
            // server error.
            switch (params[0].getOptType())
            {
            case BaseBean.OPT_TYPE_GET_FEE_DETAIL:
                feeDetailResponse = getFeeDetail(params[0]);
                break;
            }
            return feeDetailResponse;
        }

        /**
         * Runs on the UI thread, so it can update the views. Both branches of the result-code
         * check show the date, rebuild mData and set a new adapter, so the screen looks the same
         * whatever the code is. Only a null reply takes the toast path instead.
         */
        protected void onPostExecute(FeeDetailResponse feeDetailResponse)
        {
            // 如果异步任务返回null，说明通信出错，提示服务器异常
            if (feeDetailResponse != null)
            {
                switch (feeDetailResponse.getOptType())
                {
                case BaseBean.OPT_TYPE_GET_FEE_DETAIL:
                    if (feeDetailResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL)
                    {
                        // 显示日期
                        pickedDate.setText(date);
                        // 加载费用明细数据
                        getData(feeDetailResponse);
                        // Only the placeholder row has the nodata key, so this test chooses the
                        // single-message layout. Real fee rows never carry that key.
                        if (mData.get(0).get("nodata") != null)
                        {
                            feeListAdapter = new SpecialAdapter(
                                    InquiryFeeDetailActivity.this,
                                    mData,
                                    R.layout.activity_inquiry_fee_detailnodata,
                                    new String[] { "nodata" },
                                    new int[] { R.id.inquiry_fee_detail_item_nodata });
                        }
                        else
                        {
                            feeListAdapter = new SpecialAdapter(
                                    InquiryFeeDetailActivity.this,
                                    mData,
                                    R.layout.activity_inquiry_fee_detaillayout,
                                    new String[] { "name", "price", "count", "sum" },
                                    new int[] { R.id.inquiry_fee_detail_item_name,
                                            R.id.inquiry_fee_detail_item_price,
                                            R.id.inquiry_fee_detail_item_count,
                                            R.id.inquiry_fee_detail_item_sum });
                        }
                        // A fresh adapter replaces the previous day's rows completely, and the
                        // waiting dialog is closed once the list is set.
                        feeListView.setAdapter(feeListAdapter);
                        _ctx.dismissWaitingDialog();
                    }
                    else
                    {
                        // 显示日期
                        pickedDate.setText(date);
                        // 加载费用明细数据
                        getData(feeDetailResponse);
                        if (mData.get(0).get("nodata") != null)
                        {
                            feeListAdapter = new SpecialAdapter(InquiryFeeDetailActivity.this, mData,
                                    R.layout.activity_inquiry_fee_detailnodata,
                                    new String[] { "nodata" },
                                    new int[] { R.id.inquiry_fee_detail_item_nodata });
                        }
                        else
                        {
                            feeListAdapter = new SpecialAdapter(InquiryFeeDetailActivity.this, mData,
                                    R.layout.activity_inquiry_fee_detaillayout, new String[] {
                                            "name", "price", "count", "sum" }, new int[] {
                                            R.id.inquiry_fee_detail_item_name,
                                            R.id.inquiry_fee_detail_item_price,
                                            R.id.inquiry_fee_detail_item_count,
                                            R.id.inquiry_fee_detail_item_sum });
                        }
                        feeListView.setAdapter(feeListAdapter);
                        _ctx.dismissWaitingDialog();
                    }
                    break;
                }
            }
            else
            {
                // A null reply leaves the previous list and date label on screen, even though
                // dayFlag has already moved.
                Toast.makeText(_ctx, R.string.error_server_exception, Toast.LENGTH_SHORT).show();
                _ctx.dismissWaitingDialog();
            }
        }

        /**
         * 获取费用明细
         * 
         * @param feeDetailRequest
         * @return
         */
        private FeeDetailResponse getFeeDetail(FeeDetailRequset feeDetailRequest)
        {
            // The request goes out as JSON made by Gson, and the reply string is parsed back as the
            // remoter reads replies (null when empty or not JSON). optType is then set to 7 on the
            // parsed response so onPostExecute's switch reaches its case 7.
            FeeDetailResponse feeDetailResponse;
            Gson gson = new Gson();
            // 处理发送方法请求数据,成序列化字符串
            String json = gson.toJson(feeDetailRequest);
            // 调用web服务
            json = WebServiceRemoter.getInstance(_ctx).call(
                    "GetExpenseOutDetail", json,
                    WebServiceRemoter.COMMON_FLAG,
                    0);
            // 处理请求响应数据,返回实体类
            feeDetailResponse = WebServiceRemoter.fromJson(json, FeeDetailResponse.class);
            // 设置opType用于区分
            if (feeDetailResponse != null)
            {
                feeDetailResponse.setOptType(BaseBean.OPT_TYPE_GET_FEE_DETAIL);
            }
            return feeDetailResponse;
        }

    }

    /**
     * A SimpleAdapter binds each map value in from to the view at the same position in to. This
     * subclass only adds alternating row backgrounds.
     */
    public class SpecialAdapter extends SimpleAdapter
    {
        public SpecialAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to)
        {
            super(context, data, resource, from, to);
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);
            // The colour follows the list position, not the recycled view, so a reused convertView
            // is recoloured each time. Rows 0, 2 and 4 get the first colour, and rows 1, 3 and 5
            // get the second.
            if (position % 2 == 0)
            {
                view.setBackgroundColor(getResources().getColor(R.color.fee_item_colorone));
            }
            else
            {
                view.setBackgroundColor(getResources().getColor(R.color.fee_item_colortwo));
            }
            return view;
        }
    }
}
