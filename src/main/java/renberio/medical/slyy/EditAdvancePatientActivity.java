/*
 * Adds or edits a patient record through a form with name, ID card, phone, sex, a default flag and
 * a three-level province, city and section address. onCreate binds the views, reads the passed
 * record, prefills the form and then asks for the province list. Each area lookup runs in
 * LisAreaInfoBackgroundWorker, whose onPostExecute hands the reply to setSpinner. setSpinner fills
 * that level and adds a listener that fetches the next level, so each selection starts the load
 * below it. editUserRatten copies the form into a UserRattenRequest, validates it and passes it to
 * UserRattenBackgroundWorker along with the screen's advanceFlag.
 */
package renberio.medical.slyy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.AdvanceResultRequest;
import renberio.medical.slyy.model.AreaItem;
import renberio.medical.slyy.model.LisAreaInfoRequest;
import renberio.medical.slyy.model.LisAreaInfoResponse;
import renberio.medical.slyy.model.UserRatten;
import renberio.medical.slyy.model.UserRattenRequest;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.remote.wsbw.UserRattenBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

/**
 * 新增或修改就诊人信息
 */
public class EditAdvancePatientActivity extends BaseActivity {

	private TextView nameText;
	private TextView identityId;
	private TextView mobileNumber;
	private RadioButton editInfoDefault;
	private RadioButton editInfoSexMan;
	private RadioButton editInfoSexWoman;
	private EditText homeEdit;
	/**
	 * The patient passed in by the caller, or null when none was passed. editUserRatten fills this
	 * same object in place and sends it, so fields this screen does not show go out unchanged.
	 */
	private UserRatten userRatten;
	private AdvanceResultRequest advanceResultRequest;

