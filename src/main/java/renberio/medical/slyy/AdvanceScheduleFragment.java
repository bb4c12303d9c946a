/*
 * Shows a doctor's duty schedule as a list of dates, with a morning and an afternoon booking cell
 * for each date, and opens the appointment time screen when a bookable cell is tapped.
 * onCreateView runs findViewById, getData and initView in that order. getData reads the request,
 * the schedule and the entry source from the hosting activity's intent and turns the schedule into
 * row maps. initView then adds a styled header row and binds those maps through SpecialAdapter. A
 * tapped cell hands its stored am or pm value to onSchedule, which forwards it with the original
 * request, the doctor's subject and fromFlag to the next activity.
 */
package renberio.medical.slyy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.AdvanceResultRequest;
import renberio.medical.slyy.model.DoctorItem;
import renberio.medical.slyy.model.Schedule;
import renberio.medical.slyy.model.ScheduleResponse;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.ConfigUtil;

public class AdvanceScheduleFragment extends Fragment {
	private View rootView;
	private ListView scheduleList;
	private SpecialAdapter scheduleItemListAdapter;
	/**
	 * Rows built by getServerData, one map per duty item with the keys date, am and pm; the
	 * adapter holds this same list and reads it by position.
	 */
	private List<Map<String,Object>> mData = null;
	
	private AdvanceResultRequest advanceResultRequest;
	private ScheduleResponse scheduleResponse;
	

	private int fromFlag; //跳转来源 0:从首页进入预约流程 1:从引导页进入预约流程

