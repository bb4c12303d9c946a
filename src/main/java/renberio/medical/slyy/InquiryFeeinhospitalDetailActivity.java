/*
 * Shows one inpatient's itemised hospital charges for a single day, from today back to nine days
 * earlier. The user steps between days with the two date buttons or a horizontal fling on the
 * list. Each day change builds a request for the day dayFlag days before now and starts a new
 * background task, which calls two remote services and merges their replies. The task then fills
 * in the patient name, the date and the list on the main thread. dayFlag, alertCount and mData are
 * shared by the gesture and click handlers, the task and the list adapter, and list rows alternate
 * between two background colours.
 */
package renberio.medical.slyy;

import android.app.AlertDialog;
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
import renberio.medical.slyy.model.FeeinhospitalDetail;
import renberio.medical.slyy.model.FeeinhospitalDetailRequest;
import renberio.medical.slyy.model.FeeinhospitalDetailResponse;
import renberio.medical.slyy.model.FeeinhospitalPrepaymentResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.SessionUtil;
import renberio.medical.slyy.utils.Screen;

public class InquiryFeeinhospitalDetailActivity extends BaseActivity{
	private TextView patiname,date;
	private ImageView frameLeft,frameRight;
	private LinearLayout dateLeft,dateRight;
	private ListView feeinhospitalDetailListview;
	/**
	 * Rebuilt by getData for each successful reply: either one row per fee item with the keys
	 * name, price, count and sum, or a single row keyed nodata, which onPostExecute checks at
	 * index 0 to pick the row layout.
	 */
	private List<Map<String, Object>> mData = null;// 接收到的信息
	private SpecialAdapter feeinhospitalListAdapter;// 转换器
	private GestureDetector gestureDetector;
	private Screen screen;
	/**
	 * A fling changes the day only when it is at least as horizontal as it is vertical and travels
	 * more than a fifth of the screen width; on a screen 1080 pixels wide that is more than 216
	 * pixels. A rightward fling moves one day earlier and a leftward one moves one day later, with
	 * the same bounds as the date buttons. It always returns true, so the detector treats every
	 * fling as consumed.
	 */
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();

			float x_limit = screen.widthPixels / 5;
			float x_abs = Math.abs(x);
			float y_abs = Math.abs(y);

