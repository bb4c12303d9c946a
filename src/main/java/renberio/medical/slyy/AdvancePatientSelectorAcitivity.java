/*
 * Lets the user pick one person from their attention list and book an appointment for them or,
 * when the list is empty, opens the screen for adding one. The list first comes from a response
 * passed in the intent. onResume then queries the server again through
 * UserRattenQueryBackgroundWorker and, on success, replaces the response, the row maps and the
 * selection. Rows in mData, entries in the response list and keys in isSelected line up by index,
 * and the footer button reads isSelected to find the chosen person. A tap builds either an east
 * request or the common request, depending on the configured center flag, and hands it to the
 * matching background worker.
 */
package renberio.medical.slyy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renberio.medical.slyy.model.AdvanceResultEastRequest;
import renberio.medical.slyy.model.AdvanceResultRequest;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.LisAdvanceTimeRequest;
import renberio.medical.slyy.model.UserRatten;
import renberio.medical.slyy.model.UserRattenQueryResponse;
import renberio.medical.slyy.model.UserRattenRequest;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.remote.wsbw.AdvanceBackgroundWorker;
import renberio.medical.slyy.remote.wsbw.AdvanceEastBackgroundWorker;
import renberio.medical.slyy.remote.wsbw.UserRattenBackgroundWorker;
import renberio.medical.slyy.session.ConfigUtil;
import renberio.medical.slyy.session.SessionUtil;

public class AdvancePatientSelectorAcitivity extends BaseActivity {
	private ListView advancePatientList;
	/**
	 * One map per person, with keys URealNm and UDefaultFlag, in the same order as the response's
	 * list. A refresh replaces the whole list rather than editing it.
	 */
	private List<Map<String, Object>> mData = null;
	private SpecialAdapter advancePatientListAdapter;
	/**
	 * Taken from the intent. The common branch fills its patient fields in place and submits it,
	 * and the empty-list branch forwards it to the edit screen.
	 */
	private AdvanceResultRequest advanceResultRequest;
	private AdvanceResultEastRequest advanceResultEastRequest;
	/**
	 * Passed unchanged to both appointment workers; it is FROM_COMMON when the intent has no
	 * fromFlag.
	 */
	private int fromFlag;

