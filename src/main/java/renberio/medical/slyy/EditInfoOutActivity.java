/*
 * Binds an outpatient card to the user by real name, ID card number and phone. When the session
 * has neither an OutPatiID nor an EastOutPatiID, onCreate queries the server for the user's saved
 * frequent patients. It uses the inner UserRattenQueryBackgroundWorker, which fills a spinner and
 * offers to use those entries. Otherwise it pre-fills the fields from the session. onEditInfoClick
 * validates the input, builds a fresh User with the verify-card-out operation type and sends it
 * through UserBackgroundWorker.
 */
package renberio.medical.slyy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.User;
import renberio.medical.slyy.model.UserRatten;
import renberio.medical.slyy.model.UserRattenQueryResponse;
import renberio.medical.slyy.model.UserRattenRequest;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.remote.wsbw.UserBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

public class EditInfoOutActivity extends BaseActivity {

	/**
	 * The adapter is created in the worker's onPostExecute, not in onCreate. The spinner and its
	 * label are made visible only from the dialog's positive button.
	 */
	private ArrayAdapter<String> advancePatientAdapter;
	private Spinner advancePatientSpinner;
	private TextView advancePatientTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_out);
		showBackButton();
		setTitleText(R.string.bonding_out_card_info);
		
		// This runs before both branches below, because the background query and the pre-fill both
		// write into the views it binds.
		findViewById();
		
		//只有在没有绑定东院或者门诊时才显示常见患者
		if((SessionUtil.getInstance(this).getSession().getOutPatiID()==null||"".equals(SessionUtil.getInstance(this).getSession().getOutPatiID()))
				&&(SessionUtil.getInstance(this).getSession().getEastOutPatiID()==null||"".equals(SessionUtil.getInstance(this).getSession().getEastOutPatiID()))){
						// The query runs only when no outpatient ID of either kind is bound. The
						// request carries userId -9999 and the session user ID as its parent ID,
						// and the waiting dialog stays open until onPostExecute closes it.
						UserRattenRequest userRattenRequest = new UserRattenRequest();
						userRattenRequest.setType(BaseBean.OPT_TYPE_QUERY_USER_ATTEN);
						// session 中取该用户相关信息
						UserRatten userRatten = new UserRatten();
						userRatten.setUserId(-9999);
						userRatten.setUParentId(SessionUtil.getInstance(this)
								.getSession().getUserId());
						userRattenRequest.setUserRatten(userRatten);
						showWaitingDialog(null);
						UserRattenQueryBackgroundWorker dbw = new UserRattenQueryBackgroundWorker(
								this);
						dbw.execute(userRattenRequest);
		}else{
			User user = SessionUtil.getInstance(this).getSession();
			if (user.getURealNm() != null)
				realName.setText(user.getURealNm());
			if (user.getUIdCard() != null)
				idCard.setText(user.getUIdCard());
			if (user.getUTel() == null || "".equals(user.getUTel())) {
				// When the session has no phone number, the stored phone number is used, with null
				// treated as "". A leading "+86" is cut off, so "+8613800000000" becomes
				// "13800000000".
				String phoneNumberInfo = SessionUtil.getInstance(this).getPhoneNumber();
				if(phoneNumberInfo == null){
					phoneNumberInfo = "";
				}
				if(phoneNumberInfo.startsWith("+86")){
					phoneNumberInfo = phoneNumberInfo.substring(3);
				}
				mobileNumber.setText(phoneNumberInfo);
			} else {
				mobileNumber.setText(user.getUTel());
			}
		}

		//进入页面提示
		int edit_flag = getIntent().getIntExtra("UserEditFlag", 0);
		// A missing UserEditFlag extra reads as 0, so the hint shows unless the caller passes
		// exactly USER_EDIT_FLAG.
		if (edit_flag != PersonalInfoActivity.USER_EDIT_FLAG) {
			Toast.makeText(this, getString(R.string.bonding_edit_out_alert), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The worker appends one real name per returned entry, so list order matches getUserAttenList
	 * and spinner positions index into that list.
	 */
	private List<String> advancePatientList = new ArrayList<String>();
	private EditText realName;
	private EditText idCard;
	private EditText mobileNumber;
	
	/**
	 * This no-argument overload only binds the fields. The views themselves are looked up through
	 * the inherited findViewById(int).
	 */
	private void findViewById(){
		advancePatientTv = (TextView) findViewById(R.id.advance_patient_tv);
		realName = (EditText) findViewById(R.id.editInfoRealName);
		idCard =  (EditText) findViewById(R.id.editInfoIdentityId);
		mobileNumber = (EditText) findViewById(R.id.editInfoMobileNumber);
		advancePatientSpinner = (Spinner) findViewById(R.id.advance_patient_spinner);
	}

	/**
	 * Validation runs in this order: name must be non-empty, ID card non-empty, then ID card
	 * format. The phone number is not checked. A failure shows a toast, focuses that field and
	 * returns before the waiting dialog opens.
	 */
	public void onEditInfoClick(View view) {
 		// 检查网络可用
		if (!CheckUtil.checkNetwork(this)) {

			Toast.makeText(
					this,
					getString(R.string.error_check_network),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			User user = new User();

			// The user ID is set here unconditionally and again at the setUserID call below when
			// it is non-empty. These are two different setters on User.
			user.setUserId(SessionUtil.getInstance(this).getSession()
					.getUserId());

			EditText editText = (EditText) findViewById(R.id.editInfoRealName);
			user.setURealNm(editText.getText().toString());
			// 输入判断
			if (user.getURealNm() == null || "".equals(user.getURealNm())) {
				Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
				editText.requestFocus();
				return;
			}
			editText = (EditText) findViewById(R.id.editInfoIdentityId);
			// The ID card is upper-cased before both checks, so a trailing lowercase "x" is tested
			// and sent as "X".
			user.setUIdCard(editText.getText().toString().toUpperCase());
			if (user.getUIdCard() == null || "".equals(user.getUIdCard())) {
				Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
				editText.requestFocus();
				return;
			}
			if (!CheckUtil.getInstance()
					.isIndentityIdCorrect(user.getUIdCard())) {
				Toast.makeText(this, "请输入正确的身份证格式", Toast.LENGTH_SHORT).show();
				editText.requestFocus();
				return;
			}
			editText = (EditText) findViewById(R.id.editInfoMobileNumber);
			// The phone may be empty, and it is sent as typed.
			user.setUTel(editText.getText().toString());

			if (SessionUtil.getInstance(this).getSession().getUserId() == null
					|| "".equals(SessionUtil.getInstance(this).getSession()
							.getUserId())) {

			} else {
				user.setUserID(SessionUtil.getInstance(this).getSession()
						.getUserId());
			}
			int versionCodeIn = 0;
			try {

				PackageInfo packageInfo = getPackageManager().getPackageInfo(
						"renberio.medical.slyy", 0);
				versionCodeIn = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			user.setCurrentVison(String.valueOf(versionCodeIn));

			showWaitingDialog(null);
			// 绑定
			user.setOptType(BaseBean.OPT_TYPE_VERIFY_CARD_OUT);
			//patiID绑定
			String realNmSt =  SessionUtil.getInstance(this).getSession().getURealNm();
			String patiIdSt =  SessionUtil.getInstance(this).getSession().getPatiID();
			if(realName.getText().toString().equals(realNmSt)){
				user.setPatiID(patiIdSt);
			}
			UserBackgroundWorker ubw = new UserBackgroundWorker(this);
			// send to bg worker
			ubw.execute(user);
		}
	}
	
	/**
	 * Inner, non-static task: onPostExecute writes straight into the enclosing activity's list,
	 * adapter and views. The type field is set in doInBackground and then read by
	 * getUserRattenQuery on the same background thread.
	 */
	public class UserRattenQueryBackgroundWorker extends
	AsyncTask<UserRattenRequest, Integer, UserRattenQueryResponse> {

	private int type;

	private BaseActivity _ctx;

	public UserRattenQueryBackgroundWorker(BaseActivity context) {
		_ctx = context;
	}

	@Override
	protected UserRattenQueryResponse doInBackground(
			UserRattenRequest... params) {
		// Only the first request is used, and any further params are ignored.
		type = params[0].getType();

		return getUserRattenQuery(params[0].getUserRatten());
	}

	@Override
	protected void onPostExecute(final UserRattenQueryResponse userRattenQueryResponse) {
		// Each path closes the waiting dialog. On success the spinner is filled first, and the
		// dialog is offered only when at least one entry came back.
		if (userRattenQueryResponse != null) {
			if (userRattenQueryResponse.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL) {
				_ctx.dismissWaitingDialog();
				// A null list is treated like an empty one and adds nothing. Because the list is a
				// field, each successful run appends to the earlier entries.
				for (int i = 0; userRattenQueryResponse.getUserAttenList() != null && i < userRattenQueryResponse
						.getUserAttenList().size(); i++) {

					advancePatientList.add(userRattenQueryResponse
							.getUserAttenList().get(i).getURealNm());

				}

				advancePatientAdapter = new ArrayAdapter<String>(_ctx,
						android.R.layout.simple_spinner_item, advancePatientList);
				advancePatientAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				advancePatientSpinner.setAdapter(advancePatientAdapter);
				advancePatientSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> adapter,
									View view, int position, long id) {
								// Position indexes the response's own list, which lines up with
								// the spinner items as long as advancePatientList held nothing
								// before this run. Choosing an entry overwrites all three edit
								// boxes.
								realName.setText(userRattenQueryResponse
										.getUserAttenList().get(position)
										.getURealNm());
								idCard.setText(userRattenQueryResponse
										.getUserAttenList().get(position)
										.getUIdCard());
								mobileNumber.setText(userRattenQueryResponse
										.getUserAttenList().get(position)
										.getUMobile());
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
				// The adapter and listener are already installed at this point, so an empty result
				// just returns without showing the dialog.
				if(userRattenQueryResponse.getUserAttenList() == null || userRattenQueryResponse.getUserAttenList().size() == 0){
					return;
				}
				// "Yes" only reveals the spinner and its label, and the user then picks an entry
				// to fill the form. "No" leaves them in their existing state.
				new AlertDialog.Builder(_ctx) 
				.setTitle("预设信息") 
				.setMessage("是否使用【常见就诊人的信息】绑定门诊医卡通") 
				.setPositiveButton("是",new DialogInterface.OnClickListener() { 
				 public void onClick(DialogInterface dialog, int which) { 
				     //确定按钮事件
					 advancePatientTv.setVisibility(View.VISIBLE);
					 advancePatientSpinner.setVisibility(View.VISIBLE);
				 } 
				}) 
				.setNegativeButton("否", null) 
				.show(); 

			} else {
				_ctx.dismissWaitingDialog();
			}
		} else {
			// No reply: the waiting dialog closes, as for a non-zero code.
			_ctx.dismissWaitingDialog();
		}
	}

	/**
	 * 发送请求 从服务获取用户附属信息
	 */
	private UserRattenQueryResponse getUserRattenQuery(UserRatten userRatten) {
		Gson gson = new Gson();
		String method = null;
		// A method name is set only for OPT_TYPE_QUERY_USER_ATTEN. Any other type leaves method
		// null when it is passed to call.
		switch (type) {
		// 获取用户附属信息
		case BaseBean.OPT_TYPE_QUERY_USER_ATTEN:
			method = "GETATTENLIST";
			break;
		}
		final String param = gson.toJson(userRatten);
		String json = WebServiceRemoter.getInstance(_ctx).call(method,
				param, WebServiceRemoter.ADVANCE_FLAG, 0);
		// An empty reply, or one that is not JSON, reads as null, and onPostExecute then only closes
		// the waiting dialog.
		return WebServiceRemoter.fromJson(json, UserRattenQueryResponse.class);
	}

	}
}