			if (x_abs >= y_abs) {
				// 如果在水平方向移动的大于5分之1，则进行左右滑动
				if (x > x_limit || x < -x_limit) {
					if (x > 0) {
						// dayFlag is changed before toEarlierDay or toLaterDay runs, because those
						// methods read it to build the request date.
						if(rightLimitFlag <= dayFlag && dayFlag < leftLimitFlag){
							dayFlag++;
							toEarlierDay();
						}else{
							Toast.makeText(InquiryFeeinhospitalDetailActivity.this, getString(R.string.inquiry_in_fee_date_error),Toast.LENGTH_SHORT).show();
						}
					} else if (x < 0) {
						if(rightLimitFlag < dayFlag && dayFlag  <= leftLimitFlag){
							dayFlag--;
							toLaterDay();
						}else{
							Toast.makeText(InquiryFeeinhospitalDetailActivity.this, getString(R.string.inquiry_in_fee_date_error),Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			return true;
		}
	};
	/**
	 * Number of days before today of the day on display, where 0 is today; the buttons and flings
	 * keep it between rightLimitFlag and leftLimitFlag, that is from 0 to 9.
	 */
	private int dayFlag = 0;
	/**
	 * With LIMIT_FLAG at 10, the earliest day that can be reached is nine days back, so ten days
	 * in all can be shown.
	 */
	private int leftLimitFlag= LIMIT_FLAG - 1;
	private int rightLimitFlag= TODAY_FLAG;
	private int alertCount = 0;
	private static final int TODAY_FLAG = 0;//今天
	private static final int LIMIT_FLAG = 10;//界限
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_feeinhospital_detail);
		setTitleText(R.string.inquiry_feeinhospital_title);
		showBackButton();
		// findViewById must run first, because initView uses the views it assigns straight away.
		findViewById();
		initView();
	}
	private void findViewById()
	{
		patiname=(TextView)findViewById(R.id.inquiry_feeinhospital_detail_patiname);
		date=(TextView)findViewById(R.id.inquiry_feeinhospital_detail_date);
		feeinhospitalDetailListview=(ListView)findViewById(R.id.inquiry_feeinhospital_detail_listview);
		frameLeft = (ImageView)findViewById(R.id.frame_left);
		frameRight = (ImageView)findViewById(R.id.frame_right);
		dateLeft = (LinearLayout)findViewById(R.id.inquiry_fee_date_left);
		dateRight = (LinearLayout)findViewById(R.id.inquiry_fee_date_right);
	}
	

    
    /**
     * Falls back to a single nodata row in any of these cases: the reply, its fee record or its
     * item list is missing; the item list is empty; or the prepayment list or the balance is null.
     * A day that has charges but no balance therefore still shows nodata.
     */
    private void getData(FeeinhospitalDetailResponse feeinhospitalDetailResponse) {
		if(feeinhospitalDetailResponse == null || feeinhospitalDetailResponse.getBeanInFee() == null || 
				feeinhospitalDetailResponse.getBeanInFee().getBeanOutFees() == null || feeinhospitalDetailResponse.getBeanInFee().getBeanOutFees().size() == 0 ||
				feeinhospitalDetailResponse.getBeanInPrePays().getPrePays() == null || feeinhospitalDetailResponse.getBeanInPrePays().getBalance() == null){
			mData = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("nodata", getString(R.string.inquiry_fee_nodata));
			mData.add(map);
		}else{
			mData = getServerData(feeinhospitalDetailResponse);
		}
	}
  
   /**
     * 将服务器返回的费用明细转换为列表数据
     * @return
     */
    private List<Map<String, Object>> getServerData(FeeinhospitalDetailResponse feeinhospitalDetailResponse) {
        // Items keep the order the server sent them in; SimpleAdapter turns each stored value into
        // text for its TextView.
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < feeinhospitalDetailResponse.getBeanInFee().getBeanOutFees().size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", feeinhospitalDetailResponse.getBeanInFee().getBeanOutFees().get(i).getItemName());
            map.put("price", feeinhospitalDetailResponse.getBeanInFee().getBeanOutFees().get(i).getPrice());
            map.put("count", feeinhospitalDetailResponse.getBeanInFee().getBeanOutFees().get(i).getUnitQuantity());
            map.put("sum", feeinhospitalDetailResponse.getBeanInFee().getBeanOutFees().get(i).getTotamount());
            datas.add(map);
        }
        
        
         return datas;
    }
    
