/*
 * Shows a doctor's bookable time slots as rows of up to four radio buttons and, when one is
 * picked, looks up the user's linked patients and opens the patient selector. onCreate reads the
 * slot request JSON and booking data from the launching intent, shows a waiting dialog and starts
 * LisAdvanceTimeBackgroundWorker, which calls GetDoctorNumber off the main thread. On success the
 * worker groups the slot values four to a row and installs a new AdvanceTimeAdapter; on a failure
 * code it shows a toast and closes the screen through the handler. The adapter's shared listener
 * keeps one slot checked across all rows, copies the time into the header and the booking request,
 * and starts the GETATTENLIST lookup.
 */
package renberio.medical.slyy;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import renberio.medical.slyy.model.AdvanceResultRequest;
import renberio.medical.slyy.model.AdvanceTimeItem;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.LisAdvanceTimeRequest;
import renberio.medical.slyy.model.LisAdvanceTimeResponse;
import renberio.medical.slyy.model.UserRatten;
import renberio.medical.slyy.model.UserRattenQueryResponse;
import renberio.medical.slyy.model.UserRattenRequest;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.ConfigUtil;
import renberio.medical.slyy.session.SessionUtil;

public class AdvanceTimeLisActivity extends BaseActivity {
	private AdvanceTimeAdapter adapter;
	private ListView lisAdvanceTimeView;
	/**
	 * Booking request from the launching intent; on the non-east branch getData fills its date,
	 * order time, user id and version, the listener sets the slot time, and it is forwarded to the
	 * patient selector.
	 */
	private AdvanceResultRequest advanceResultRequest;
	/**
	 * Origin flag from the intent, defaulting to AdvanceSuccessActivity.FROM_COMMON, passed on
	 * unchanged to the patient selector.
	 */
	private int fromFlag;
	private TextView advanceTimeText;
	private TextView advanceDoctorText;
	/**
	 * Raw JSON of the slot request as received; getData parses it once, and the listener forwards
	 * the same string to the next screen.
	 */
	private String amORpm;

	/**
	 * Slot rows, each a four-element array whose unused trailing entries are null.
	 */
	private List<String[]> mData = null;
	/**
	 * Message 1, sent from the timer thread after a failed slot lookup, closes the activity; the
	 * handler is created along with the activity, so finish runs on the main thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advance_time_list);

		setTitleText(R.string.sel_advance_time_title);
		showBackButton();
		showHomeBackButton();

		findViewById();
		// getData must run before initView: it creates the empty mData list that initView hands to
		// the first adapter, whose getCount would fail on null. The real rows arrive later, in the
		// worker's onPostExecute.
		getData();
		initView();

	}

	private void findViewById() {
		lisAdvanceTimeView = (ListView) findViewById(R.id.adcance_time_listview);
		advanceTimeText = (TextView) findViewById(R.id.advance_time_val);
		advanceDoctorText = (TextView) findViewById(R.id.doctor_name);
	}

	// 获取号源信息
	private void getData() {
		mData = new ArrayList<String[]>();
		fromFlag = getIntent().getIntExtra("fromFlag", AdvanceSuccessActivity.FROM_COMMON);
		advanceResultRequest = (AdvanceResultRequest) getIntent()
				.getSerializableExtra("advanceResultRequest");
		amORpm = getIntent().getStringExtra("LisAdvanceTimeRequest");
		// 送信前データの作成
		Gson gson = new Gson();

		// 东院
		LisAdvanceTimeRequest lisAdvanceTimeRequest = gson.fromJson(amORpm,
				LisAdvanceTimeRequest.class);
		// On the east campus the slot request gets the session hash as uk and repeats did as sic;
		// otherwise the booking request takes date and time from the slot request, the user id
		// when the session has a non-empty one, and the app version code.
		if (ConfigUtil.getInstance(this).getConfig().getCenterEastFlag() == WebServiceRemoter.EAST_FLAG) {
			lisAdvanceTimeRequest.setUk(SessionUtil.getInstance(this)
					.getSession().getHash());
			lisAdvanceTimeRequest.setSic(lisAdvanceTimeRequest.getDid());

		} else {
			// 西院
			advanceResultRequest.setSchdate(lisAdvanceTimeRequest.getD());
			advanceResultRequest.setOrdertime(lisAdvanceTimeRequest.getT());

			if (SessionUtil.getInstance(this).getSession().getUserId() != null
					&& !"".equals(SessionUtil.getInstance(this).getSession()
							.getUserId())) {
				advanceResultRequest.setUserID(SessionUtil.getInstance(this)
						.getSession().getUserId());
			}
			// The version code stays 0 if the package lookup fails.
			int versionCodeIn = 0;
			try {
				PackageInfo pi = this.getPackageManager().getPackageInfo(
						"renberio.medical.slyy", 0);
				versionCodeIn = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			advanceResultRequest.setCurrentVison(String.valueOf(versionCodeIn));
		}

		// The worker's onPostExecute dismisses this dialog in each of its three outcomes.
		showWaitingDialog(null);
		LisAdvanceTimeBackgroundWorker atbw = new LisAdvanceTimeBackgroundWorker(
				this);
		atbw.execute(lisAdvanceTimeRequest);

	}

	// 获得时段列表
	private List<String[]> getServerData(
			LisAdvanceTimeResponse lisAdvanceTimeResponse) {
		// Packs the flat doctor number list into rows of four. For example, six entries give two
		// rows: entries 0 to 3, then entries 4 and 5 followed by two nulls; an empty list gives no
		// rows.
		List<String[]> list = new ArrayList<String[]>();
		int size = lisAdvanceTimeResponse.getDoctorNumber().size();

		// i steps by four, and each of slots 1 to 3 is filled only while its index is still below
		// size, so the last row is padded with null.
		for (int i = 0; i < size; i = i + 4) {
			lisAdvanceTimeResponse.getDoctorNumber();
			String[] data = new String[4];
			data[0] = lisAdvanceTimeResponse.getDoctorNumber().get(i).getNum();
			data[1] = (i + 1 < size) ? ((AdvanceTimeItem) lisAdvanceTimeResponse.getDoctorNumber()
					.get(i + 1)).getNum() : null;
			data[2] = (i + 2 < size) ? ((AdvanceTimeItem) lisAdvanceTimeResponse.getDoctorNumber()
					.get(i + 2)).getNum() : null;
			data[3] = (i + 3 < size) ? ((AdvanceTimeItem) lisAdvanceTimeResponse.getDoctorNumber()
					.get(i + 3)).getNum() : null;
			list.add(data);

		}
		return list;

	}

	private void initView() {

		// The doctor name comes straight from the intent extra "doctorname".
		advanceDoctorText.setText(getIntent().getStringExtra("doctorname"));

		adapter = new AdvanceTimeAdapter(mData);
		lisAdvanceTimeView.setAdapter(adapter);
	}

	class AdvanceTimeAdapter extends BaseAdapter {
		List<String[]> advanceData = null;
		/**
		 * Every row view getView has returned; recycled views are the same objects, so each is
		 * held once. The listener walks this set to uncheck slots in all rows.
		 */
		Set<View> viewSet = new HashSet<View>();
		LayoutInflater inflater;

