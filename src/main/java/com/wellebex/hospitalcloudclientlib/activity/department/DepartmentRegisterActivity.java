/*
 * Shows a department's schedule time, location and description from the "data" argument. It then
 * sends that department back to the cloud to fetch its appointment slots and lists them. Tapping a
 * free slot asks the server how registration works. Type 0 continues online, either straight to
 * RegisterSubmitActivity or through UserSigninActivity when no one is signed in, and type 1 opens
 * a call dialog for the returned number. strTitle, chosen from the module type in
 * renderContentView, becomes the submit screen's title.
 */
package com.wellebex.hospitalcloudclientlib.activity.department;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.hospitalcloudclientlib.activity.registration.RegisterSubmitActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.UserSigninActivity;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.DepartmentData;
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
import org.json.JSONObject;

/**
 * 普通、专家挂号界面
 */
public class DepartmentRegisterActivity extends BaseActivity {

    private StepView stepView;
    private TextView textTime;
    private TextView textAddress;
    private TextView textDetail;
    private ListView listView;
    /**
     * Stays null when the major type is neither 2 nor 3, or when the major type is 2 with a minor
     * type other than 1 or 2; it is only read when opening the submit screen.
     */
    private String strTitle;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonArguments) {
        addMainView(R.layout.activity_dep_reg);

        stepView = (StepView)findViewById(R.id.dep_reg_step_view);

        textTime = (TextView)findViewById(R.id.dep_reg_time_text);
        textAddress = (TextView)findViewById(R.id.dep_reg_address_text);
        textDetail = (TextView)findViewById(R.id.dep_reg_detail_text);

        listView = (ListView)findViewById(R.id.dep_reg_listview);

        // 判断挂号类型
        if (2 == getModuleMajorType()) {
            stepView.setVisibility(View.VISIBLE);
            if (1 == getModuleMinorType()) {
                strTitle = "普通挂号";
            } else if (2 == getModuleMinorType()) {
                strTitle = "专家挂号";
            }
        } else if (3 == getModuleMajorType()) {
            stepView.setVisibility(View.GONE);
            strTitle = "挂号";
        }

        // 点击可预约的号源则进入挂号流程，否则提示该时间段不可预约
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // The cast holds because only a RegisterAdapter is ever set on this list; any
                    // exception in the handler is only printed.
                    RegisterAdapter regAdapter = (RegisterAdapter) parent.getAdapter();
                    final ScheduleData shData = regAdapter.getItem(position);
                    // Only a slot in SCHEDULE_STATE_FREE goes on to the registration-type query; a
                    // full slot or any other state just shows the not-available message.
                    if (ScheduleConstants.SCHEDULE_STATE_FREE == shData.getState()) {
                        getRegisterType(shData);
                    } else {
                        MessageUtils.showMessage(DepartmentRegisterActivity.this, "该时间段不可预约，请选择别的时间段！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            String strData = JsonUtils.getStr(jsonArguments, "data");
            JSONObject jsonData = new JSONObject(strData);
            // The department object serves both the header texts and, through toJson, the request
            // entity of the schedule request.
            final DepartmentData depData = new DepartmentData(jsonData);
            textTime.setText(depData.getScheduleTime());
            // Each section gets a bracketed label on its own line above the value.
            textAddress.setText("[门诊位置]\n" + depData.getAddress());
            textDetail.setText("[科室介绍]\n" + depData.getDetail());

            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_DEP_SHCEDULE);
            jsonReq.put("request_entity", depData.toJson());
            // Reaching this call needs the data to parse; a parse failure is printed and no
            // request is sent.
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    try {
                        // Each element of the reply's "items" becomes one ScheduleData in reply
                        // order; any exception while reading them is printed and no adapter is
                        // set.
                        List<ScheduleData> listData = new ArrayList<>();
                        JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                            ScheduleData shData = new ScheduleData(jsonObject);
                            listData.add(shData);
                        }
                        listView.setAdapter(new RegisterAdapter(DepartmentRegisterActivity.this, listData));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server on every tap how registration is done, so the choice between online and
     * phone is not kept between taps.
     */
    void getRegisterType(final ScheduleData shData) {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_REG_TYPE);
            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    try {
                        int type = JsonUtils.getInt(json, "type");
                        // Any type other than 0 or 1 does nothing, and type 1 without a non-empty
                        // "tel" also does nothing.
                        if(type == 0) {
                            //网络挂号
                            onlineRegister(shData);
                        } else if (1 == type) {
                            //电话挂号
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
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onlineRegister(ScheduleData shData) {
        try {
            JSONObject jsonData = new JSONObject();
            // The chosen slot travels to the next screen as "schedule_data".
            jsonData.put("schedule_data", shData.toJson());
            // A signed-in user goes straight to the submit screen; otherwise the sign-in screen is
            // opened, and its data also carries the submit screen's class name as
            // "start_activity".
            if (UserManager.isSignin(this)) {
                openActivity(makeStyle(RegisterSubmitActivity.class, mModuleType, strTitle, "back", "返回", "list", "选择患者"), jsonData.toString());
            } else {
                jsonData.put("start_activity", RegisterSubmitActivity.class.getName().toString());
                openActivity(makeStyle(UserSigninActivity.class, mModuleType, "登录", "back", "返回", null, null), jsonData.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void callRegister(String strNumber) {
        // The dialog gets the number from the server's "tel" field.
        CallDialog dlg = new CallDialog(this, strNumber);
        dlg.show();
    }

    /**
     * 普通、专家号源列表适配器
     */
    public class RegisterAdapter extends CustomListAdapter<ScheduleData> {

        /**
         * Row adapter over the slots of the schedule reply; the tap handler reads slots back
         * through getItem.
         */
        public RegisterAdapter(Context context, List<ScheduleData> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view keeps its previous slot's content, so each field is set on every
            // call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_schedule, null);
            }

            TextView date = (TextView)convertView.findViewById(R.id.item_schedule_date);
            TextView day = (TextView)convertView.findViewById(R.id.item_schedule_day);
            ImageView shift = (ImageView) convertView.findViewById(R.id.item_schedule_shift);
            TextView cost = (TextView)convertView.findViewById(R.id.item_schedule_cost);
            TextView remain = (TextView)convertView.findViewById(R.id.item_schedule_remain);
            ImageView state = (ImageView) convertView.findViewById(R.id.item_schedule_state);
            ScheduleData scheduleData = getItem(position);
            date.setText(scheduleData.getDate());
            day.setText(scheduleData.getDay());
            // SCHEDULE_SHIFT_ALL shows the same schedule_up image as the up shift; a shift outside
            // the three cases sets no image.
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
            // The cost is shown after a yuan sign exactly as ScheduleData returns it.
            cost.setText("￥" + scheduleData.getCost());
            // String.valueOf is needed because TextView.setText(int) would treat the count as a
            // string resource id.
            remain.setText(String.valueOf(scheduleData.getRemain()));
            // Free slots get the order icon and full ones the full icon; other states set none.
            switch (scheduleData.getState()) {
                case ScheduleConstants.SCHEDULE_STATE_FREE:
                    state.setImageResource(R.drawable.schedule_order);
                    break;
                case ScheduleConstants.SCHEDULE_STATE_FULL:
                    state.setImageResource(R.drawable.schedule_full);
                    break;
                default:
                    break;
            }

            return convertView;
        }
    }
}
