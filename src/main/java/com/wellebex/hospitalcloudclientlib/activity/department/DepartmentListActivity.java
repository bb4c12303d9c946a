/*
 * The module's major and minor types choose the step labels, the search hint and whether the step
 * bar and search box show at all. The departments parsed from the arguments stay in dataList as
 * the full source. Every edit of the search box filters that list afresh and hands the result to
 * the adapter. Row taps read the tapped item from the adapter, so they follow whatever rows are
 * shown. The title bar's right button instead sends the search text to the cloud and opens
 * DoctorListActivity with the whole reply.
 */
package com.wellebex.hospitalcloudclientlib.activity.department;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medclientuikit.ui.widget.StepView;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the departments of the 770 reply passed in "data" (its "items"); the search box filters
 * them by name. Tapping a name that holds a bracketed code starts another screen with that code
 * as "pid".
 */
public class DepartmentListActivity extends BaseActivity {

    private StepView stepView;
    private ClearEditText editSearch;
    private ListView listView;

    /**
     * The full department list, set once in renderContentView and never narrowed, so a filter
     * always starts from every department; it stays null when parsing fails.
     */
    private List<DepartmentData> dataList = null;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonArguments) {
        addMainView(R.layout.activity_dep_list);

        stepView = (StepView)findViewById(R.id.dep_list_step_view);

        editSearch = (ClearEditText)findViewById(R.id.dep_list_search_edit);
        listView = (ListView)findViewById(R.id.dep_list_view);

        // 判断列表类型
        if (2 == getModuleMajorType()) {
            stepView.setVisibility(View.VISIBLE);
            stepView.setStepText("选择科室,挂号详情,预约成功");
            if (1 != getModuleMinorType()) {
                editSearch.setHint("请输入专家名称");
                stepView.setStepText("选择医生,挂号详情,预约成功");
            }
        } else if (3 == getModuleMajorType()) {
            stepView.setVisibility(View.GONE);
            editSearch.setHint("请输入科室名称");
            editSearch.setVisibility(View.GONE);
        }

        // The adapter and both listeners are set up inside this try, so if the data fails to parse
        // the list stays empty and neither typing nor tapping does anything.
        try {
            String strData = JsonUtils.getStr(jsonArguments, "data");
            dataList = DepartmentData.parseDepartmentListData(new JSONObject(strData));
            final DepartmentListAdapter adapter = new DepartmentListAdapter(this, dataList);
            listView.setAdapter(adapter);
            editSearch.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    // The text is trimmed first, so leading or trailing spaces never exclude a
                    // department.
                    adapter.setData(filter(s.toString().trim()));
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position,
                                        long id) {
                    // The row's own department: a search may have filtered the list.
                    DepartmentData dep = (DepartmentData)parent.getAdapter().getItem(position);
                    System.out.println(dep.getID());
                    System.out.println(dep.getName());
                    // The code is the text between the first opening and closing bracket, with
                    // full-width brackets tried first; for a name like "内科（12）" left is 2, right
                    // is 5 and pid becomes "12".
                    int left = -1;
                    int right = -1;
                    String pid = "";
                    if(dep.getName().indexOf("（")!=-1){
                        left = dep.getName().indexOf("（");
                    }else{
                        left = dep.getName().indexOf("(");
                    }
                    if(dep.getName().indexOf("（")!=-1){
                        right = dep.getName().indexOf("）");
                    }else{
                        right = dep.getName().indexOf(")");
                    }
                    // With either bracket missing pid stays empty and the tap does nothing.
                    if(right!=-1&&left!=-1){
                        pid = dep.getName().substring(left+1, right);
                    }
                    if (!"".equals(pid)&&pid!=null) {
                        // The screen is started by action string, not by class, and receives the
                        // code as "pid" together with fromFlag.
                        Intent it = new Intent("renberio.medical.slyy.DoctorLisActivity");
                        it.putExtra("pid", pid);
                        it.putExtra("fromFlag", 1);
                        startActivity(it);
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickRightButton(View v) {
        // 搜索: the experts whose name holds the search box's text (777).
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_DR_SEARCH);
            // The search text goes out untrimmed as "key", unlike the local filter, which trims
            // it.
            jsonReq.put("request_entity", new JSONObject().put("key", editSearch.getText().toString()));

            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // The cloud reply is passed whole, as a string, as the doctor list's data.
                    openActivity(makeStyle(DoctorListActivity.class, mModuleType,
                            "专家挂号", "back", "返回", null, null),
                            json.toString());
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

    /** The departments whose name holds key (all of them for an empty key). */
    private List<DepartmentData> filter(String key) {
        // Builds a new list in dataList's order; departments with a null name never match.
        List<DepartmentData> list = new ArrayList<>();
        for (DepartmentData dep : dataList) {
            if (dep.getName() != null && dep.getName().contains(key)) {
                list.add(dep);
            }
        }
        return list;
    }

    /**
     * Parses a JSON array string into departments; malformed JSON is only printed and yields an
     * empty list, and each element must be a JSON object for the cast to pass.
     */
    public static List<DepartmentData> parseDepartmentListData(String json) {
        List<DepartmentData> listDepartment = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                DepartmentData data = new DepartmentData(jsonObject);
                listDepartment.add(data);
            }
            return listDepartment;
        }
        return listDepartment;
    }

    /**
     * 普通、专家挂号科室列表适配器
     */
    public class DepartmentListAdapter extends CustomListAdapter<DepartmentData> {

        public DepartmentListAdapter(Context context, List<DepartmentData> data) {
            super(context, data);
        }

        public void setData(List<DepartmentData> data)
        {
            if (this.mData != null)
            {
                this.mData = data;
                notifyDataSetChanged();
            }
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so the text and the stripe colour are both set on every
            // call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_dep_list, null);
            }

            TextView depName = (TextView)convertView.findViewById(R.id.item_dep_list_text);
            DepartmentData depData = getItem(position);
            if (depData != null) {
                depName.setText(depData.getName());
            }

            // 设置列表样式
            if (position % 2 == 0) {
                int color = convertView.getResources().getColor(R.color.list_item_bg1);
                convertView.setBackgroundColor(color);
            } else {
                int color = convertView.getResources().getColor(R.color.list_item_bg2);
                convertView.setBackgroundColor(color);
            }

            return convertView;
        }
    }
}
