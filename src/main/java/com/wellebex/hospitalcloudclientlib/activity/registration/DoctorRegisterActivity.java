/*
 * Shows one doctor's profile, favorite state and schedule, and routes a tap on an open slot into
 * registration. renderContentView parses the doctor from the "data" argument into drData and fills
 * the header views. It then sends two independent requests: a favorite-status query when the user
 * is signed in, and a schedule query whose "items" fill the list through DoctorRegisterAdapter.
 * Tapping a free slot asks the server for the registration type, which leads either to
 * RegisterSubmitActivity (through sign-in if needed) or to a call dialog. The right title button
 * adds or removes the favorite based on isStores, and the callbacks keep that flag in step with
 * the button label.
 */
package com.wellebex.hospitalcloudclientlib.activity.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.hospitalcloudclientlib.activity.department.ConsultationListActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.UserSigninActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.ui.dialog.CallDialog;
import com.wellebex.medclientuikit.ui.widget.StepView;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线预约界面
 * */

public class DoctorRegisterActivity extends BaseActivity {

	private static final String LOG_TAG = DoctorRegisterActivity.class.getSimpleName();

	private ListView listView;
	private ImageView imgDoctor;
	private TextView txtName;
	private TextView txtUnit;
	private TextView txtTitle;
	private TextView txtContent;
	private StepView stepView;
	/**
	 * Whether the server last reported this doctor as a favorite; clickRightButton reads it to
	 * choose between removing and adding, and each success callback that relabels the right button
	 * also sets it, so flag and label agree.
	 */
	private boolean isStores = false;
	
	private ImageButton mViewDoctorIntro;
	
	/**
	 * Set once in renderContentView from the incoming JSON; read later by openConsultationList,
	 * the favorite requests and the sign-in redirect in clickRightButton.
	 */
	private DoctorData drData = null;

	/**
	 * Turns each ScheduleData into one item_schedule row showing date, weekday, shift icon, cost,
	 * remaining count and state icon.
	 */
	public class DoctorRegisterAdapter extends CustomListAdapter<ScheduleData> {

		public DoctorRegisterAdapter(Context context, List<ScheduleData> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 1、加载想要的布局。
			if (convertView == null) {
				// Rows are recycled: only a null convertView is inflated, and a reused row has its
				// views found again and their values overwritten for the new position.
				convertView = mInflater.inflate(R.layout.item_schedule, null);
			}

			// 2、根据convertView和listview加载控件。
			TextView date = (TextView) convertView.findViewById(R.id.item_schedule_date);
			TextView day = (TextView) convertView.findViewById(R.id.item_schedule_day);
			ImageView shift = (ImageView) convertView.findViewById(R.id.item_schedule_shift);
			TextView cost = (TextView) convertView.findViewById(R.id.item_schedule_cost);
			TextView remain = (TextView) convertView.findViewById(R.id.item_schedule_remain);
			ImageView state = (ImageView) convertView.findViewById(R.id.item_schedule_state);

			// 3、根据数据集data，完成加载控件的显示。
			ScheduleData scheduleData = getItem(position);

			date.setText(scheduleData.getDate());
			day.setText(scheduleData.getDay());
			switch (scheduleData.getShift()) {
			case ScheduleConstants.SCHEDULE_SHIFT_UP:
				shift.setImageResource(R.drawable.schedule_up);
				break;
			case ScheduleConstants.SCHEDULE_SHIFT_DOWN:
				shift.setImageResource(R.drawable.schedule_down);
				break;
			case ScheduleConstants.SCHEDULE_SHIFT_ALL:
				shift.setImageResource(R.drawable.schedule_up);
				break;
			default:
				break;
			}
			// The cost is prefixed with a yen sign, so a cost of 15 is shown as "￥15".
			cost.setText("￥" + scheduleData.getCost());
			// String.valueOf turns the count into text, because TextView.setText(int) would treat
			// an int as a string resource id.
			remain.setText(String.valueOf(scheduleData.getRemain()));
			switch (scheduleData.getState()) {
			case ScheduleConstants.SCHEDULE_STATE_FREE:
				state.setImageResource(R.drawable.schedule_order);
				break;
			case ScheduleConstants.SCHEDULE_STATE_FULL:
				state.setImageResource(R.drawable.schedule_full);
				break;
			case ScheduleConstants.SCHEDULE_STATE_STOP:
				state.setImageResource(R.drawable.schedule_stop);
				break;
			default:
				break;
			}

			return convertView;
		}
	}
	