	/**
	 * Compared with the "outpatiFlag" intent extra in initView to decide whether to offer a
	 * prefill from the session user.
	 */
	public static final int OUT_PATI_FLAG = 0;

	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private Spinner sectionSpinner;
	private SimpleAdapter provinceAdapter;
	private SimpleAdapter cityAdapter;
	private SimpleAdapter sectionAdapter;
	/**
	 * Shared by every city and section reset in onPostExecute, so each reset shows the same single
	 * blank row.
	 */
	private List<Map<String, Object>> initData;
	/**
	 * Level flags travel inside AreaRequest and come back as searchFlag, which tells the worker
	 * which spinner the reply belongs to.
	 */
	static final int PROVINCE_FLAG = 0;
	static final int CITY_FLAG = 1;
	static final int SECTION_FLAG = 2;
	static final int DEFAULT_USER_ID = -999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_advance_patient);
		// An advanceFlag of UPDATE_USERRATTEN puts the screen in edit mode. The title here and the
		// prefill and button text in initView all key off this value.
		if (getIntent().getIntExtra("advanceFlag", 0) == UserRattenBackgroundWorker.UPDATE_USERRATTEN) {
			this.setTitleText(R.string.edit_advance_patient_btn_update);
		} else {
			this.setTitleText(R.string.edit_advance_patient_title);
		}

		// This single row has an empty id, code and name. It is the placeholder a city or section
		// spinner falls back to when its lookup gets no reply or a non-zero result code.
		initData = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", "");
		map.put("code", "");
		map.put("name", "");
		initData.add(map);

		this.showBackButton();

		// 获取控件
		findViewById();
		// 获取从前一个页面传过来的数据
		getData();
		initView();

		// 获取省级地址码。
		getAreaCode(PROVINCE_FLAG, "0");
	}

	/**
	 * Either extra may be absent and leave its field null; advanceResultRequest is only passed
	 * through to the worker in editUserRatten.
	 */
	private void getData() {

		userRatten = (UserRatten) getIntent().getSerializableExtra("UserRatten");
		advanceResultRequest = (AdvanceResultRequest) getIntent().getSerializableExtra("advanceResultRequest");
	}

	private void findViewById() {
		nameText = (TextView) this.findViewById(R.id.editInfoRealName);
		identityId = (TextView) this.findViewById(R.id.editInfoIdentityId);
		mobileNumber = (TextView) this.findViewById(R.id.editInfoMobileNumber);
		editInfoSexMan = (RadioButton) findViewById(R.id.editInfoSexMan);
		editInfoSexWoman = (RadioButton) findViewById(R.id.editInfoSexWoman);
		editInfoDefault = (RadioButton) findViewById(R.id.editInfodefault);
		provinceSpinner = (Spinner) findViewById(R.id.province_spinner);
		citySpinner = (Spinner) findViewById(R.id.city_spinner);
		sectionSpinner = (Spinner) findViewById(R.id.section_spinner);
		homeEdit = (EditText) findViewById(R.id.home_address);
	}

	/**
	 * Copies each response item into a map keyed "id", "code" and "name", the same keys the
	 * SimpleAdapters bind to item_id, item_code and item_name.
	 */
	private List<Map<String, Object>> getServerData(int requestFlag, LisAreaInfoResponse lisAreaInfoResponse) {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < lisAreaInfoResponse.getItems().size(); i++) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("id", lisAreaInfoResponse.getItems().get(i).getId());
			dataMap.put("code", lisAreaInfoResponse.getItems().get(i).getCode());
			dataMap.put("name", lisAreaInfoResponse.getItems().get(i).getName());

			list.add(dataMap);
		}
		return list;
	}

	private void initView() {

		// For advanceFlag ADVANCE_USERRATTEN or INSERT_USERRATTEN with outpatiFlag equal to
		// OUT_PATI_FLAG, this offers to fill name, ID card and phone from the session user.
		// Choosing "否" leaves the fields empty.
		if ((getIntent().getIntExtra("advanceFlag", 0) == UserRattenBackgroundWorker.INSERT_USERRATTEN
				|| getIntent().getIntExtra("advanceFlag", 0) == UserRattenBackgroundWorker.ADVANCE_USERRATTEN)
				&& getIntent().getIntExtra("outpatiFlag", -1) == OUT_PATI_FLAG) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("预设信息").setMessage("是否使用【门诊医卡通的信息】新建就诊人").setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							nameText.setText(SessionUtil.getInstance(EditAdvancePatientActivity.this).getSession().getURealNm());
							identityId.setText(SessionUtil.getInstance(EditAdvancePatientActivity.this).getSession().getUIdCard());
							mobileNumber.setText(SessionUtil.getInstance(EditAdvancePatientActivity.this).getSession().getUTel());
						}

					}).setNegativeButton("否", null).show();
		}

		// Edit mode prefills from the passed record; without a record only the button text
		// changes.
		if (getIntent().getIntExtra("advanceFlag", 0) == UserRattenBackgroundWorker.UPDATE_USERRATTEN) {
			if (userRatten != null) {
				nameText.setText(userRatten.getURealNm());
				identityId.setText(userRatten.getUIdCard());
				mobileNumber.setText(userRatten.getUMobile());
				homeEdit.setText(userRatten.getUAddress());

				// Only "1" checks male; any other value, null included, checks female.
				if ("1".equals(userRatten.getUSex()))
					editInfoSexMan.setChecked(true);
				else
					editInfoSexWoman.setChecked(true);
				// A stored flag of 0 checks the default button, matching the 0/1 mapping that
				// editUserRatten writes back.
				if (Integer.valueOf(userRatten.getUDefaultFlag()) == 0)
					editInfoDefault.setChecked(true);
			}

			Button useImport = (Button) findViewById(R.id.btneditInfo);
			useImport.setText(R.string.edit_advance_patient_btn_update);
		}

	}

	/**
	 * 提交添加或更新共用函数提交参数函数是一样。
	 * 
	 * @param view
	 */
	public void editUserRatten(View view) {
		// The type follows the record and not advanceFlag: 70 when the passed patient has a
		// non-zero userId, otherwise 69, even in edit mode.
		int type = 69;
		if ((userRatten != null) && (userRatten.getUserId() != 0))
			type = 70;
		// 如果是修改 type = 70 不是 69
		UserRattenRequest userRattenRequest = new UserRattenRequest();
		userRattenRequest.setType(type);

		// When a patient was passed in, the form values overwrite that field's own object.
		UserRatten reqUserRatten = (userRatten != null) ? userRatten : new UserRatten();
		if (type == 70)
			reqUserRatten.setUserId(userRatten.getUserId()); // 修改就诊人流水号

		reqUserRatten.setUParentId(SessionUtil.getInstance(this).getSession().getUserId()); // 上级用户流水号
		reqUserRatten.setUIdCard(identityId.getText().toString());
		reqUserRatten.setUAddress(homeEdit.getText().toString());
		reqUserRatten.setURealNm(nameText.getText().toString());
		reqUserRatten.setUMobile(mobileNumber.getText().toString());

		// A 6-character city id is used directly as the area code, and the city's code as the post
		// code. Otherwise both come from the selected section. For example, city id "123400" is
		// used as is, while "1234" defers to the section. When the lists never loaded (no network or
		// a failed lookup at the start), no row is selected and both codes are left as they are.
		if (citySpinner.getSelectedView() != null && sectionSpinner.getSelectedView() != null) {
			String addressCode = ((TextView) citySpinner.getSelectedView().findViewById(R.id.item_id)).getText().toString();
			String reqAddressCode = (addressCode.length() == 6) ? addressCode : ((TextView) sectionSpinner.getSelectedView().findViewById(R.id.item_id)).getText().toString();
			Log.i("reqAddressCode", "reqAddressCode : " + reqAddressCode);
			reqUserRatten.setUAreaCode(reqAddressCode); // 省市区编码

			// 6位 用市的 邮政编码 否则 用 区域的 邮政编码
			reqUserRatten.setUPostCode((addressCode.length() == 6) ? ((TextView) citySpinner.getSelectedView().findViewById(R.id.item_code)).getText().toString() : ((TextView) sectionSpinner
					.getSelectedView().findViewById(R.id.item_code)).getText().toString());
		}

		// The checks run in order: ID card empty, ID card format, mobile empty, mobile length,
		// sex. The first failure shows a toast and returns without sending anything. Name, address
		// and area codes have already been written into the record by then.
		if (reqUserRatten.getUIdCard() == null || "".equals(reqUserRatten.getUIdCard())) {
			Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
			identityId.requestFocus();
			return;
		}
		if (!CheckUtil.getInstance().isIndentityIdCorrect(reqUserRatten.getUIdCard())) {
			Toast.makeText(this, "请输入正确的身份证格式", Toast.LENGTH_SHORT).show();
			identityId.requestFocus();
			return;
		}

		if (reqUserRatten.getUMobile() == null || "".equals(reqUserRatten.getUMobile())) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			mobileNumber.requestFocus();
			return;
		}
		// Only the length is checked, so "1380013800" (10 characters) is rejected, while any 11
		// characters pass.
		if (reqUserRatten.getUMobile().length() != 11) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			mobileNumber.requestFocus();
			return;
		}
		if (!editInfoSexMan.isChecked() && !editInfoSexWoman.isChecked()) {
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
			return;
		}
		// Male is sent as "1" and otherwise "2"; the earlier check guarantees that one of the two
		// buttons is checked.
		reqUserRatten.setUSex(editInfoSexMan.isChecked() ? "1" : "2");
		// 直接单选组获取布尔值
		boolean defaultflag = editInfoDefault.isChecked();
		// Checked maps to 0 and unchecked to 1, the reverse of a boolean reading.
		reqUserRatten.setUDefaultFlag(Integer.valueOf(editInfoDefault.isChecked() ? "0" : "1"));

		userRattenRequest.setUserRatten(reqUserRatten);
		// The session user id goes on both the outer request and the nested record, and only when
		// it is non-null and non-empty.
		if (SessionUtil.getInstance(this).getSession().getUserId() != null && !"".equals(SessionUtil.getInstance(this).getSession().getUserId())) {
			userRattenRequest.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
			reqUserRatten.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
		}

		// 获取当前VISION 号
		int versionCodeIn = 0;
		// If the package lookup fails, version code 0 is sent.
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
			versionCodeIn = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		userRattenRequest.setCurrentVison(String.valueOf(versionCodeIn));
		reqUserRatten.setCurrentVison(String.valueOf(versionCodeIn));
		// advanceFlag defaults to 0 when the extra is missing, and advanceResultRequest may be
		// null.
		UserRattenBackgroundWorker uw = new UserRattenBackgroundWorker(this, getIntent().getIntExtra("advanceFlag", 0), advanceResultRequest);

		uw.execute(new UserRattenRequest[] { userRattenRequest });
	}

	private void getAreaCode(int requestFlag, String parentID) {

		// 1、检查是否网络正常
		if (!CheckUtil.checkNetwork(this)) {
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
			return;
		}

		AreaRequest request = new AreaRequest();
		request.setRequestFlag(requestFlag);

		LisAreaInfoRequest lisAreaInfoRequest = new LisAreaInfoRequest();
		lisAreaInfoRequest.setParentID(parentID);
		request.setLisAreaInfoRequest(lisAreaInfoRequest);

		// The dialog shown here is dismissed in onPostExecute on both the success and the failure
		// branch.
		this.showWaitingDialog(null);
		LisAreaInfoBackgroundWorker lbw = new LisAreaInfoBackgroundWorker(this);
		lbw.execute(new AreaRequest[] { request });
	}

	/**
	 * This selects the first row whose id is a prefix of the patient's area code. For area code
	 * "120304", id "12" matches at province level and "1203" at city level. With no match, or no
	 * area code, the selection is left unchanged.
	 */
	private void setSpinnerSelection(List<Map<String, Object>> mData, Spinner spinner) {
		for (int i = 0; i < mData.size(); i++) {
			String id = mData.get(i).get("id").toString();
			Log.i("id que ", id + " " + userRatten.getUAreaCode());
			// The existing area code is checked for null before startsWith because a record may
			// have none.
			if (userRatten.getUAreaCode() != null && userRatten.getUAreaCode().startsWith(id)) {
				spinner.setSelection(i);
				break;
			}
		}
	}

	/**
	 * The province and city listeners chain the loads: picking a province fetches its cities, and
	 * filling the city spinner selects a row that fetches its sections. The section level attaches
	 * no listener, so the chain ends there.
	 */
	private void setSpinner(int requestFlag, LisAreaInfoResponse lisAreaInfoResponse) {

		List<Map<String, Object>> mData = getServerData(requestFlag, lisAreaInfoResponse);

		switch (requestFlag) {
		case PROVINCE_FLAG:
			provinceSpinner.setOnItemSelectedListener(null);
			// Stays 0 when no row has id "37", and then removing row 0 and reinserting it at index
			// 0 leaves the order unchanged.
			int sdFlag = 0;
			// 将SD 设置在最上面。
			for (int i = 0; i < mData.size(); i++) {
				if ("37".equals(mData.get(i).get("id")))
					sdFlag = i;
			}
			// Moving the row this way keeps the relative order of every other province.
			Map<String, Object> sd = mData.get(sdFlag);
			mData.remove(sdFlag);
			mData.add(0, sd);

			provinceAdapter = new SimpleAdapter(this, mData, R.layout.activity_area_item, new String[] { "id", "code", "name" }, new int[] { R.id.item_id, R.id.item_code, R.id.item_name });
			provinceSpinner.setAdapter(provinceAdapter);
			// Only edit mode with a passed patient preselects a row; otherwise the spinner shows
			// its first row.
			if (userRatten != null)
				setSpinnerSelection(mData, provinceSpinner);

			provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

					// The id is read from the row view's item_id TextView that the adapter bound,
					// not from the backing list.
					TextView item_id = (TextView) view.findViewById(R.id.item_id);
					String provinceId = item_id.getText().toString();
					getAreaCode(CITY_FLAG, provinceId);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});

			break;

		case CITY_FLAG:
			citySpinner.setOnItemSelectedListener(null);
			cityAdapter = new SimpleAdapter(this, mData, R.layout.activity_area_item, new String[] { "id", "code", "name" }, new int[] { R.id.item_id, R.id.item_code, R.id.item_name });
			citySpinner.setAdapter(cityAdapter);
			if (userRatten != null)
				setSpinnerSelection(mData, citySpinner);

			citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

					TextView item_id = (TextView) view.findViewById(R.id.item_id);
					String cityId = item_id.getText().toString();
					getAreaCode(SECTION_FLAG, cityId);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
			break;
		case SECTION_FLAG:
			sectionSpinner.setOnItemSelectedListener(null);
			sectionAdapter = new SimpleAdapter(this, mData, R.layout.activity_area_item, new String[] { "id", "code", "name" }, new int[] { R.id.item_id, R.id.item_code, R.id.item_name });
			sectionSpinner.setAdapter(sectionAdapter);
			if (userRatten != null)
				setSpinnerSelection(mData, sectionSpinner);
			break;
		}
	}

	/**
	 * Pairs the level flag with the request body. Only lisAreaInfoRequest is serialized in
	 * getAreaInfo; the flag stays on the device.
	 */
	class AreaRequest {
		int requestFlag;
		LisAreaInfoRequest lisAreaInfoRequest;

		public int getRequestFlag() {
			return requestFlag;
		}

		public void setRequestFlag(int requestFlag) {
			this.requestFlag = requestFlag;
		}

		public LisAreaInfoRequest getLisAreaInfoRequest() {
			return lisAreaInfoRequest;
		}

		public void setLisAreaInfoRequest(LisAreaInfoRequest lisAreaInfoRequest) {
			this.lisAreaInfoRequest = lisAreaInfoRequest;
		}

	}

	/**
	 * doInBackground runs off the UI thread and only makes the remote call. onPostExecute runs on
	 * the UI thread, where it touches spinners and adapters.
	 */
	class LisAreaInfoBackgroundWorker extends AsyncTask<AreaRequest, Integer, LisAreaInfoResponse> {
		private BaseActivity _ctx;

		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask orders these two calls,
		 * so the value is set before it is read.
		 */
		private int searchFlag;

		public LisAreaInfoBackgroundWorker(BaseActivity context) {
			_ctx = context;
		}

		protected LisAreaInfoResponse doInBackground(AreaRequest... params) {

			searchFlag = params[0].getRequestFlag();
			return getAreaInfo(params[0]);
		}

		protected void onPostExecute(LisAreaInfoResponse lisAreaInfoResponse) {

			// No reply, or a non-zero result code, clears the requested level and every level below it.
			if (lisAreaInfoResponse == null || lisAreaInfoResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {

				// 清空当前及下级的选项
				switch (searchFlag) {
				// No break here: a failed city lookup also resets the section spinner. A failed
				// province lookup falls to default and leaves both spinners as they were.
				case CITY_FLAG:
					cityAdapter = new SimpleAdapter(EditAdvancePatientActivity.this, initData, R.layout.activity_area_item, new String[] { "id", "code", "name" }, new int[] { R.id.item_id,
							R.id.item_code, R.id.item_name });
					citySpinner.setAdapter(cityAdapter);
				case SECTION_FLAG:
					sectionAdapter = new SimpleAdapter(EditAdvancePatientActivity.this, initData, R.layout.activity_area_item, new String[] { "id", "code", "name" }, new int[] { R.id.item_id,
							R.id.item_code, R.id.item_name });
					sectionSpinner.setAdapter(sectionAdapter);
					break;
				default:
					break;
				}
				_ctx.dismissWaitingDialog();

			} else {

				setSpinner(searchFlag, lisAreaInfoResponse);

				_ctx.dismissWaitingDialog();
			}

		}

		/**
		 * Serializes only the LisAreaInfoRequest, sends it as "GetAreaCode" with ADVANCE_FLAG and
		 * parses the reply into LisAreaInfoResponse. onPostExecute treats a null reply as a failed
		 * lookup.
		 */
		private LisAreaInfoResponse getAreaInfo(AreaRequest areaRequest) {
			Gson gson = new Gson();
			String json = gson.toJson(areaRequest.getLisAreaInfoRequest());

			String result = WebServiceRemoter.getInstance(_ctx).call("GetAreaCode", json, WebServiceRemoter.ADVANCE_FLAG, 0);

			return WebServiceRemoter.fromJson(result, LisAreaInfoResponse.class);
		}
	}

}
