/*
 * Shows the patients linked to the logged-in user and lets them be added, edited or deleted. The
 * list first comes from a UserRattenQueryResponse passed in the intent, then is fetched again from
 * the server by UserRattenQueryBackgroundWorker on every onResume. The response list and mData
 * stay index-aligned, so a row's position reaches back into userRattenQueryResponse for the
 * patient it shows. Row taps open the edit screen in update mode, the footer button opens it in
 * insert mode with outPatiFlag, and the delete icon confirms, deletes, then starts a new query.
 */
package renberio.medical.slyy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.UserRatten;
import renberio.medical.slyy.model.UserRattenQueryResponse;
import renberio.medical.slyy.model.UserRattenRequest;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.remote.wsbw.UserRattenBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

/*
 * 处理预约就医者信息页面
 */
public class AdvancePatientAcitivity extends BaseActivity {
	
	private ListView advancePatientList;
	private SpecialAdapter advancePatientListAdapter;
	/**
	 * One map per patient, in the same order as the response list, holding only the name under
	 * "URealNm".
	 */
	private List<Map<String, Object>> mData = null; // 绑定列表数据
	/**
	 * Latest successful response; adapter positions index its patient list, so it is replaced
	 * together with mData.
	 */
	private UserRattenQueryResponse userRattenQueryResponse;
	