		public AdvanceTimeAdapter(List<String[]> lisDoctor) {

			this.advanceData = lisDoctor;
			this.inflater = LayoutInflater.from(AdvanceTimeLisActivity.this);
		}

		@Override
		public int getCount() {

			return advanceData.size();
		}

		@Override
		public String[] getItem(int position) {

			return advanceData.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			// A recycled row view is reused; only when there is none is a new row inflated.
			if (convertView != null) {
				view = convertView;

			} else {
				view = inflater
						.inflate(R.layout.activity_advance_time_item, null);

			}
			final String[] item = this.getItem(position);
			RadioButton radio0 = (RadioButton) view.findViewById(R.id.radio0);
			RadioButton radio1 = (RadioButton) view.findViewById(R.id.radio1);
			RadioButton radio2 = (RadioButton) view.findViewById(R.id.radio2);
			RadioButton radio3 = (RadioButton) view.findViewById(R.id.radio3);
			
			// Rows are recycled, so all four slots are hidden and unchecked first. Otherwise a short
			// row would still show slots left over from a full row, or another row's checked slot.
			radio0.setVisibility(RadioButton.INVISIBLE);
			radio1.setVisibility(RadioButton.INVISIBLE);
			radio2.setVisibility(RadioButton.INVISIBLE);
			radio3.setVisibility(RadioButton.INVISIBLE);
			radio0.setChecked(false);
			radio1.setChecked(false);
			radio2.setChecked(false);
			radio3.setChecked(false);
			
			// Slot 0 is shown in every row, since getServerData fills it each time; slots 1 to 3
			// appear only when non-null. editTime turns "0830" into "08:30"; a value that is not
			// four characters long gives null text.
			radio0.setText(editTime(this.getItem(position)[0]));
			radio0.setVisibility(RadioButton.VISIBLE);
			radio0.setOnCheckedChangeListener(listener);
			
			if (item[1] != null) {
				radio1.setText(editTime(this.getItem(position)[1]));
				radio1.setVisibility(RadioButton.VISIBLE);
				radio1.setOnCheckedChangeListener(listener);
			}
			if (item[2] != null) {
				radio2.setText(editTime(this.getItem(position)[2]));
				radio2.setVisibility(RadioButton.VISIBLE);
				radio2.setOnCheckedChangeListener(listener);
			}
			if (item[3] != null) {
				radio3.setText(editTime(this.getItem(position)[3]));
				radio3.setVisibility(RadioButton.VISIBLE);
				radio3.setOnCheckedChangeListener(listener);

			}
			viewSet.add(view);
			
			return view;
		}
		/**
		 * Shared by every slot in every row. On a check it clears all four slots in each row seen
		 * so far, shows the time without its colon ("08:30" becomes "0830"), and posts the patient
		 * lookup. The loop clears buttonView too, which is why it is checked again after the
		 * branch.
		 */
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {// 只有在勾选的时候才进行处理
					for (View view : viewSet) {
						RadioButton ra0 = (RadioButton) view
								.findViewById(R.id.radio0);
						RadioButton ra1 = (RadioButton) view
								.findViewById(R.id.radio1);
						RadioButton ra2 = (RadioButton) view
								.findViewById(R.id.radio2);
						RadioButton ra3 = (RadioButton) view
								.findViewById(R.id.radio3);
						ra0.setChecked(false);
						ra1.setChecked(false);
						ra2.setChecked(false);
						ra3.setChecked(false);
					}
					advanceTimeText.setText(buttonView.getText().toString()
							.replace(":", ""));
					
					// Posting to a Handler on the current thread runs the lookup after this
					// callback, and the unchecks it caused, have finished.
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run () {
							UserRattenRequest userRattenRequest = new UserRattenRequest();
							userRattenRequest.setType(BaseBean.OPT_TYPE_QUERY_USER_ATTEN);
							UserRatten userRatten = new UserRatten();
							// The record gets the fixed user id -9999 and the session user as
							// parent; the request and the record also get the session user id when
							// it is non-empty.
							userRatten.setUserId(-9999);

							userRatten.setUParentId(SessionUtil.getInstance(
									AdvanceTimeLisActivity.this).getSession()
									.getUserId());

							if (SessionUtil.getInstance(
									AdvanceTimeLisActivity.this).getSession()
									.getUserId() != null
									&& !""
											.equals(SessionUtil
													.getInstance(
															AdvanceTimeLisActivity.this)
													.getSession().getUserId())) {
								userRattenRequest.setUserID(SessionUtil
										.getInstance(
												AdvanceTimeLisActivity.this)
										.getSession().getUserId());
								userRatten.setUserID(SessionUtil.getInstance(
										AdvanceTimeLisActivity.this)
										.getSession().getUserId());
							}
							int versionCodeIn = 0;
							try {
								PackageInfo pi = getPackageManager()
										.getPackageInfo(
												"renberio.medical.slyy", 0);
								versionCodeIn = pi.versionCode;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							userRattenRequest
									.setCurrentVison(String.valueOf(versionCodeIn));
							userRatten
									.setCurrentVison(String.valueOf(versionCodeIn));
							userRattenRequest.setUserRatten(userRatten);
							final Gson gson = new Gson();
							final String json = gson.toJson(userRatten);
							
							// Only userRatten is serialized and sent; userRattenRequest is
							// not. The main thread may not use the network: the lookup runs
							// on a background thread, and its reply is handled back on the
							// main thread.
							new AsyncTask<Void, Integer, String>() {
								@Override
								protected String doInBackground(Void... params) {
									return WebServiceRemoter.getInstance(
											AdvanceTimeLisActivity.this).call(
											"GETATTENLIST", json, WebServiceRemoter.ADVANCE_FLAG,
											ConfigUtil
													.getInstance(
															AdvanceTimeLisActivity.this)
													.getConfig()
													.getCenterEastFlag());
								}

								@Override
								protected void onPostExecute(String result) {
									try {
										// 将返回结果转换为实例对象
										UserRattenQueryResponse userRattenQueryResponse = gson.fromJson(
												result,
												UserRattenQueryResponse.class);

										// Whatever the result code, the patient selector opens
										// with the booking request, the parsed reply, the origin
										// flag, the original slot request JSON and the time shown
										// in the header.
										if (userRattenQueryResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {
											Intent intent = new Intent(
													getString(R.string.ACTION_PATIENT_SELECTOR_ACTIVITY));
											Bundle b = new Bundle();
											b.putSerializable("advanceResultRequest",
													advanceResultRequest);

											b.putSerializable(
													"UserRattenQueryResponse", userRattenQueryResponse);
											intent.putExtras(b);
											intent.putExtra("fromFlag", fromFlag);
											intent.putExtra("LisAdvanceTimeRequest",
													amORpm);
											intent.putExtra("east_pick_time",
													String.valueOf(advanceTimeText.getText()));
											startActivity(intent);// 进入患者选择界面
										} else {
											Intent intent = new Intent(
													getString(R.string.ACTION_PATIENT_SELECTOR_ACTIVITY));
											Bundle b = new Bundle();
											b.putSerializable("advanceResultRequest",
													advanceResultRequest);

											b.putSerializable(
													"UserRattenQueryResponse", userRattenQueryResponse);
											intent.putExtras(b);
											intent.putExtra("fromFlag", fromFlag);
											intent.putExtra("LisAdvanceTimeRequest",
													amORpm);
											intent.putExtra("east_pick_time",
													String.valueOf(advanceTimeText.getText()));
											startActivity(intent);// 进入患者选择界面
										}
									} catch (Exception e) {
										// A reply that cannot be parsed, or none at all, shows a toast
										// and closes the screen.
										Toast.makeText(AdvanceTimeLisActivity.this,
												"取得号源错误", Toast.LENGTH_SHORT).show();
										e.printStackTrace();
										finish();
									}
								}
							}.execute();
							
						}
					});
				}
				// Re-checks the tapped slot after the loop above cleared it; on an uncheck
				// callback it leaves the slot unchecked.
				buttonView.setChecked(isChecked);
				