    /**
     * 处理UI和相应的事件
     */
    private void initView() {
    	frameLeft.setVisibility(View.GONE);
		frameRight.setVisibility(View.GONE);
		
		// onFling needs screen to size the swipe threshold, and it is set here before any touch
		// can arrive.
		screen = Screen.getScreenPix(this);
		
		// The listener reads gestureDetector only when a touch arrives, which happens after
		// onCreate returns, so creating the detector on the next line is enough. When the detector
		// returns true, the list's own handling of that event is skipped.
		feeinhospitalDetailListview.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		gestureDetector = new GestureDetector(this, onGestureListener);
		
		// Subtracting dayFlag days from now picks the requested day, and Calendar rolls over month
		// and year ends, so one day before the first of a month lands on the last day of the
		// previous month.
		Calendar currentDate = Calendar.getInstance();
		currentDate.add(Calendar.DAY_OF_YEAR, -(dayFlag));
		FeeinhospitalDetailRequest feeinhospitalDetailRequest = new FeeinhospitalDetailRequest();
		StringBuilder dateSb = new StringBuilder();
		// Calendar.MONTH counts from 0, hence the +1. No zero padding is added, so month index 2
		// and day 5 give year-3-5.
		dateSb.append(currentDate.get(Calendar.YEAR)).append("-").append((currentDate.get(Calendar.MONTH) + 1)).append("-").append(currentDate.get(Calendar.DAY_OF_MONTH));
		feeinhospitalDetailRequest.setDate(String.valueOf(dateSb));
		// The patient ID comes from the stored session; a user ID is sent only when the session
		// holds a non-empty one.
		feeinhospitalDetailRequest.setInPatiID(SessionUtil.getInstance(this).getSession().getPatiID());
		feeinhospitalDetailRequest.setOptType(BaseBean.OPT_TYPE_GET_FEEINHOSPITAL_DETAIL);
		if(null != SessionUtil.getInstance(this).getSession().getUserId() && !"".equals(SessionUtil.getInstance(this).getSession().getUserId())){
			feeinhospitalDetailRequest.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
		}
		// The app's own version code goes with the request; if the package lookup throws, the
		// value stays 0 and "0" is sent.
		int versionCodeIn = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo("renberio.medical.slyy", 0);
			versionCodeIn = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		feeinhospitalDetailRequest.setCurrentVison(String.valueOf(versionCodeIn));
    	// Every response built by this task carries the detail operation type, so onPostExecute
    	// closes this dialog on success, on failure and on a null result alike.
    	showWaitingDialog(null);
		InhospitalFeeDetailBackgroundWorker ifdbw = new InhospitalFeeDetailBackgroundWorker(this);
		ifdbw.execute(feeinhospitalDetailRequest);
		// Moving earlier is allowed only while dayFlag is below 9; at 9 a click shows a toast and
		// requests nothing.
		dateLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rightLimitFlag <= dayFlag && dayFlag < leftLimitFlag){
					dayFlag++;
					toEarlierDay();
				}else{
					Toast.makeText(InquiryFeeinhospitalDetailActivity.this, getString(R.string.inquiry_in_fee_date_error),Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Moving later is allowed only while dayFlag is above 0, so today is the latest day that
		// can be shown; at 0 a click only shows a toast.
		dateRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rightLimitFlag < dayFlag && dayFlag  <= leftLimitFlag){
					dayFlag--;
					toLaterDay();
				}else{
					Toast.makeText(InquiryFeeinhospitalDetailActivity.this, getString(R.string.inquiry_in_fee_date_error),Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    /**
     * Requests the day dayFlag days before today using the same steps as initView; the caller must
     * already have decremented dayFlag. The body is the same as in toEarlierDay, so the direction
     * comes only from how the caller changes dayFlag.
     */
    private void toLaterDay(){
    	Calendar currentDate = Calendar.getInstance();
		currentDate.add(Calendar.DAY_OF_YEAR, -(dayFlag));
		FeeinhospitalDetailRequest feeinhospitalDetailRequest = new FeeinhospitalDetailRequest();
		StringBuilder dateSb = new StringBuilder();
		dateSb.append(currentDate.get(Calendar.YEAR)).append("-").append((currentDate.get(Calendar.MONTH) + 1)).append("-").append(currentDate.get(Calendar.DAY_OF_MONTH));
		feeinhospitalDetailRequest.setDate(String.valueOf(dateSb));
		feeinhospitalDetailRequest.setInPatiID(SessionUtil.getInstance(this).getSession().getPatiID());
		feeinhospitalDetailRequest.setOptType(BaseBean.OPT_TYPE_GET_FEEINHOSPITAL_DETAIL);
		if(null != SessionUtil.getInstance(this).getSession().getUserId() && !"".equals(SessionUtil.getInstance(this).getSession().getUserId())){
			feeinhospitalDetailRequest.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
		}
		int versionCodeIn = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo("renberio.medical.slyy", 0);
			versionCodeIn = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		feeinhospitalDetailRequest.setCurrentVison(String.valueOf(versionCodeIn));
    	showWaitingDialog(null);
		InhospitalFeeDetailBackgroundWorker ifdbw = new InhospitalFeeDetailBackgroundWorker(this);
		ifdbw.execute(feeinhospitalDetailRequest);
    }
    
    
    /**
     * Requests the day for the current dayFlag, which the caller has already incremented. Each
     * call starts a separate task and earlier tasks keep running, so replies are applied in the
     * order they finish.
     */
    private void toEarlierDay(){
    	Calendar currentDate = Calendar.getInstance();
		currentDate.add(Calendar.DAY_OF_YEAR, -(dayFlag));
		FeeinhospitalDetailRequest feeinhospitalDetailRequest = new FeeinhospitalDetailRequest();
		StringBuilder dateSb = new StringBuilder();
		dateSb.append(currentDate.get(Calendar.YEAR)).append("-").append((currentDate.get(Calendar.MONTH) + 1)).append("-").append(currentDate.get(Calendar.DAY_OF_MONTH));
		feeinhospitalDetailRequest.setDate(String.valueOf(dateSb));
		feeinhospitalDetailRequest.setInPatiID(SessionUtil.getInstance(this).getSession().getPatiID());
		feeinhospitalDetailRequest.setOptType(BaseBean.OPT_TYPE_GET_FEEINHOSPITAL_DETAIL);
		if(null != SessionUtil.getInstance(this).getSession().getUserId() && !"".equals(SessionUtil.getInstance(this).getSession().getUserId())){
			feeinhospitalDetailRequest.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
		}
		int versionCodeIn = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo("renberio.medical.slyy", 0);
			versionCodeIn = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		feeinhospitalDetailRequest.setCurrentVison(String.valueOf(versionCodeIn));
    	showWaitingDialog(null);
		InhospitalFeeDetailBackgroundWorker ifdbw = new InhospitalFeeDetailBackgroundWorker(this);
		ifdbw.execute(feeinhospitalDetailRequest);
    }
    /**
	 * 单项费用明细的异步任务
	 */
	public class InhospitalFeeDetailBackgroundWorker extends
			AsyncTask<FeeinhospitalDetailRequest, Integer, FeeinhospitalDetailResponse> {
		/**
		 * The activity that started the task, used for the remote calls, the toasts and closing
		 * the waiting dialog.
		 */
		private BaseActivity _ctx;
		/**
		 * Taken from the request in doInBackground, so onPostExecute shows the date this reply
		 * belongs to rather than one worked out again from dayFlag, which may have changed in the
		 * meantime.
		 */
		private String requestDate;
		public InhospitalFeeDetailBackgroundWorker(BaseActivity context) {
			_ctx = context;
		}

		/**
		 * Runs off the main thread. Only the detail operation type is handled; any other type
		 * leaves the result null, which onPostExecute reports as a server error.
		 */
		@Override
		protected FeeinhospitalDetailResponse doInBackground(
				FeeinhospitalDetailRequest... params) {
			FeeinhospitalDetailResponse feeinhospitalDetailResponse = null;
			requestDate = params[0].getDate();
			switch (params[0].getOptType()) {
			case BaseBean.OPT_TYPE_GET_FEEINHOSPITAL_DETAIL:
				feeinhospitalDetailResponse = getFeeinhospitalDetailResponse(params[0]);
				break;
			default:
				break;
			}
			return feeinhospitalDetailResponse;
		}

		/**
		 * Runs on the main thread. On a failure code it shows the merged message. On success it
		 * checks for arrears, then sets the header fields, the list data and the adapter in that
		 * order; getData must run before mData is read.
		 */
		@Override
		protected void onPostExecute(
				FeeinhospitalDetailResponse feeinhospitalDetailResponse) {
			if (feeinhospitalDetailResponse != null) {
				switch (feeinhospitalDetailResponse.getOptType()) {
				case BaseBean.OPT_TYPE_GET_FEEINHOSPITAL_DETAIL:
					if (feeinhospitalDetailResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {
						Toast.makeText(_ctx, feeinhospitalDetailResponse.getResultMessage(), Toast.LENGTH_SHORT).show();
						_ctx.dismissWaitingDialog();
					} else {
						// The arrears alert is shown at most once per activity instance. The
						// amount is shown by stripping the minus sign, so a balance of "-120.5"
						// reads as 120.5. A failed prepayment call leaves no balance and no alert.
						if(feeinhospitalDetailResponse.getBeanInPrePays().getBalance() != null && Double.valueOf(feeinhospitalDetailResponse.getBeanInPrePays().getBalance()) < 0 && alertCount < 1){
							new AlertDialog.Builder(InquiryFeeinhospitalDetailActivity.this)
								.setTitle("欠费提醒")
								.setMessage("您已经欠费" + feeinhospitalDetailResponse.getBeanInPrePays().getBalance().replace("-", "") + "元,请及时交费")
								.setPositiveButton("确定", null)
								.show();
							alertCount ++;
						}
						// Shows the date this task asked for, in the unpadded year-month-day form.
						date.setText(requestDate);
						patiname.setText(feeinhospitalDetailResponse.getBeanInPrePays().getPatiName());
						getData(feeinhospitalDetailResponse);
						// getData always leaves at least one row, so index 0 exists; a nodata row
						// selects the single-text layout.
						if(mData.get(0).get("nodata") != null){
							 feeinhospitalListAdapter = new SpecialAdapter(
									 InquiryFeeinhospitalDetailActivity.this,
										  mData,
										  R.layout.activity_inquiry_fee_detailnodata,
										  new String[] {
												  "nodata"
										  },
									new int[] {
											R.id.inquiry_fee_detail_item_nodata,
										});
						}else{
							 feeinhospitalListAdapter = new SpecialAdapter(
									    InquiryFeeinhospitalDetailActivity.this,
										  mData,
										  R.layout.activity_inquiry_fee_detaillayout,
										  new String[] {
												  "name",
												  "price",
												  "count",
												  "sum"
										  },
									new int[] {
												R.id.inquiry_fee_detail_item_name,
												R.id.inquiry_fee_detail_item_price,
												R.id.inquiry_fee_detail_item_count,
												R.id.inquiry_fee_detail_item_sum
										});
						}
						 // A new adapter replaces the old one on every successful reply, so the
						 // list always shows only the latest data to arrive.
						 feeinhospitalDetailListview.setAdapter(feeinhospitalListAdapter);
						_ctx.dismissWaitingDialog();
					}
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(_ctx, R.string.error_server_exception, Toast.LENGTH_SHORT).show();
				_ctx.dismissWaitingDialog();
			}
		}

		/**
		 * 住院费用汇总明细的业务处理
		 * 
		 * @param feeinhospitalDetailRequest
		 * @return
		 */
		private FeeinhospitalDetailResponse getFeeinhospitalDetailResponse(
				FeeinhospitalDetailRequest feeinhospitalDetailRequest) {
			// The two remote calls run one after the other on the worker thread, detail first, and
			// the prepayment call runs even when the detail call returned nothing.
			FeeinhospitalDetailResponse feeinhospitalDetailResponse = new FeeinhospitalDetailResponse();
			FeeinhospitalDetail feeinhospitalDetail = getFeeinhospitalDetail(feeinhospitalDetailRequest);
			FeeinhospitalPrepaymentResponse feeinhospitalPrepaymentResponse = getFeeinhospitalPrepayment(feeinhospitalDetailRequest);
			// An empty reply to either call parses to null: no response, and onPostExecute shows
			// the failure.
			if (feeinhospitalDetail == null || feeinhospitalPrepaymentResponse == null) {
				return null;
			}
			feeinhospitalDetailResponse.setBeanInFee(feeinhospitalDetail);
			feeinhospitalDetailResponse.setBeanInPrePays(feeinhospitalPrepaymentResponse);
			// The merged result is a failure only when both calls fail, and then it carries the
			// detail call's message. If either call succeeds, the result is a success with both
			// messages joined. For example, a successful prepayment call with a failed detail call
			// still gives success, and getData then shows nodata when the fee items are missing.
			if (feeinhospitalPrepaymentResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL
					&& feeinhospitalDetail.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {
				feeinhospitalDetailResponse.setResultCode(ResultCode.GET_DATA_FAILURE);
				feeinhospitalDetailResponse.setResultMessage(feeinhospitalDetail.getResultMessage());
			} else {
				feeinhospitalDetailResponse.setResultCode(ResultCode.GET_DATA_SUCCESSFUL);
				feeinhospitalDetailResponse.setResultMessage("预约金取得：" + feeinhospitalPrepaymentResponse.getResultMessage()
						+ " " + "费用明细取得：" + feeinhospitalDetail.getResultMessage());
			}
			// Every response returned from here has this operation type set, which is what lets
			// onPostExecute take the detail branch.
			feeinhospitalDetailResponse.setOptType(BaseBean.OPT_TYPE_GET_FEEINHOSPITAL_DETAIL);
			return feeinhospitalDetailResponse;
		}

		/**
		 * 住院费用明细的业务处理
		 * 
		 * @param fr
		 * @return
		 */
		private FeeinhospitalDetail getFeeinhospitalDetail(
				FeeinhospitalDetailRequest fr) {
			// Sends the request as JSON to GetExpenseInDetail and parses the reply; when parsing
			// yields null, that null is passed back as it is, otherwise the operation type is set
			// on the result.
			Gson gson = new Gson();
			String requestJson = gson.toJson(fr);
			String responseJson = WebServiceRemoter.getInstance(_ctx).call(
					"GetExpenseInDetail", requestJson,
					WebServiceRemoter.COMMON_FLAG, 0);
			FeeinhospitalDetail feeinhospitalDetail = WebServiceRemoter.fromJson(responseJson,
					FeeinhospitalDetail.class);
			if (feeinhospitalDetail != null) {
				feeinhospitalDetail.setOptType(BaseBean.OPT_TYPE_GET_FEEINHOSPITAL_DETAIL);
			}
			return feeinhospitalDetail;
		}

		/**
		 * Works like getFeeinhospitalDetail but calls GetPrePayList, and it sets no operation type
		 * on its result; the merged response carries the type instead.
		 */
		private FeeinhospitalPrepaymentResponse getFeeinhospitalPrepayment(
				FeeinhospitalDetailRequest fr) {
			Gson gson = new Gson();
			String requestJson = gson.toJson(fr);
			String responseJson = WebServiceRemoter.getInstance(_ctx).call(
					"GetPrePayList", requestJson,
					WebServiceRemoter.COMMON_FLAG, 0);
			FeeinhospitalPrepaymentResponse feeinhospitalPrepaymentResponse = WebServiceRemoter.fromJson(responseJson,
					FeeinhospitalPrepaymentResponse.class);
			return feeinhospitalPrepaymentResponse;
		}
	}
	/**
	 * A SimpleAdapter that stripes rows by position: even rows such as 0, 2 and 4 get
	 * lis_item_colortwo, and odd rows get lis_item_colorone.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		public SpecialAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// The colour is set on every call, not only for new views, because a recycled
			// convertView still has the colour of the row it showed before.
			if (position % 2 == 0) {
				view.setBackgroundColor(getResources().getColor(
						R.color.lis_item_colortwo));
			} else {
				view.setBackgroundColor(getResources().getColor(
						R.color.lis_item_colorone));
			}
			return view;
		}
	}
	
}
