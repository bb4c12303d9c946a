/*
 * Builds the personal-centre tab and shows the sign-in state in a header line, refreshed each time
 * the tab resumes. Clicks open screens through the hosting BaseActivity. Profile, my doctors and
 * my registrations first go through request, which sends a JSON holding only request_type through
 * CloudUtils.sendRequests and passes the success reply to a Reply while the fragment is added. The
 * registrations reply becomes a picker dialog built by chooseRegistration. request and Reply are
 * package-level, so MoreFragment uses them too.
 */
package com.wellebex.hospitalcloudclientlib.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.hospitalcloudclientlib.activity.department.DoctorListActivity;
import com.wellebex.hospitalcloudclientlib.activity.registration.HospitalRegisterActivity;
import com.wellebex.hospitalcloudclientlib.activity.registration.RegisterDetailActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.UserPasswordActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.UserPersonalActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.UserSigninActivity;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.UserConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心: the signed-in account and the personal screens (sign in, profile, password, my
 * doctors, registration, my registrations). Each screen gets the "data" it reads; the ones that
 * show server records (profile 516, my doctors 1033, my registrations 1025) are fetched first.
 */
public class MyFragment extends Fragment implements View.OnClickListener {

	/** StartActivity goes back to this tab when the sign-in screen answers 1 to this code. */
	public static final int REQUEST_SIGNIN = 16;

	/**
	 * Set in onCreateView and read in onResume, which the fragment lifecycle runs later, so it is
	 * non-null there.
	 */
	private TextView mTxtAccount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		mTxtAccount = (TextView) view.findViewById(R.id.my_account_text);
		int[] rows = { R.id.my_signin_text, R.id.my_personal_text, R.id.my_password_text, R.id.my_doctors_text,
				R.id.my_register_text, R.id.my_registrations_text };
		for (int id : rows) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shown again after every return, so a sign-in made meanwhile is seen.
		String account = UserManager.getUserAccount(getActivity());
		// Three cases, in this order: not signed in shows "未登录"; signed in without an account name
		// shows a QQ label only for the QQ patient type, else plain "已登录"; otherwise the account
		// is appended, e.g. "已登录：N" for account "N".
		if (!UserManager.isSignin(getActivity())) {
			mTxtAccount.setText("未登录");
		} else if (CommonUtils.isEmptyString(account)) {
			mTxtAccount.setText(UserManager.getUserType(getActivity()) == UserConstants.USER_TYPE_PATIENT_QQ ? "已登录：QQ用户" : "已登录");
		} else {
			mTxtAccount.setText("已登录：" + account);
		}
	}

	private BaseActivity base() {
		return (BaseActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
		BaseActivity base = base();
		int id = v.getId();
		if (id == R.id.my_signin_text) {
			base.openActivityForResult(REQUEST_SIGNIN,
					base.makeStyle(UserSigninActivity.class, 0, "登录", "back", "返回", null, null), null);
		} else if (id == R.id.my_personal_text) {
			request(this, RequestConstants.REQUEST_USER_PATIENT_DETAIL, new Reply() {
				@Override
				public void on(JSONObject json) {
					base().openActivity(base().makeStyle(UserPersonalActivity.class, 0, "个人资料", "back", "返回", null, null),
							json.toString());
				}
			});
		} else if (id == R.id.my_password_text) {
			base.openActivity(base.makeStyle(UserPasswordActivity.class, 0, "修改密码", "back", "返回", null, null), null);
		} else if (id == R.id.my_doctors_text) {
			request(this, RequestConstants.REQUEST_MY_DR_STORES_LIST, new Reply() {
				@Override
				public void on(JSONObject json) {
					// Module major 1 is DoctorListActivity's "我的医生" list.
					base().openActivity(base().makeStyle(DoctorListActivity.class, base().makeModuleType(1, 0), "我的医生",
							"back", "返回", null, null), json.toString());
				}
			});
		} else if (id == R.id.my_register_text) {
			// A plain module type 2 is major 2, minor 0 under makeModuleType's packing.
			base.openActivity(base.makeStyle(HospitalRegisterActivity.class, 2, "预约挂号", "back", "返回", null, null), null);
		} else if (id == R.id.my_registrations_text) {
			request(this, RequestConstants.REQUEST_MY_REG_LIST, new Reply() {
				@Override
				public void on(JSONObject json) {
					// getJsonArray may give null when "items" is missing; chooseRegistration
					// treats that like an empty list.
					chooseRegistration(JsonUtils.getJsonArray(json, "items"));
				}
			});
		}
	}

	/** Lists the registrations; the one picked opens in RegisterDetailActivity. */
	private void chooseRegistration(final JSONArray items) {
		// No records: a toast replaces the dialog.
		if (items == null || items.length() == 0) {
			MessageUtils.showMessage(getActivity(), "暂无挂号记录");
			return;
		}
		String[] labels = new String[items.length()];
		for (int i = 0; i < items.length(); i++) {
			JSONObject reg = items.optJSONObject(i);
			JSONObject expect = JsonUtils.getJson(reg, "expect");
			JSONObject doctor = JsonUtils.getJson(reg, "doctor");
			JSONObject dep = JsonUtils.getJson(reg, "department");
			// The doctor's name is used when present and non-empty, else the department's; e.g.
			// doctor {"name":""} with department {"name":"N"} gives "N".
			String who = doctor != null && !CommonUtils.isEmptyString(JsonUtils.getStr(doctor, "name"))
					? JsonUtils.getStr(doctor, "name") : JsonUtils.getStr(dep, "name");
			// The label joins date, day and name with spaces: date "D", day "W", name "N" give "D
			// W N".
			labels[i] = JsonUtils.getStr(expect, "date") + " " + JsonUtils.getStr(expect, "day") + " " + who;
		}
		// Labels are built in items order, so the tapped index which is also the index into items.
		new AlertDialog.Builder(getActivity()).setTitle("我的挂号").setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				base().openActivity(base().makeStyle(RegisterDetailActivity.class, 2, "挂号详情", "back", "返回", null, null),
						items.optJSONObject(which).toString());
			}
		}).show();
	}

	/** What a cloud request answers on success. */
	interface Reply {
		void on(JSONObject json);
	}

	/**
	 * Sends a request without an entity for a tab; its reply reaches reply while the tab is
	 * shown. A failure is already shown by CloudUtils (its "msg").
	 */
	static void request(final Fragment tab, int type, final Reply reply) {
		// If put throws, nothing is sent and no reply ever comes.
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", type);
			CloudUtils.sendRequests(tab.getActivity(), true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					// The reply can come after the tab was removed; the check keeps reply code,
					// which calls getActivity(), from running without a host.
					if (tab.isAdded()) {
						reply.on(json);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