	/**
	 * Holds the action button; the refresh worker looks that button up again to reset its text.
	 */
	private View footerView;
	private UserRattenQueryResponse userRattenQueryResponse;
	/**
	 * Maps a row index to its checked state. After a user tap at most one entry is true, but
	 * server data may mark several.
	 */
	private HashMap<Integer, Boolean> isSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_advance_patient);
		setTitleText(R.string.advance_patient_title);
		showBackButton();
		showHomeBackButton();
		findViewById();
		getData();
		initView();
	}

	private void findViewById() {
		advancePatientList = (ListView) findViewById(R.id.advance_patient_listview);

	}

	private void getData() {
		advanceResultRequest = (AdvanceResultRequest) getIntent()
				.getSerializableExtra("advanceResultRequest");
		userRattenQueryResponse = (UserRattenQueryResponse) getIntent()
				.getSerializableExtra("UserRattenQueryResponse");
		mData = getServerData(userRattenQueryResponse);
		fromFlag = getIntent().getIntExtra("fromFlag", AdvanceSuccessActivity.FROM_COMMON);
		initIsSelected();
	}

	// 填充数据
	private List<Map<String, Object>> getServerData(
			UserRattenQueryResponse userRattenQueryResponse) {
		// Returns an empty list, never null, when the response or its list is null, so callers can
		// test the size without a null check.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (userRattenQueryResponse != null
				&& userRattenQueryResponse.getUserAttenList() != null) {
			for (int i = 0; i < userRattenQueryResponse.getUserAttenList()
					.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("URealNm",
						userRattenQueryResponse.getUserAttenList().get(i)
								.getURealNm());
				map.put("UDefaultFlag",
						userRattenQueryResponse.getUserAttenList().get(i)
								.getUDefaultFlag());
				list.add(map);
			}
		}
		return list;
	}

	private void initView() {
		footerView = LayoutInflater.from(this).inflate(
				R.layout.activity_advance_patient_footer, null);
		final Button edit = (Button) footerView.findViewById(R.id.btneditInfo);
		// With people to choose from, the button submits an appointment; with none, it opens the
		// screen for adding a person.
		if (mData.size() != 0) {
			edit.setText("预约");
		} else {
			edit.setText(R.string.edit_advance_patient_btn);
		}

		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mData.size() != 0) {
					// The loop keeps the last selected index. With flags [1, 0, 0], isSelected is
					// {0:false, 1:true, 2:true} and defaultPosition ends at 2. It stays -1 only
					// when every box is unchecked, which the user can cause by unchecking the
					// selected row.
					int defaultPosition = -1;
					for (int i = 0; i < isSelected.size(); i++) {
						if (isSelected.get(i)) {
							defaultPosition = i;
						}
					}
					if (defaultPosition == -1) {
						Toast.makeText(
								AdvancePatientSelectorAcitivity.this,
								getResources()
										.getString(R.string.advance_btn_alert),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// 如果是东方医院
					if(ConfigUtil.getInstance(AdvancePatientSelectorAcitivity.this).getConfig().getCenterEastFlag()==WebServiceRemoter.EAST_FLAG){
						// The east request is built fresh on each tap instead of reusing the
						// request from the intent, and changeflg is always set to "1" here.
						advanceResultEastRequest = new AdvanceResultEastRequest();
						advanceResultEastRequest.setUk(SessionUtil.getInstance(
								AdvancePatientSelectorAcitivity.this).getSession().getHash());
						// 地址
						advanceResultEastRequest
								.setAddr(userRattenQueryResponse.getUserAttenList()
										.get(defaultPosition).getUAddress());
						// 性别
						advanceResultEastRequest
								.setGender(userRattenQueryResponse.getUserAttenList()
										.get(defaultPosition).getUSex());
						// 身份证
						advanceResultEastRequest
								.setId_card(userRattenQueryResponse.getUserAttenList()
										.get(defaultPosition).getUIdCard());
						 //姓名
						advanceResultEastRequest
								.setRealname(userRattenQueryResponse.getUserAttenList()
										.get(defaultPosition).getURealNm());
						//区域代码
						advanceResultEastRequest
								.setRegion_code(userRattenQueryResponse.getUserAttenList()
										.get(defaultPosition).getUAreaCode());
						//更新标识
						advanceResultEastRequest
								.setChangeflg("1");
						// 患者电话
						advanceResultEastRequest
								.setTxttele(userRattenQueryResponse.getUserAttenList()
										.get(defaultPosition).getUMobile());
						//预约时所获取的时段
						String amORpm = getIntent().getStringExtra("LisAdvanceTimeRequest");
						// The time slot arrives as a JSON string extra rather than a serialized
						// object, so Gson parses it back and only its did value is sent as sic.
						Gson gson = new Gson();
						LisAdvanceTimeRequest lisAdvanceTimeRequest = gson.fromJson( amORpm,  LisAdvanceTimeRequest.class);
						advanceResultEastRequest.setSic(lisAdvanceTimeRequest.getDid());
						// tn is set only when the intent carries east_pick_time; otherwise the
						// request keeps its own value.
						if(getIntent().getStringExtra("east_pick_time")!=null){
							advanceResultEastRequest.setTn(getIntent().getStringExtra("east_pick_time"));
						}
						//userId
						if(SessionUtil.getInstance(AdvancePatientSelectorAcitivity.this).getSession().getUserId()!=null 
								&& !"".equals(SessionUtil.getInstance(AdvancePatientSelectorAcitivity.this).getSession().getUserId())){
							advanceResultEastRequest.setUserID(SessionUtil.getInstance(AdvancePatientSelectorAcitivity.this).getSession().getUserId());
						}
						// The installed version code is sent as currentVison; if the package
						// lookup fails, 0 is sent.
						int versionCodeIn = 0;
						try {
							PackageInfo info = getPackageManager().getPackageInfo(
									"renberio.medical.slyy", 0);
							versionCodeIn = info.versionCode;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						advanceResultEastRequest.setCurrentVison(String.valueOf(versionCodeIn));
						// The waiting dialog is shown before the worker runs, and fromFlag goes
						// along to the worker unchanged.
						showWaitingDialog(null);
						AdvanceEastBackgroundWorker fdbw = new AdvanceEastBackgroundWorker(
								AdvancePatientSelectorAcitivity.this, fromFlag);
						fdbw.execute(advanceResultEastRequest);
					}else{
						
				// 提交预约
				advanceResultRequest
						.setUk(SessionUtil.getInstance(
								AdvancePatientSelectorAcitivity.this)
								.getSession().getHash());
				// 地址
				advanceResultRequest.setAddr(userRattenQueryResponse
						.getUserAttenList().get(defaultPosition).getUAddress());
				// 性别
				advanceResultRequest.setGender(userRattenQueryResponse
						.getUserAttenList().get(defaultPosition).getUSex());
				// 身份证
				advanceResultRequest.setId_card(userRattenQueryResponse
						.getUserAttenList().get(defaultPosition).getUIdCard());
				// 姓名
				advanceResultRequest.setRealname(userRattenQueryResponse.getUserAttenList().get(defaultPosition)
						.getURealNm());
				// 预约备注
				advanceResultRequest.setTxtmem("");
				// 区域代码
				advanceResultRequest.setRegion_code(userRattenQueryResponse
						.getUserAttenList().get(defaultPosition).getUAreaCode());
				// 患者电话
				advanceResultRequest
						.setTxttele(userRattenQueryResponse.getUserAttenList()
								.get(defaultPosition).getUMobile());

				// The common branch writes the chosen person's fields into the request received
				// from the intent, so a second tap overwrites the same object, and the note field
				// is cleared on every submission.
				showWaitingDialog(null);

				AdvanceBackgroundWorker fdbw = new AdvanceBackgroundWorker(
						AdvancePatientSelectorAcitivity.this, fromFlag);
				fdbw.execute(advanceResultRequest);
					}
				} else {
					Intent intent = new Intent(
							getString(R.string.ACTION_EDIT_ADVANCE_PATIENT_ACTIVITY));
					intent.putExtra("advanceFlag", UserRattenBackgroundWorker.ADVANCE_USERRATTEN);
					// outpatiFlag is added only when the session's outPatiID is non-null and
					// non-empty. equals on the empty literal returns false for null, so the null
					// check after it excludes that case.
					if (!"".equals(SessionUtil
							.getInstance(
									AdvancePatientSelectorAcitivity.this)
							.getSession().getOutPatiID())
							&& SessionUtil
									.getInstance(
											AdvancePatientSelectorAcitivity.this)
									.getSession().getOutPatiID() != null) {
						intent.putExtra("outpatiFlag", EditAdvancePatientActivity.OUT_PATI_FLAG);
					}
					// The intent's request is forwarded in a Bundle under the same key it arrived
					// with.
					Bundle mBundleRequest = new Bundle();
					mBundleRequest.putSerializable("advanceResultRequest",
							advanceResultRequest);
					intent.putExtras(mBundleRequest);
					startActivity(intent);
				}
			}
		});
		// The footer is added before setAdapter, which ListView on older Android versions requires
		// for a footer to be accepted.
		advancePatientList.addFooterView(footerView);
		// Only URealNm is bound, and getView hides that text view, so the name is shown through
		// the checkbox text instead.
		advancePatientListAdapter = new SpecialAdapter(this, mData,
				R.layout.activity_advance_patient_item, new String[] {
						"URealNm" }, new int[] { R.id.patient_tv });
		advancePatientList.setAdapter(advancePatientListAdapter);
	}

	/**
	 * A flag value of 0 marks a person as preselected. If nobody has it, row 0 is selected; on an
	 * empty mData this still adds key 0, so isSelected can hold one entry for zero rows. Every
	 * entry needs an Integer UDefaultFlag, because it is unboxed for the comparison.
	 */
	private void initIsSelected() {
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mData.size(); i++) {
			{
				if ((Integer) mData.get(i).get("UDefaultFlag") == 0) {
					getIsSelected().put(i, true);
				} else {
					getIsSelected().put(i, false);
				}
			}
		}
		if (!getIsSelected().containsValue(true)) {
			getIsSelected().put(0, true);
		}
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Binds each row's checkbox to isSelected and hides the row's other controls, so the list
	 * works as a single-choice picker.
	 */
	public class SpecialAdapter extends SimpleAdapter {

		private List<Map<String, Object>> mData;

		public SpecialAdapter(Context context,
				List<Map<String, Object>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);

			// Keeps the list given at construction. After a refresh the activity builds a new
			// adapter rather than changing this one.
			mData = data;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			// 将name textview隐藏
			TextView name_tv = (TextView) view.findViewById(R.id.patient_tv);
			name_tv.setVisibility(View.GONE);

			// 默认图标
			ImageView iv_default = (ImageView) view
					.findViewById(R.id.default_radio);
			iv_default.setVisibility(View.GONE);

			// item body
			LinearLayout ll_item_body = (LinearLayout) view
					.findViewById(R.id.patient_linear);
			// The empty listener makes the row body take taps and do nothing with them, so only
			// the checkbox changes the selection.
			ll_item_body.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			// 删除
			ImageView iv_del = (ImageView) view
					.findViewById(R.id.patient_del_btn);
			iv_del.setVisibility(View.GONE);
			final CheckBox cb = (CheckBox) view
					.findViewById(R.id.selector_checkBox);

			// Checked state is taken from isSelected rather than the view, because rows are
			// recycled.
			// A recycled row still holds the listener of the row it showed before.
			cb.setOnCheckedChangeListener(null);
			cb.setChecked(getIsSelected().get(position));
			// Concatenating with an empty string turns the stored name into text, and a null name
			// becomes the text "null".
			cb.setText(mData.get(position).get("URealNm") + "");
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking a row clears every other row, so at most one stays true. Unchecking
					// clears only this row and can leave none selected. notifyDataSetChanged
					// redraws the visible rows so their boxes match the map.
					isSelected.put(position, isChecked);
					if (buttonView.isChecked()) {
						for (int i = 0; i < mData.size(); i++) {
							if (i == position) {
								continue;
							}
							isSelected.put(i, false);
						}
					}
					notifyDataSetChanged();

				}
			});

			return view;
		}

	}

	/**
	 * Reloads the attention list from the server. A null response leaves the list as it is and
	 * shows the failure.
	 */
	public class UserRattenQueryBackgroundWorker
			extends
			AsyncTask<UserRattenRequest, Integer, UserRattenQueryResponse> {

		/**
		 * Set from the request in doInBackground and read by getUserRattenQuery on the same
		 * background thread to choose the remote method.
		 */
		private int type;
		private BaseActivity _ctx;

		public UserRattenQueryBackgroundWorker(BaseActivity context) {
			_ctx = context;
		}

		@Override
		protected UserRattenQueryResponse doInBackground(
				UserRattenRequest... params) {
			type = params[0].getType();
			return getUserRattenQuery(params[0].getUserRatten());
		}

		@Override
		protected void onPostExecute(
				UserRattenQueryResponse userRattenQueryResponse) {
			// Each of the three outcomes dismisses the waiting dialog opened in onResume.
			if (userRattenQueryResponse != null) {
				// On a failure code the server's message is shown, and the list is redrawn from
				// the current mData and selection, which stay unchanged.
				if (userRattenQueryResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {

					Toast.makeText(_ctx,
							userRattenQueryResponse.getResultMessage(),
							Toast.LENGTH_SHORT).show();

					final Button edit = (Button) footerView
							.findViewById(R.id.btneditInfo);
					if (mData.size() != 0) {
						edit.setText("预约");
					} else {
						edit.setText(R.string.edit_advance_patient_btn);
					}
					advancePatientListAdapter = new SpecialAdapter(
							AdvancePatientSelectorAcitivity.this, mData,
							R.layout.activity_advance_patient_item,
							new String[] { "URealNm" },
							new int[] { R.id.patient_tv });
					advancePatientList.setAdapter(advancePatientListAdapter);
					_ctx.dismissWaitingDialog();
				} else {
					// On success the response, the rows and the selection are replaced together,
					// so they stay aligned by index before the new adapter reads them.
					AdvancePatientSelectorAcitivity.this.userRattenQueryResponse = userRattenQueryResponse;
					AdvancePatientSelectorAcitivity.this.mData = getServerData(userRattenQueryResponse);
					initIsSelected();

					final Button edit = (Button) footerView
							.findViewById(R.id.btneditInfo);
					if (mData.size() != 0) {
						edit.setText("预约");
					} else {
						edit.setText(R.string.edit_advance_patient_btn);
					}
					advancePatientListAdapter = new SpecialAdapter(
							AdvancePatientSelectorAcitivity.this, mData,
							R.layout.activity_advance_patient_item,
							new String[] { "URealNm" },
							new int[] { R.id.patient_tv });
					advancePatientList.setAdapter(advancePatientListAdapter);
					_ctx.dismissWaitingDialog();
				}
			} else {
				Toast.makeText(_ctx, R.string.error_server_exception, Toast.LENGTH_SHORT).show();
				_ctx.dismissWaitingDialog();
			}

		}

		private UserRattenQueryResponse getUserRattenQuery(
				UserRatten userRatten) {
			Gson gson = new Gson();
			String callMethod = null;
			// Only OPT_TYPE_QUERY_USER_ATTEN maps to a method name; any other type reaches the
			// call with callMethod still null.
			switch (type) {
			case BaseBean.OPT_TYPE_QUERY_USER_ATTEN:
				callMethod = "GETATTENLIST";
				break;
			}

			String json = gson.toJson(userRatten);

			// Sent with ADVANCE_FLAG and 0. The reply is parsed by WebServiceRemoter.fromJson, and
			// onPostExecute treats a null result as a server error.
			String response = WebServiceRemoter.getInstance(_ctx).call(
					callMethod, json, WebServiceRemoter.ADVANCE_FLAG, 0);

			return WebServiceRemoter.fromJson(response, UserRattenQueryResponse.class);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showWaitingDialog(null);
		UserRattenRequest userRattenRequestQuery = new UserRattenRequest();
		userRattenRequestQuery.setType(BaseBean.OPT_TYPE_QUERY_USER_ATTEN);
		UserRatten userRattenQuery = new UserRatten();
		// The query's own userId is fixed at -9999, while the session user goes into UParentId.
		userRattenQuery.setUserId(-9999);
		userRattenQuery.setUParentId(SessionUtil.getInstance(this)
				.getSession().getUserId());
		// userId赋值
		if (SessionUtil.getInstance(this).getSession().getUserId() != null
				&& !"".equals(SessionUtil.getInstance(this).getSession()
						.getUserId())) {
			// The request and its inner UserRatten get userID only when the session's user ID is
			// non-null and non-empty.
			userRattenRequestQuery
					.setUserID(SessionUtil.getInstance(this).getSession()
							.getUserId());
			userRattenQuery.setUserID(SessionUtil.getInstance(this)
					.getSession().getUserId());
		}
		// The same version code goes on both the outer request and the inner UserRatten, with 0
		// sent if the lookup fails.
		int versionCodeIn = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"renberio.medical.slyy", 0);
			versionCodeIn = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		userRattenRequestQuery.setCurrentVison(String.valueOf(versionCodeIn));
		userRattenQuery.setCurrentVison(String.valueOf(versionCodeIn));
		userRattenRequestQuery.setUserRatten(userRattenQuery);

		UserRattenQueryBackgroundWorker urqbw = new UserRattenQueryBackgroundWorker(
				AdvancePatientSelectorAcitivity.this);
		urqbw.execute(userRattenRequestQuery);
	}

}