	/**
	 * Opens the consultation list for this doctor, passing the id, name and avatar URL as a
	 * serialized JSON string; a JSON error is only printed and nothing opens.
	 */
	private void openConsultationList() {
		
		// 参数：医生id，医生名称，医生照片，
		JSONObject data = new JSONObject();
		try {
			data.put("doctor_id", drData.getID());
			data.put("doctor_name", drData.getName());
			data.put("doctor_avatar_url", drData.getImage());
			
			openActivity(
					makeStyle(ConsultationListActivity.class, 0, "专家咨询", "back", "返回", null, null), 
					data.toString());
			
		}catch(JSONException e) {
			e.printStackTrace();
		}	
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject args) {

		// The layout must be added before any findViewById below, or those lookups return null.
		addMainView(R.layout.activity_dr_reg);

		stepView = (StepView) findViewById(R.id.dr_reg_step_view);
		listView = (ListView) findViewById(R.id.register_listview);
		imgDoctor = (ImageView) findViewById(R.id.doctor_imageview);

		txtName = (TextView) findViewById(R.id.doctor_name);
		txtUnit = (TextView) findViewById(R.id.doctor_unit);
		txtTitle = (TextView) findViewById(R.id.doctor_title);
		txtContent = (TextView) findViewById(R.id.doctor_content);
		
		// 查看详情按钮
		mViewDoctorIntro = (ImageButton) findViewById(R.id.doctor_view_intro);
		// Toggles the detail text: GONE becomes VISIBLE, and any other state, INVISIBLE included,
		// becomes GONE.
		mViewDoctorIntro.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				if(txtContent.getVisibility() == View.GONE) {
					txtContent.setVisibility(View.VISIBLE);
				} else {
					txtContent.setVisibility(View.GONE);
				}
			}
		});

		// 专家咨询按钮
		View zjzx = this.findViewById(R.id.register_dr_zjzx);
		zjzx.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				openConsultationList();
			}
		});
		
		// The consultation entry is hidden when the app configuration turns consultations off; its
		// listener stays attached.
		if(!AppConfig.isConsultationEnabled(this)) {
			zjzx.setVisibility(View.GONE);
		}
		
		
		// The step view shows only when the module major type is 2, the same major value
		// HospitalRegisterActivity passes to makeModuleType for both of its registration buttons.
		if (2 == this.getModuleMajorType()) {
			stepView.setVisibility(View.VISIBLE);
		} else {
			stepView.setVisibility(View.GONE);
		}
		try {
			// The doctor arrives as a JSON string under "data", so it is parsed a second time
			// here; any failure jumps to the catch below, which skips both requests but still
			// installs the item listener.
			String strData = JsonUtils.getStr(args, "data");
			JSONObject jsonData = new JSONObject(strData);
			drData = new DoctorData(jsonData);
			// 设置医生信息
			txtName.setText(drData.getName());
			txtUnit.setText(drData.getDepName());
			txtTitle.setText(drData.getTitle());
			txtContent.setText(drData.getDetail());
			CloudUtils.downloadDoctorImage(this, drData.getImage(), imgDoctor,
					R.drawable.dr_list_item_image);

			
			// Favorite status is asked only for a signed-in user; a status of 0 means not a
			// favorite, and any other value means it is one.
			if (UserManager.isSignin(this)) {
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("request_type", RequestConstants.REQUEST_MY_DR_STORES_STATUS);
				jsonReq.put("request_entity",drData.toJson());
				CloudUtils.sendRequests(this, false, jsonReq,
						new JsonResultHandler() {	
							@Override
							protected void onSuccess(int statusCode,JSONObject json) {
								try {
									int status = JsonUtils.getInt(json, "status");
									if (status == 0) {
										isStores = false;
										setRightButton("unfavorite", "未收藏");
									} else {
										isStores = true;
										setRightButton("favorite", "收藏");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						
							@Override
							protected void onFailure(int statusCode,JSONObject json) {
								MessageUtils.showMessage(mThis,JsonUtils.getStr(json, "msg"));
							}
				});
			}else {
				// A signed-out user gets the unfavorited label without a request, and isStores
				// keeps its false default.
				setRightButton("unfavorite", "未收藏");
			}
			
			// 加载该医生的排班信息
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_DR_SHCEDULE);
			jsonReq.put("request_entity",
					drData.toJson());
			CloudUtils.sendRequests(this, false, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onSuccess(int statusCode,
								JSONObject json) {
							try { 
									// 将服务端返回的排班信息存入集合中，添加到listview上。
									List<ScheduleData> listData = new ArrayList<ScheduleData>();
									// Each element of "items" becomes one row in order; an
									// exception while building the list skips setAdapter, so the
									// list keeps whatever adapter it had.
									JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
											ScheduleData shData = new ScheduleData(jsonObject);
											listData.add(shData);
										}
										listView.setAdapter(new DoctorRegisterAdapter(DoctorRegisterActivity.this, listData));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						protected void onFailure(int statusCode,JSONObject json) {
							MessageUtils.showMessage(mThis,JsonUtils.getStr(json, "msg"));
						}
			});
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 用于listview中的每条数据可以点击。
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try {
				DoctorRegisterAdapter regAdapter = (DoctorRegisterAdapter) parent.getAdapter();
				ScheduleData shData = regAdapter.getItem(position);
				// Only free slots go on to registration; full, stopped or other states get a
				// message asking for another time.
				if (ScheduleConstants.SCHEDULE_STATE_FREE == shData.getState()) {
					getRegisterType(shData);
				} else {
					MessageUtils.showMessage(DoctorRegisterActivity.this,"该时间段不可预约，请选择别的时间段！");
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Asks the server how registration works: type 0 goes to online registration, type 1 dials the
	 * returned "tel" number, and any other type, or an empty or missing number, does nothing.
	 */
	void getRegisterType(final ScheduleData shData) {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_REG_TYPE);
			CloudUtils.sendRequests(this, false, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onSuccess(int statusCode,JSONObject json) {
							try {
								int type = JsonUtils.getInt(json, "type");
								if (type == 0) {
									onlineRegister(shData);
								}else if (1 == type) {
									String strNumber = JsonUtils.getStr(json, "tel");
									if (strNumber != null && strNumber.length() > 0) {
										callRegister(strNumber);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
			
						@Override
						protected void onFailure(int statusCode,JSONObject json) {
							MessageUtils.showMessage(mThis,JsonUtils.getStr(json, "msg"));
						}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 在线挂号。
	void onlineRegister(ScheduleData shData) {
		// The slot goes in as "schedule_data"; a signed-out user is sent to sign-in instead, with
		// "start_activity" naming RegisterSubmitActivity in the same payload.
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("schedule_data", shData.toJson());
			if (UserManager.isSignin(this)) {
				openActivity(makeStyle(RegisterSubmitActivity.class,
						mModuleType, "挂号", "back", "返回", "list", "选择患者"),
						jsonData.toString());
			} else {
				jsonData.put("start_activity", RegisterSubmitActivity.class.getName().toString());
				openActivity(makeStyle(UserSigninActivity.class, mModuleType,
						"登录", "back", "返回", null, null), jsonData.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 电话预约。
	void callRegister(String strNumber) {
		// Opens the call dialog for the number from the registration-type reply.
		new CallDialog(this, strNumber).show();
	}
	
	@Override
	public void clickRightButton(View v) {
		// When signed in, isStores picks removal or addition, and the flag and label change only
		// in the success callbacks, so a failed request leaves both as they were. When signed out,
		// sign-in opens with the doctor data and this activity's class name as "start_activity".
		if (UserManager.isSignin(this)) {
			if (isStores) {
				JSONObject jsonReq = new JSONObject();
				try {
					jsonReq.put("request_type", RequestConstants.REQUEST_MY_DR_STORES_DEL);
					jsonReq.put("request_entity",
							drData.toJson());
					CloudUtils.sendRequests(this, false, jsonReq,
							new JsonResultHandler() {
								@Override
								protected void onSuccess(int statusCode,
										JSONObject json) {
									MessageUtils.showMessage(mThis,
											"取消收藏成功！");
									isStores = false;
									setRightButton("unfavorite", "未收藏");

								}

								@Override
								protected void onFailure(int statusCode,
										JSONObject json) {
									MessageUtils.showMessage(mThis,
											JsonUtils.getStr(json, "msg"));
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				JSONObject jsonReq = new JSONObject();
				try {
					jsonReq.put("request_type", RequestConstants.REQUEST_MY_DR_STORES_ADD);
					jsonReq.put("request_entity",
							drData.toJson());
					CloudUtils.sendRequests(mThis, false, jsonReq,
							new JsonResultHandler() {
								@Override
								protected void onSuccess(int statusCode,
										JSONObject json) {
									MessageUtils.showMessage(mThis,
											"添加收藏成功！");
									isStores = true;
									setRightButton("favorite", "收藏");
								}

								@Override
								protected void onFailure(int statusCode,
										JSONObject json) {
									MessageUtils.showMessage(mThis,
											JsonUtils.getStr(json, "msg"));

								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("doctor_data", drData.toJson());
				jsonData.put("start_activity",
						DoctorRegisterActivity.class.getName().toString());
				openActivity(makeStyle(UserSigninActivity.class, mModuleType,
						"登录", "back", "返回", null, null), jsonData.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