	/**
	 * Set in getData and used both for the header in initView and for every row the adapter
	 * inflates, so getData has to run before either of them.
	 */
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_advance_schedule_frame, null);

        findViewById();
        // getData must come before initView, because initView needs the inflater and mData that
        // getData fills in.
        getData();
        initView();
		return rootView;
	}
	
	private void findViewById(){
    	scheduleList = (ListView)rootView.findViewById(R.id.advance_schedule_listView);
	}
	
	private void getData(){
		inflater = LayoutInflater.from(getActivity());
		//获取前一页传递过来的Intent
        Intent intent = getActivity().getIntent();
        // Not read in this class except to be passed on unchanged to the next screen in
        // onSchedule.
        advanceResultRequest = (AdvanceResultRequest) intent.getSerializableExtra("advanceResultRequest");
        scheduleResponse = (ScheduleResponse) intent.getSerializableExtra("ScheduleResponse");
        mData = getServerData(scheduleResponse);
        // A missing extra defaults to AdvanceSuccessActivity.FROM_COMMON; here the value is only
        // carried forward in onSchedule.
        fromFlag = getActivity().getIntent().getIntExtra("fromFlag", AdvanceSuccessActivity.FROM_COMMON);
	}
	
	//后台获取的医生排班信息
	private List<Map<String,Object>> getServerData(ScheduleResponse scheduleResponse) {
		List<Map<String,Object>> mData = new ArrayList<Map<String,Object>>();
		// A null response or a null duty list gives an empty list, so the ListView then shows only
		// the header row.
		if( scheduleResponse!=null && scheduleResponse.getDutyItem()!=null){
			for (int i = 0; i < scheduleResponse.getDutyItem().size(); i++) {
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("date", scheduleResponse.getDutyItem().get(i).getDate());
				// am and pm hold the value later sent as the next screen's request; a null or
				// empty value marks that half-day as not bookable in getView.
				map.put("am", scheduleResponse.getDutyItem().get(i).getAm());
				map.put("pm", scheduleResponse.getDutyItem().get(i).getPm());
				mData.add(map);
			}
		}
		return mData;
	}

	//初始化列表的头
    private void initView(){
        // The header reuses the row layout, so its three columns line up with the data rows below
        // it.
        View headView = inflater.inflate(R.layout.activity_advance_schedule_item, null);
        //获取头部的控件并设置其颜色
        TextView[] headTextviews = {
                (TextView) headView.findViewById(R.id.advance_schedule_item_date),
                (TextView) headView.findViewById(R.id.advance_schedule_item_am),
                (TextView) headView.findViewById(R.id.advance_schedule_item_pm)
        };

        //设置各个控件的文字
        headTextviews[0].setText("日期");
        headTextviews[1].setText("上午");
        headTextviews[2].setText("下午");
        for (TextView headTextview : headTextviews){
            headTextview.setBackgroundColor(0xfffffef6);
            headTextview.setTextColor(0xff9b700e);
        }

        //把头添加到ListView上
        scheduleList.addHeaderView(headView);

        //创建数据表的内容并加入scheduleList
        scheduleItemListAdapter = new SpecialAdapter(getActivity(),mData);
        scheduleList.setAdapter(scheduleItemListAdapter);
    }
 
    //重写一个Adapter类加载控件中的内容
    public class SpecialAdapter extends BaseAdapter{
        Context context;
        List<Map<String,Object>> data;
 
        public SpecialAdapter(Context context,List<Map<String,Object>> data) {
            this.context = context;
            this.data = data;
        }
 
        @Override
        public int getCount() {
            return data.size();
        }
 
        @Override
        public Object getItem(int position) {
            return data.get(position);
        }
 
        @Override
        public long getItemId(int position) {
            return 0;
        }
 
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //创建一个View用于加载每一个Item的布局文件
            if (convertView ==null){
            	convertView = inflater.inflate(R.layout.activity_advance_schedule_item, null);
            }
              //获取listview中Item标签中的各个控件的值
                TextView date = (TextView) convertView.findViewById(R.id.advance_schedule_item_date);
                TextView am = (TextView) convertView.findViewById(R.id.advance_schedule_item_am);
                TextView pm = (TextView) convertView.findViewById(R.id.advance_schedule_item_pm);
    
                    //把数据逐一传入控件中
                    final Object dateValue = data.get(position).get("date");
                    final Object mam = data.get(position).get("am");
                    final Object mpm = data.get(position).get("pm");
                    if (dateValue != null){
                        date.setText(String.valueOf(dateValue));
                        date.setBackgroundColor(0xfffffef6);
                        date.setTextColor(0xff9b700e);
                        date.setTextSize(15);
                    }
                    // The value is checked against an empty string so that a slot sent as ""
                    // counts as unbookable, just like a missing one. For example, am "" gives a
                    // blank white cell with no click listener.
                    if (mam !=null && !"".equals(String.valueOf(mam))){
                        am.setText("预约");
                        am.setTextColor(0xff9b700e);
                        am.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // mam is final and captured by the listener, so a tap books the
                                // value this row was bound with.
                                onSchedule(String.valueOf(mam));
                            }
                        });
                    }else {
                        // Clearing the listener matters on a recycled view: without it, tapping an
                        // empty cell would book the slot of the row the view showed before.
                        am.setText("");
                        am.setTextColor(0xffffffff);
                        am.setOnClickListener(null);
                    }
                    if (mpm !=null && !"".equals(String.valueOf(mpm))){
                        pm.setText("预约");
                        pm.setTextColor(context.getResources().getColor(R.color.date_item_textcolor));
                        pm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onSchedule(String.valueOf(mpm));
                            }
                        });
                    }else {
                        pm.setText("");
                        pm.setTextColor(0xffffffff);
                        pm.setOnClickListener(null);
                    }
            return convertView;
        }
    }
	
	/**
	 * Receives the raw am or pm value of the tapped cell and sends it as LisAdvanceTimeRequest. It
	 * needs the hosting activity's intent to hold a DoctorItem extra, because that item's subject
	 * becomes doctorname.
	 */
	private void onSchedule(String amORpm){
		// The network is checked at tap time, so a list loaded earlier cannot open the next screen
		// while offline.
		if(!CheckUtil.checkNetwork(getActivity())){
			Toast.makeText(getActivity(), getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
			return;
		}
        if (ConfigUtil.getInstance(getActivity()).getConfig().getCenterEastFlag()==WebServiceRemoter.EAST_FLAG){
    		//检验中心
    		//到下个页面获取预期时间
            Intent intent = new Intent(getActivity().getString(R.string.ACTION_ADVANCE_TIME_LIS_ACTIVITY));
            //传递给intent一个“String”类型的参数
            intent.putExtra("LisAdvanceTimeRequest",amORpm);
            //传递给intent一个“AdvanceResultRequest”类型的参数
            Bundle bundle = new Bundle();
            bundle.putSerializable("advanceResultRequest", advanceResultRequest);
            intent.putExtra("doctorname",String.valueOf(((DoctorItem) getActivity().getIntent().getSerializableExtra("DoctorItem")).getSubject()));
            intent.putExtras(bundle);
            // fromFlag is forwarded so the later screens can return to the flow the user came
            // from.
            intent.putExtra("fromFlag", fromFlag);
            startActivity(intent);
        }else {
            Intent intent = new Intent(getActivity().getString(R.string.ACTION_ADVANCE_TIME_LIS_ACTIVITY));
            //传递给intent一个“String”类型的参数
            intent.putExtra("LisAdvanceTimeRequest",amORpm);
            //传递给intent一个“AdvanceResultRequest”类型的参数
            Bundle bundle = new Bundle();
            bundle.putSerializable("advanceResultRequest", advanceResultRequest);
            intent.putExtra("doctorname",String.valueOf(((DoctorItem) getActivity().getIntent().getSerializableExtra("DoctorItem")).getSubject()));
            intent.putExtras(bundle);
            intent.putExtra("fromFlag", fromFlag);
            startActivity(intent);
        }
	}
}