				Log.i("isChecked", "test : " + advanceTimeText.getText());// 获取选择时间
				// schtime is refreshed from the header text on every callback, including the
				// unchecks the loop triggers on other slots, so it ends up matching the last time
				// shown.
				advanceResultRequest.setSchtime(String
						.valueOf(advanceTimeText.getText()));
			}
		};

		/**
		 * Inserts a colon after the first two characters of a four-character time, so "1430"
		 * becomes "14:30"; any other length returns null.
		 */
		private String editTime(String time) {
			if (time.length() == 4) {
				StringBuilder sb = new StringBuilder();
				sb.append(time.substring(0, 2));
				sb.append(":");
				sb.append(time.substring(2, 4));
				return sb.toString();
			}
			return null;

		}
	}

	/**
	 * Runs the GetDoctorNumber call off the main thread and applies its result on the main thread;
	 * _ctx is the activity used for toasts, config and the waiting dialog.
	 */
	public class LisAdvanceTimeBackgroundWorker extends
			AsyncTask<LisAdvanceTimeRequest, Integer, LisAdvanceTimeResponse> {
		private BaseActivity _ctx;

		public LisAdvanceTimeBackgroundWorker(BaseActivity context) {
			_ctx = context;
		}

		@Override
		protected LisAdvanceTimeResponse doInBackground(
				LisAdvanceTimeRequest... params) {
			return getDoctorNumber(params[0]);
		}

		@Override
		protected void onPostExecute(
				LisAdvanceTimeResponse lisAdvanceTimeResponse) {
			if (lisAdvanceTimeResponse != null) {
				// A non-zero result shows the server message, then closes the screen after 650 ms.
				// Timer(true) runs as a daemon thread. A null response (no reply) shows the failure.
				if (lisAdvanceTimeResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {
					Toast.makeText(_ctx,
							lisAdvanceTimeResponse.getResultMessage(),
							Toast.LENGTH_SHORT).show();
					_ctx.dismissWaitingDialog();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					};
					Timer timer = new Timer(true);
					timer.schedule(task, 650);
				} else {
					// On success the rows are rebuilt and a new adapter replaces the empty one set
					// by initView.
					mData = getServerData(lisAdvanceTimeResponse);
					adapter = new AdvanceTimeAdapter(mData);
					lisAdvanceTimeView.setAdapter(adapter);
					_ctx.dismissWaitingDialog();
				}
			} else {
				Toast.makeText(_ctx, R.string.error_server_exception, Toast.LENGTH_SHORT).show();
				_ctx.dismissWaitingDialog();
			}
		}

		private LisAdvanceTimeResponse getDoctorNumber(
				LisAdvanceTimeRequest lisAdvanceTimeRequest) {
			Gson gson = new Gson();

			// 送信前データの作成
			String json = gson.toJson(lisAdvanceTimeRequest);
			
			// The slot request is sent as JSON with the advance flag and the configured campus
			// flag; whatever WebServiceRemoter.fromJson returns, including null, is what
			// onPostExecute checks.
			String result = WebServiceRemoter.getInstance(_ctx).call(
					"GetDoctorNumber", json, WebServiceRemoter.ADVANCE_FLAG,
					ConfigUtil.getInstance(_ctx).getConfig()
							.getCenterEastFlag());

			// 将返回结果转换为实例对象
			return WebServiceRemoter.fromJson(result, LisAdvanceTimeResponse.class);
		}
	}

}