	/**
	 * Stays -1000 until a successful query finds a session outpatient ID and no listed patient
	 * with the session's ID card.
	 */
	private int outPatiFlag = -1000;	//列表中不含本人时置为0，传给编辑页面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_patient);
        //显示头
        setTitleText(R.string.advance_patient_title);
        showBackButton();
        // Must run before initView, which adds the footer to advancePatientList; getData must also
        // come first because the adapter binds mData.
        findViewById();
        getData();
        initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The worker's onPostExecute dismisses this dialog on both the success and the failure
		// path.
		showWaitingDialog(null);
		UserRattenRequest userRattenRequestQuery = new UserRattenRequest();
        userRattenRequestQuery.setType(BaseBean.OPT_TYPE_QUERY_USER_ATTEN);		//查询就医人列表
        UserRatten userRattenQuery = new UserRatten();
        // The query payload carries -9999 as its own user ID; the session user goes in as parent
        // ID.
        userRattenQuery.setUserId(-9999);		//传-9999主动发起请求
        userRattenQuery.setUParentId(SessionUtil.getInstance(this).getSession().getUserId());	//父用户ID
        if (SessionUtil.getInstance(this).getSession().getUserId() != null && 
        		!"".equals(SessionUtil.getInstance(this).getSession().getUserId())) {
            userRattenRequestQuery.setUserID(SessionUtil.getInstance(this).getSession().getUserId());	//本用户ID
            userRattenQuery.setUserID(SessionUtil.getInstance(this).getSession().getUserId());		//此次请求者的用户ID
        }
        // If the package lookup fails, version 0 is sent.
        int versionCodeIn = 0;	
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
			versionCodeIn = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		userRattenRequestQuery.setCurrentVison(String.valueOf(versionCodeIn));
        userRattenQuery.setCurrentVison(String.valueOf(versionCodeIn));
        userRattenRequestQuery.setUserRatten(userRattenQuery);
        UserRattenQueryBackgroundWorker urqbw = new UserRattenQueryBackgroundWorker(AdvancePatientAcitivity.this);
        urqbw.execute(userRattenRequestQuery);
	}
   
	private void findViewById()
	{
		advancePatientList = (ListView)findViewById(R.id.advance_patient_listview);	
	}
	
    private void getData() {
    	// The extra may be missing; getServerData then yields an empty list and the screen shows
    	// only the footer.
    	userRattenQueryResponse = (UserRattenQueryResponse) getIntent().getSerializableExtra("UserRattenQueryResponse");
    	mData = getServerData(userRattenQueryResponse);
    }
    
    //获取数据
    private List<Map<String, Object>> getServerData(UserRattenQueryResponse userRattenQueryResponse){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        if (userRattenQueryResponse != null && userRattenQueryResponse.getUserAttenList() != null)
        {
            for(int i=0;i<userRattenQueryResponse.getUserAttenList().size();i++)
            {
                map = new HashMap<String, Object>();
                map.put("URealNm", userRattenQueryResponse.getUserAttenList().get(i).getURealNm());
                list.add(map);
            }            
        }
        return list;
    }
    
    private void initView()
    {

    	View footerView = LayoutInflater.from(this).inflate(R.layout.activity_advance_patient_footer, null);
    	Button editbtn = (Button)footerView.findViewById(R.id.btneditInfo);
    	// Sends insert mode plus outPatiFlag; the flag is whatever the last successful query left,
    	// -1000 if none has set it.
    	editbtn.setOnClickListener(new View.OnClickListener() { //编辑按钮
	    	public void onClick(View v) 
	    	{
	    		Intent intent = new Intent(getString(R.string.ACTION_EDIT_ADVANCE_PATIENT_ACTIVITY)); //跳到编辑页面	
	    		intent.putExtra("advanceFlag", UserRattenBackgroundWorker.INSERT_USERRATTEN);
	    		intent.putExtra("outpatiFlag", outPatiFlag);	//0-列表中不含本人
				startActivity(intent);	//执行跳转
			}
		});
    	// Added before setAdapter, as ListView required for footers before API 19.
    	advancePatientList.addFooterView(footerView);//设置底部
    	
        advancePatientListAdapter= new SpecialAdapter(
        		this,
        		mData, 
        		R.layout.activity_advance_patient_item,//每一行的布局
                new String[] { "URealNm"}, 
                new int[] { R.id.patient_tv});
       
        // Replaced by a new adapter in onPostExecute whenever a query succeeds.
        advancePatientList.setAdapter(advancePatientListAdapter);
    }
    
	//删除预约就诊者
    private void onCancel(final int position)
	{
    	new AlertDialog.Builder(AdvancePatientAcitivity.this).setTitle("删除就诊人")
		.setMessage("确定删除就诊人" + userRattenQueryResponse.getUserAttenList().get(position).getURealNm()+ "吗？")
		.setPositiveButton("是", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{
				UserRattenRequest userRattenRequest = new UserRattenRequest();
				userRattenRequest.setType(BaseBean.OPT_TYPE_DELETE_USER_ATTEN);
				if (SessionUtil.getInstance(AdvancePatientAcitivity.this).getSession().getUserId() != null && 
		        		!"".equals(SessionUtil.getInstance(AdvancePatientAcitivity.this).getSession().getUserId())) {
					userRattenRequest.setUserID(SessionUtil.getInstance(AdvancePatientAcitivity.this).getSession().getUserId());
		        }
				int versionCodeIn = 0;	
				try {
					PackageInfo info = AdvancePatientAcitivity.this.getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
					versionCodeIn = info.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				userRattenRequest.setCurrentVison(String.valueOf(versionCodeIn));
				
				UserRatten userRatten = new UserRatten();
				// Only the patient's user ID identifies the record to delete.
				userRatten.setUserId(userRattenQueryResponse.getUserAttenList().get(position).getUserId());
				userRattenRequest.setUserRatten(userRatten);		
				AdvancePatientAcitivity.this.showWaitingDialog(null);
				// The delete worker and the list query below are both started from this one click,
				// each as its own AsyncTask.
				UserRattenBackgroundWorker dbw = new UserRattenBackgroundWorker(AdvancePatientAcitivity.this, UserRattenBackgroundWorker.DELETE_USERRATTEN,null);
				dbw.execute(userRattenRequest);
				
				
				// Builds the same list query as onResume so the list is reloaded from the server.
				UserRattenRequest userRattenRequestQuery = new UserRattenRequest();
		        userRattenRequestQuery.setType(BaseBean.OPT_TYPE_QUERY_USER_ATTEN);		//查询就医人列表
		        UserRatten userRattenQuery = new UserRatten();
		        userRattenQuery.setUserId(-9999);		//传-9999主动发起请求
		        userRattenQuery.setUParentId(SessionUtil.getInstance(AdvancePatientAcitivity.this).getSession().getUserId());	//父用户ID
		        if (SessionUtil.getInstance(AdvancePatientAcitivity.this).getSession().getUserId() != null && 
		        		!"".equals(SessionUtil.getInstance(AdvancePatientAcitivity.this).getSession().getUserId())) {
		            userRattenRequestQuery.setUserID(SessionUtil.getInstance(AdvancePatientAcitivity.this).getSession().getUserId());	//本用户ID
		            userRattenQuery.setUserID(SessionUtil.getInstance(AdvancePatientAcitivity.this).getSession().getUserId());		//此次请求者的用户ID
		        }
		        int versionCode = 0;	
				try {
					PackageInfo info = AdvancePatientAcitivity.this.getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
					versionCode = info.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
		        userRattenRequestQuery.setCurrentVison(String.valueOf(versionCodeIn));
		        userRattenQuery.setCurrentVison(String.valueOf(versionCode));
		        userRattenRequestQuery.setUserRatten(userRattenQuery);
		        UserRattenQueryBackgroundWorker urqbw = new UserRattenQueryBackgroundWorker(AdvancePatientAcitivity.this);
		        urqbw.execute(userRattenRequestQuery);
			}
		}).setNegativeButton("否", null).show();
	}
    
    /**
     * 定义适配器
     */
    public class SpecialAdapter extends SimpleAdapter{

        /**
         * Binds "URealNm" to patient_tv through SimpleAdapter and adds per-row behaviour in
         * getView.
         */
        public SpecialAdapter(Context context, 
                          List<Map<String, Object>> data, int resource, 
                          String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        //显示数据
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Listeners are set again on every call with this call's position, so a recycled row
            // never keeps the previous row's patient.
            View view = super.getView(position, convertView, parent);
            //点击列表项进入编辑页面
            LinearLayout patientLinear = (LinearLayout)view.findViewById(R.id.patient_linear);
            patientLinear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getString(R.string.ACTION_EDIT_ADVANCE_PATIENT_ACTIVITY)); //跳到编辑页面	
		    		intent.putExtra("advanceFlag", UserRattenBackgroundWorker.UPDATE_USERRATTEN);	//用来核对选择编辑
		    		Bundle bundle = new Bundle();
		    		// Passes the full patient record so the edit screen can show and update it.
		    		bundle.putSerializable("UserRatten", (Serializable) userRattenQueryResponse.getUserAttenList().get(position));
		    		intent.putExtras(bundle);
					startActivity(intent);	//执行跳转
				}
			});
            //修改是否复选框图标 (set on every row: a recycled row drops the mark it showed before)
            ImageView image = (ImageView)view.findViewById(R.id.default_radio);//设为当前就诊者
            // A default flag of 0 shows buton_on; any other value sets resource 0, which clears
            // the image.
            image.setImageResource(userRattenQueryResponse.getUserAttenList().get(position).getUDefaultFlag() == 0 ? R.drawable.buton_on : 0);
            //修改取消图标事件
            ImageView cancelImage = (ImageView)view.findViewById(R.id.patient_del_btn);
            cancelImage.setOnClickListener(new View.OnClickListener() 
            {

				@Override
				public void onClick(View v) 
				{
					onCancel(position);
				}
			});
            CheckBox checkBox= (CheckBox) view.findViewById(R.id.selector_checkBox);
            // The checkbox in the shared row layout is hidden on this screen.
            checkBox.setVisibility(View.GONE);
            return view;
        }  
    }
    
    
    /*
	 * 向服务器查询就医人列表
	 */    
	public class UserRattenQueryBackgroundWorker extends AsyncTask<UserRattenRequest, Integer, UserRattenQueryResponse>
	{
	
		/**
		 * Activity used for the session, the waiting dialog and toasts.
		 */
		private BaseActivity _ctx;
		/**
		 * Copied from the request in doInBackground and read by getUserRattenQuery on the same
		 * background thread.
		 */
		private int type;
		
		public UserRattenQueryBackgroundWorker(BaseActivity context)
		{
			_ctx = context;
		}
		@Override
		protected UserRattenQueryResponse doInBackground(UserRattenRequest... params) 
		{
			// Only the first request is used; further params are ignored.
			type = params[0].getType();
			return getUserRattenQuery(params[0].getUserRatten());
		}
		
		
		@Override
		protected void onPostExecute(UserRattenQueryResponse userRattenQueryResponse)
		{
			// Gson returns null for a null result string. That and a failed call leave the list and
			// its data unchanged and show the failure.
			if(null != userRattenQueryResponse && userRattenQueryResponse.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL)
			{
				userRattenQueryResponse.getResultCode();
				// Swaps in the new response and rebuilds mData and the adapter together so row
				// positions match the new list.
				AdvancePatientAcitivity.this.userRattenQueryResponse = userRattenQueryResponse;
				mData = getServerData(userRattenQueryResponse);
		        advancePatientListAdapter= new SpecialAdapter(
		        		AdvancePatientAcitivity.this,
		        		mData, 
		        		R.layout.activity_advance_patient_item,//每一行的布局
		                new String[] { "URealNm"}, 
		                new int[] { R.id.patient_tv});
		       
		        advancePatientList.setAdapter(advancePatientListAdapter);
				_ctx.dismissWaitingDialog();
				
				// Only checked when the session has an outpatient ID; outPati becomes 0 if any
				// listed patient's ID card matches the session's. A reply may carry no list, and a
				// patient no ID card.
				if (!"".equals(SessionUtil.getInstance(_ctx).getSession().getOutPatiID()) 
						&& SessionUtil.getInstance(_ctx).getSession().getOutPatiID() != null) {
					// -1 means no listed patient has the session's ID card.
					int outPati = -1;
					for (int i = 0; userRattenQueryResponse.getUserAttenList() != null
							&& i < userRattenQueryResponse.getUserAttenList().size(); i++) {
						if (TextUtils.equals(userRattenQueryResponse.getUserAttenList().get(i).getUIdCard(),
								SessionUtil.getInstance(_ctx).getSession().getUIdCard())) {
							outPati = 0;	//存在自己本身
						}
					}
					// Only the absent case sets the flag; a match leaves outPatiFlag as it was.
					if (outPati == -1) {	//不存在自己本身
						// Example: session outpatient ID set, two patients whose ID cards both
						// differ from the session's, so outPati stays -1 and the footer button
						// sends OUT_PATI_FLAG.
						outPatiFlag = EditAdvancePatientActivity.OUT_PATI_FLAG;
					}
				}
			} else {
				// A null response shows the generic server error; otherwise the server's own
				// message is shown.
				Toast.makeText(_ctx, userRattenQueryResponse == null ? getString(R.string.error_server_exception)
						: userRattenQueryResponse.getResultMessage(), Toast.LENGTH_SHORT).show();
				_ctx.dismissWaitingDialog();
			}
		}
		
		
	    /*
	     * 向服务器获取就医人信息数据
	     */
	    private	UserRattenQueryResponse getUserRattenQuery(UserRatten userRatten)
	    {

			Gson gson = new Gson();
			String json = null;
			String callMethod = null;	//调用功能
			// Only OPT_TYPE_QUERY_USER_ATTEN maps to a remote method, "GETATTENLIST"; any other
			// type leaves callMethod null.
			switch(type){
				case BaseBean.OPT_TYPE_QUERY_USER_ATTEN:
			    	callMethod = "GETATTENLIST";
			    	break;
				default:
					break;
			}
			// Only the inner UserRatten is serialized, not the wrapping request.
			json = gson.toJson(userRatten);//转换为Json
			//执行请求
			String result = WebServiceRemoter.getInstance(_ctx).call(callMethod,json,WebServiceRemoter.ADVANCE_FLAG,0);
			// Parses the reply into the response type; the null case is handled in onPostExecute.
			return WebServiceRemoter.fromJson(result, UserRattenQueryResponse.class);//解析返回的Json
	    }
	}
}
