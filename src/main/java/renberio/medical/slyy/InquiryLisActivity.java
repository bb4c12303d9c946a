/*
 * Lets the user pick a start and end date and then sends a LisItemRequest for that range through
 * LisItemBackgroundWorker. onCreate sets default dates: the start is one month back plus a day,
 * and the end is today. Each date is kept in three forms that must stay in step: the display
 * TextView, the yyyy-M-d string sent in the request, and a *ForCompare calendar. Tapping a date
 * row opens a dialog, either an inline DatePicker below API 11 or, from API 11, a
 * CustomDatePickerDialog via showDialog/onCreateDialog; dateFlag tells the shared listener which
 * date it edits. The inquire button rejects an end date before the start date and otherwise calls
 * onInquiryLisItem.
 */
package renberio.medical.slyy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.LisItemRequest;
import renberio.medical.slyy.remote.wsbw.LisItemBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

public class InquiryLisActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; they only need to differ from
	 * each other.
	 */
	private static final int DATE_DIALOG_ID_START = 0;
	private static final int DATE_DIALOG_ID_END = 1;

	/**
	 * Values of dateFlag that tell the shared mDateSetListener which date the open dialog edits;
	 * dateFlag starts at -1, so nothing is written until a row has been tapped.
	 */
	private static final int START_FLAG = 1;
	private static final int END_FLAG = 2;
	/*
	 * 开始日期，结束日期选择控件
	 */
	private RelativeLayout startDatePicker;
	private RelativeLayout endDatePicker;
	/*
	 * 显示所选日期
	 */
	private TextView pickedStartDate;
	private TextView pickedEndDate;
	/*
	 * 查询按钮
	 */
	private Button btnInquire;
	/*
	 * 提示信息
	 */
	private TextView comment;
	/*
	 * 查看选择的是开始日期还是结束日期
	 */
	private int dateFlag = -1;
	/*
	 * 要传递给服务器的开始日期
	 */
	private String mStartDate = "";
	/*
	 * 要传递给服务器的结束日期
	 */
	private String mEndDate = "";
	/*
	 * lisFlag 0为门诊 1为住院
	 */
	private int lisFlag = -1;
	
	/**
	 * Default range bounds fixed in onCreate and changed nowhere else. onCreateDialog reads them
	 * both for the initial API 11+ dialog date and for the millisecond values it passes.
	 */
	private Calendar startDateCalendar;
	private Calendar startDateCalendarForCompare; // 用于开始日期和结束日期的比较
	private Calendar endDateCalendar;
	/**
	 * Tracks the chosen end date for the order check. A pick overwrites only year, month and day,
	 * so the time of day from onCreate stays; because this was created after the start calendar,
	 * equal start and end days pass the before() test.
	 */
	private Calendar endDateCalendarForCompare;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_lis);
		setTitleText(R.string.inquiry_lis_title);
		showBackButton();

		findViewById();

		startDatePicker.setOnClickListener(this);
		endDatePicker.setOnClickListener(this);
		btnInquire.setOnClickListener(this);

		// 默认开始日期为一个月前的次日
		startDateCalendar = Calendar.getInstance();
		// Calendar clamps the day when the previous month is shorter. From the 31st of a month
		// that follows a 30-day month, the month step gives the 30th and the day step then rolls
		// to the 1st of the current month.
		startDateCalendar.add(Calendar.MONTH, -1);
		startDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
		endDateCalendar = Calendar.getInstance();

		int startYear = startDateCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added for the server string; a raw month of 2
		// becomes 3.
		int startMonth = startDateCalendar.get(Calendar.MONTH) + 1;
		int startDay = startDateCalendar.get(Calendar.DAY_OF_MONTH);

		int endYear = endDateCalendar.get(Calendar.YEAR);
		int endMonth = endDateCalendar.get(Calendar.MONTH) + 1;
		int endDay = endDateCalendar.get(Calendar.DAY_OF_MONTH);
		// Parts are not zero-padded, so month 3 day 5 yields "-3-5" rather than "-03-05"; the pick
		// handlers write the same form.
		mStartDate = String.valueOf(startYear + "-" + startMonth + "-" + startDay);
		mEndDate = String.valueOf(endYear + "-" + endMonth + "-" + endDay);
		
		// The compare copy starts equal to the default start. Pressing inquire without picking
		// anything therefore passes the order check, and the first inline start dialog opens on
		// the default date.
		startDateCalendarForCompare = (Calendar) startDateCalendar.clone();
		endDateCalendarForCompare = Calendar.getInstance();
		
		// Must run after the calendars are set, since initView reads them for the display texts.
		initView();
	}
	
	private void findViewById() {
		startDatePicker = (RelativeLayout) findViewById(R.id.inquiry_lis_startdatepicker);
		endDatePicker = (RelativeLayout) findViewById(R.id.inquiry_lis_enddatepicker);
		pickedStartDate = (TextView) findViewById(R.id.inquiry_lis_pickedstartdate);
		pickedEndDate = (TextView) findViewById(R.id.inquiry_lis_pickedenddate);
		btnInquire = (Button) findViewById(R.id.lis_btn_inquire);
		comment = (TextView) findViewById(R.id.inquiry_lis_comment);
	}
	
	/**
	 * Builds the request from the chosen date strings and session data and hands it to the
	 * background worker. With no network it only shows a toast and sends nothing.
	 */
	private void onInquiryLisItem() {
		if (!CheckUtil.checkNetwork(this)) {
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
		} else {
			LisItemRequest lisItemRequest = new LisItemRequest();
			lisItemRequest.setStartTime(mStartDate);
			lisItemRequest.setEndTime(mEndDate);
			// The patient type is read from the launching intent on each query and defaults to
			// outpatient when the extra is missing. A value matching neither flag leaves the apply
			// and registration numbers unset.
			lisFlag = getIntent().getIntExtra("lisFlag", InquiryLisSelectorActivity.LIS_OUT_FLAG);
			if (lisFlag == InquiryLisSelectorActivity.LIS_OUT_FLAG) {
				lisItemRequest.setApplyNo(String.valueOf(SessionUtil
						.getInstance(InquiryLisActivity.this).getSession()
						.getOutPatiID()));
				lisItemRequest.setRegNo(String.valueOf(SessionUtil
						.getInstance(InquiryLisActivity.this).getSession()
						.getRegNo()));
			}
			// Inpatient queries send the same patient id as both apply number and registration
			// number.
			if (lisFlag == InquiryLisSelectorActivity.LIS_IN_FLAG) {
				lisItemRequest.setApplyNo(String.valueOf(SessionUtil
						.getInstance(InquiryLisActivity.this).getSession()
						.getPatiID()));
				lisItemRequest.setRegNo(String.valueOf(SessionUtil
						.getInstance(InquiryLisActivity.this).getSession()
						.getPatiID()));
			}

			lisItemRequest.setOptType(BaseBean.OPT_TYPE_GET_LIS_ITEM);
			// The user id is attached only when the session holds a non-null, non-empty value.
			if (null != SessionUtil.getInstance(InquiryLisActivity.this)
					.getSession().getUserId()
					&& !"".equals(SessionUtil.getInstance(
							InquiryLisActivity.this).getSession().getUserId())) {
				lisItemRequest.setUserID(SessionUtil.getInstance(
						InquiryLisActivity.this).getSession().getUserId());
			}
			PackageManager pm = this.getPackageManager();
			PackageInfo packageInfo = null;
			int versionCodeIn = 0;
			try {
				packageInfo = pm.getPackageInfo("renberio.medical.slyy", 0);
				versionCodeIn = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Sent as a string; it stays 0 when the package lookup throws NameNotFoundException.
			lisItemRequest.setCurrentVison(String.valueOf(versionCodeIn));
			// The waiting dialog is shown before the worker is started, and the worker gets this
			// activity as its constructor argument.
			showWaitingDialog(null);
			LisItemBackgroundWorker lbw = new LisItemBackgroundWorker(InquiryLisActivity.this);
			lbw.execute(lisItemRequest);		
		}
	}

	/**
	 * 页面显示初始化
	 */
	private void initView() {
		int endYear = endDateCalendar.get(Calendar.YEAR);
		int endMonth = endDateCalendar.get(Calendar.MONTH) + 1;
		int endDay = endDateCalendar.get(Calendar.DAY_OF_MONTH);

		int startYear = startDateCalendar.get(Calendar.YEAR);
		int startMonth = startDateCalendar.get(Calendar.MONTH) + 1;
		int startDay = startDateCalendar.get(Calendar.DAY_OF_MONTH);

		// Display strings use 年/月/日 with unpadded one-based months, matching what the pick
		// handlers write later.
		String endDispDate = endYear + "年" + endMonth + "月" + endDay + "日";
		String startDispDate = startYear + "年" + startMonth + "月" + startDay + "日";
		pickedStartDate.setText(startDispDate);
		pickedEndDate.setText(endDispDate);
		// The hint appends the default allowed range in yyyy-M-d form after the
		// inquiry_lis_alertallow text. It is set only here, so it does not change when the user
		// picks dates.
		comment.setText(new StringBuilder(
				getString(R.string.inquiry_lis_alertallow)).append(startYear)
				.append("-").append(startMonth).append("-").append(startDay)
				.append(" ~ ").append(endYear).append("-").append(endMonth)
				.append("-").append(endDay).toString());
	}

	@Override
	public void onClick(final View v) {
		// The three checks are separate ifs on the view id, and at most one matches a given view.
		if (v.getId() == R.id.inquiry_lis_startdatepicker) {
			dateFlag = START_FLAG;
			// API 11 以下使用嵌入 DatePicker 的自定义对话框
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// Below API 11, a DatePicker from dialog_lis_layout is wrapped in an AlertDialog
				// that is built anew on each tap.
				LayoutInflater factory = LayoutInflater.from(this);
				final View dateDialog = factory.inflate(
						R.layout.dialog_lis_layout, null);

				// Both bounds are computed at tap time, so the allowed window runs from one month
				// back plus one day up to today, the same rule as the onCreate default.
				final Calendar todayCalendar = Calendar.getInstance(); // 用于禁止选中今天以后的日期
				final Calendar monthAgoCalendar = Calendar.getInstance(); // 用于禁止选中一个月前的以前的日期
				monthAgoCalendar.add(Calendar.MONTH, -1);
				monthAgoCalendar.add(Calendar.DAY_OF_MONTH, 1);

				// The picker opens on the last confirmed start date rather than the default,
				// because each confirm updates startDateCalendarForCompare.
				DatePicker datePicker = (DatePicker) dateDialog
						.findViewById(R.id.datepicker);
				// 可选日期限制在一个月前至今天之间
				datePicker
						.init(startDateCalendarForCompare
								.get(Calendar.YEAR), startDateCalendarForCompare
								.get(Calendar.MONTH), startDateCalendarForCompare
								.get(Calendar.DAY_OF_MONTH),
								new DatePicker.OnDateChangedListener() {

									/**
									 * 日期改变时判断是否超出范围,未来的日期还原为今天,过早的日期还原为一个月前
									 */
									@Override
									public void onDateChanged(
											DatePicker datePicker, int year,
											int monthOfYear, int dayOfMonth) {

										// An out-of-range pick is snapped back by re-initialising
										// the picker with this same listener, so later changes are
										// still checked. If monthAgoCalendar is day 16 of last
										// month, choosing day 15 resets to day 16.
										if (isDateAfter(datePicker)) {
											datePicker.init(todayCalendar
													.get(Calendar.YEAR),
													todayCalendar
															.get(Calendar.MONTH),
													todayCalendar
															.get(Calendar.DAY_OF_MONTH),
													this);
										}
										if (isDateBefore(datePicker)) {
											datePicker
													.init(monthAgoCalendar
															.get(Calendar.YEAR),
															monthAgoCalendar
																	.get(Calendar.MONTH),
															monthAgoCalendar
																	.get(Calendar.DAY_OF_MONTH),
															this);
										}
									}

									/**
									 * 是否是未来的日期
									 * 
									 * @param tempView
									 * @return 是未来的日期则返回true
									 */
									private boolean isDateAfter(
											DatePicker tempView) {
										// Compares year, then zero-based month, then day against
										// today, so any later date returns true; today itself
										// returns false and is allowed.
										return tempView.getYear() > todayCalendar
												.get(Calendar.YEAR)
												|| ((tempView.getYear() == todayCalendar
														.get(Calendar.YEAR)) && tempView
														.getMonth() > todayCalendar.get(Calendar.MONTH))
												|| ((tempView.getYear() == todayCalendar
														.get(Calendar.YEAR))
														&& (tempView.getMonth() == todayCalendar
																.get(Calendar.MONTH)) && tempView
														.getDayOfMonth() > todayCalendar
														.get(Calendar.DAY_OF_MONTH));
									}

									/**
									 * 是否是一个月前的日期
									 * 
									 * @param tempView
									 * @return 早于可选范围则返回true
									 */
									private boolean isDateBefore(
											DatePicker tempView) {

										// Same ordered comparison against monthAgoCalendar; the
										// bound itself is allowed.
										return tempView.getYear() < monthAgoCalendar
												.get(Calendar.YEAR)
												|| ((tempView.getYear() == monthAgoCalendar
														.get(Calendar.YEAR)) && tempView
														.getMonth() < monthAgoCalendar
														.get(Calendar.MONTH))
												|| ((tempView.getYear() == monthAgoCalendar
														.get(Calendar.YEAR))
														&& (tempView.getMonth() == monthAgoCalendar
																.get(Calendar.MONTH)) && tempView
														.getDayOfMonth() < monthAgoCalendar
														.get(Calendar.DAY_OF_MONTH));
									}
								});
				// Only the neutral button commits the pick. Cancelling leaves the display text,
				// request string and compare calendar unchanged.
				Dialog dialog = new AlertDialog.Builder(this)
						.setTitle("设置日期").setView(dateDialog)
						.setNeutralButton("设置", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Display text, request string and compare calendar are all
								// updated here; skipping one would let the shown date, the sent
								// date and the order check disagree.
								pickedStartDate.setText(datePicker.getYear()
										+ "年" + (datePicker.getMonth() + 1)
										+ "月" + datePicker.getDayOfMonth()
										+ "日");
								mStartDate = String
										.valueOf(datePicker.getYear() + "-"
												+ (datePicker.getMonth() + 1)
												+ "-"
												+ datePicker.getDayOfMonth());
								// Only year, month and day are set, so the time of day from
								// onCreate is kept and the inquire check compares whole days.
								startDateCalendarForCompare.set(
										Calendar.YEAR,
										datePicker.getYear());
								startDateCalendarForCompare.set(
										Calendar.MONTH,
										datePicker.getMonth());
								startDateCalendarForCompare.set(
										Calendar.DAY_OF_MONTH,
										datePicker.getDayOfMonth());
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
				dialog.show();
			} else {
				// From API 11, showDialog calls onCreateDialog only the first time for an id and
				// reuses that dialog afterwards.
				showDialog(DATE_DIALOG_ID_START);
			}
		}
		// Mirrors the start branch for the end date, with endDateCalendarForCompare as both the
		// initial value and the target.
		if (v.getId() == R.id.inquiry_lis_enddatepicker) {
			dateFlag = END_FLAG;
			// API 11 以下使用嵌入 DatePicker 的自定义对话框
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				LayoutInflater factory = LayoutInflater.from(this);
				final View dateDialog = factory.inflate(
						R.layout.dialog_lis_layout, null);

				final Calendar todayCalendar = Calendar.getInstance(); // 用于禁止选中今天以后的日期
				final Calendar monthAgoCalendar = Calendar.getInstance(); // 用于禁止选中一个月前的以前的日期
				monthAgoCalendar.add(Calendar.MONTH, -1);
				monthAgoCalendar.add(Calendar.DAY_OF_MONTH, 1);

				DatePicker datePicker = (DatePicker) dateDialog
						.findViewById(R.id.datepicker);
				// 可选日期限制在一个月前至今天之间
				datePicker
						.init(endDateCalendarForCompare
								.get(Calendar.YEAR), endDateCalendarForCompare
								.get(Calendar.MONTH), endDateCalendarForCompare
								.get(Calendar.DAY_OF_MONTH),
								new DatePicker.OnDateChangedListener() {

									/**
									 * 日期改变时判断是否超出范围,未来的日期还原为今天,过早的日期还原为一个月前
									 */
									@Override
									public void onDateChanged(
											DatePicker datePicker, int year,
											int monthOfYear, int dayOfMonth) {

										// Same snapping as the start dialog: future picks go back
										// to today, and too-early picks go to one month back plus
										// a day.
										if (isDateAfter(datePicker)) {
											datePicker.init(todayCalendar
													.get(Calendar.YEAR),
													todayCalendar
															.get(Calendar.MONTH),
													todayCalendar
															.get(Calendar.DAY_OF_MONTH),
													this);
										}
										if (isDateBefore(datePicker)) {
											datePicker
													.init(monthAgoCalendar
															.get(Calendar.YEAR),
															monthAgoCalendar
																	.get(Calendar.MONTH),
															monthAgoCalendar
																	.get(Calendar.DAY_OF_MONTH),
															this);
										}
									}

									/**
									 * 是否是未来的日期
									 * 
									 * @param tempView
									 * @return 是未来的日期则返回true
									 */
									private boolean isDateAfter(
											DatePicker tempView) {
										return tempView.getYear() > todayCalendar
												.get(Calendar.YEAR)
												|| ((tempView.getYear() == todayCalendar
														.get(Calendar.YEAR)) && tempView
														.getMonth() > todayCalendar.get(Calendar.MONTH))
												|| ((tempView.getYear() == todayCalendar
														.get(Calendar.YEAR))
														&& (tempView.getMonth() == todayCalendar
																.get(Calendar.MONTH)) && tempView
														.getDayOfMonth() > todayCalendar
														.get(Calendar.DAY_OF_MONTH));
									}

									/**
									 * 是否是一个月前的日期
									 * 
									 * @param tempView
									 * @return 早于可选范围则返回true
									 */
									private boolean isDateBefore(
											DatePicker tempView) {

										return tempView.getYear() < monthAgoCalendar
												.get(Calendar.YEAR)
												|| ((tempView.getYear() == monthAgoCalendar
														.get(Calendar.YEAR)) && tempView
														.getMonth() < monthAgoCalendar
														.get(Calendar.MONTH))
												|| ((tempView.getYear() == monthAgoCalendar
														.get(Calendar.YEAR))
														&& (tempView.getMonth() == monthAgoCalendar
																.get(Calendar.MONTH)) && tempView
														.getDayOfMonth() < monthAgoCalendar
														.get(Calendar.DAY_OF_MONTH));
									}
								});
				Dialog dialog = new AlertDialog.Builder(this)
						.setTitle("设置日期").setView(dateDialog)
						.setNeutralButton("设置", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								pickedEndDate.setText(datePicker.getYear()
										+ "年" + (datePicker.getMonth() + 1)
										+ "月" + datePicker.getDayOfMonth()
										+ "日");
								// Same unpadded yyyy-M-d form as mStartDate, with the zero-based
								// month raised by one.
								mEndDate = String.valueOf(datePicker.getYear()
										+ "-" + (datePicker.getMonth() + 1)
										+ "-" + datePicker.getDayOfMonth());
								endDateCalendarForCompare.set(
										Calendar.YEAR,
										datePicker.getYear());
								endDateCalendarForCompare.set(
										Calendar.MONTH,
										datePicker.getMonth());
								endDateCalendarForCompare.set(
										Calendar.DAY_OF_MONTH,
										datePicker.getDayOfMonth());
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
				dialog.show();
			} else {
				showDialog(DATE_DIALOG_ID_END);
			}
		}
		// The order is checked on the compare calendars, not on the strings. An end before the
		// start shows a long toast and sends nothing.
		if (v.getId() == R.id.lis_btn_inquire) {
			if (endDateCalendarForCompare.before(startDateCalendarForCompare)) {
				Toast.makeText(this,
						getString(R.string.inquiry_lis_dateerror),
						Toast.LENGTH_LONG).show();
			} else {
				onInquiryLisItem();
			}
		}
	}

	// API 11 及以上使用的日期选择对话框
	@Override
	protected Dialog onCreateDialog(int id) {
		// Both variants share mDateSetListener and receive the default start and end millisecond
		// values as the last two arguments; only the initial date differs, default start or
		// default end.
		CustomDatePickerDialog mDialog = null;
		switch (id) {
		case DATE_DIALOG_ID_START:
			mDialog = new CustomDatePickerDialog(this, mDateSetListener,
					startDateCalendar.get(Calendar.YEAR),
					startDateCalendar.get(Calendar.MONTH),
					startDateCalendar.get(Calendar.DAY_OF_MONTH),
					startDateCalendar.getTimeInMillis(),
					endDateCalendar.getTimeInMillis());
			break;
		case DATE_DIALOG_ID_END:
			mDialog = new CustomDatePickerDialog(this, mDateSetListener,
					endDateCalendar.get(Calendar.YEAR),
					endDateCalendar.get(Calendar.MONTH),
					endDateCalendar.get(Calendar.DAY_OF_MONTH),
					startDateCalendar.getTimeInMillis(),
					endDateCalendar.getTimeInMillis());
			break;
		}
		// An id other than the two constants returns null.
		return mDialog;
	}

	/**
	 * Shared callback for both CustomDatePickerDialogs; dateFlag, set by the row tap before
	 * showDialog, decides which date it writes.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based: 0 becomes month 1 for the display and request string,
			// while the compare calendar takes the raw value.
			int month = monthOfYear + 1;
			if (dateFlag == START_FLAG) {
				pickedStartDate.setText(new StringBuilder().append(year)
						.append("年").append(month).append("月").append(dayOfMonth)
						.append("日"));
				mStartDate = String.valueOf(new StringBuilder().append(year)
						.append("-").append(month).append("-").append(dayOfMonth));
				
				// Setting fields one by one leaves the time of day untouched, as in the inline
				// dialog.
				startDateCalendarForCompare.set(Calendar.YEAR, year);
				startDateCalendarForCompare.set(Calendar.MONTH, monthOfYear);
				startDateCalendarForCompare.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
			if (dateFlag == END_FLAG) {
				pickedEndDate.setText(new StringBuilder().append(year)
						.append("年").append(month).append("月").append(dayOfMonth)
						.append("日"));
				mEndDate = String.valueOf(new StringBuilder().append(year)
						.append("-").append(month).append("-").append(dayOfMonth));
				
				endDateCalendarForCompare.set(Calendar.YEAR, year);
				endDateCalendarForCompare.set(Calendar.MONTH, monthOfYear);
				endDateCalendarForCompare.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		}
	};

}
