/*
 * Shows how many patients wait in each department for the current user and lets the user refresh
 * the figures. onCreate creates the empty row list, adds the refresh footer, and sends
 * InquiryQueueBackgroundWorker a request built from session data and the app version. The result
 * arrives through repaint, which appends rows to mData and attaches a new adapter. An empty result
 * adds one placeholder row and a null result shows only a toast; both close the screen after 500
 * ms through a timer that posts to the handler.
 */
package renberio.medical.slyy;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.PatientQueue;
import renberio.medical.slyy.model.PatientQueueList;
import renberio.medical.slyy.model.PatientQueuePara;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.wsbw.InquiryQueueBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

public class InquiryQueueActivity extends BaseActivity {
	
	/**
	 * 科室列表数据容器
	 */
	private List<Map<String,Object>> mData = null;
	private ListView queueListView;
	/**
	 * 列表适配器
	 */
	private SimpleAdapter queueListAdapter;
	
	

    /*延时关闭页面的Handler*/  
    final Handler handler=new Handler() {  
        // The handler is created as a field, so it is bound to the main thread's looper; the timer
        // thread posts message 1 here so that finish runs on the UI thread.
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 1:
            	InquiryQueueActivity.this.finish();
            	break;
            default:  
                break;  
            }  
            super.handleMessage(msg);  
        }  
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_queue);
		
		//初始化标题栏
		setTitleText(R.string.inquiry_queue_title);
		
		//显示返回按钮
		showBackButton();
		
		// Must exist before repaint runs, since repaint only appends to it.
		mData = new ArrayList<Map<String,Object>>();
		findViewById();
		getData();
	}
	
	/**
	 * 重绘所有控件
	 * 
	 * @param bean
	 *            --返回的实体类
	 */
	@Override
	public void repaint(BaseBean bean) {
		PatientQueueList pql = (PatientQueueList)bean;
		if(pql!=null&&pql.getPatientQueues()!=null){//判断是否有返回的表 是 才继续执行
			if(pql.getPatientQueues().size()>0){//如果返回科室列表长度>0 逐条填入mData
				Map<String,Object> map;
				PatientQueue pq;
				for(int i=0;i<pql.getPatientQueues().size();i++){
					pq = pql.getPatientQueues().get(i);
					map = new HashMap<String,Object>();
					map.put("division", pq.getOrgName());
					map.put("count", pq.getQueueOrder());
					map.put("time", pq.getUpdateDate());
					mData.add(map);
				}
			}else{//如果返回科室列表长度=0 填入提示信息并延时关闭页面
				// A successful call with no departments shows only the placeholder; any other
				// result code also toasts the server message.
				if(pql.getResultCode()!=ResultCode.GET_DATA_SUCCESSFUL){
					Toast.makeText(this, pql.getResultMessage(), Toast.LENGTH_LONG).show();
				}
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("division", "当前无等待信息");
				map.put("count", "");
				map.put("time", "");
				mData.add(map);
				//创建定时
				TimerTask task=new TimerTask() {  
	          	   public void run() {  
	          	    Message message = new Message();  
	          	    message.what = 1;  
	          	    handler.sendMessage(message);  
	          	   }  
	          	  };  
	          	  
	          	 // A daemon Timer runs the task once after 500 ms, so the placeholder is visible
	          	 // briefly before the screen closes.
	          	 Timer timer = new Timer(true);  
	          	 timer.schedule(task, 500);	
			}
		}else{
			Toast.makeText(this, "请检查医卡通信息", Toast.LENGTH_LONG).show();
			//创建定时
			TimerTask task=new TimerTask() {  
          	   public void run() {  
          	    Message message = new Message();  
          	    message.what = 1;  
          	    handler.sendMessage(message);  
          	   }  
          	  };  
          	  
          	 Timer timer = new Timer(true);  
          	 timer.schedule(task, 500);
		}
		// Runs for every result, including the closing cases, and builds a fresh adapter over the
		// shared mData.
		initView();
		
	}
	
	/**
	 * 初始化视图并加载数据
	 */
	private void initView(){
		
		//创建并配置适配器
		queueListAdapter=new SimpleAdapter(this, 
				mData,
				R.layout.activity_inquiry_queue_item, 
				new String[]{"division","count","time"},
                new int[]{ R.id.inquiry_queue_division,R.id.inquiry_queue_count,R.id.inquiry_queue_time});
		
		//为ListView添加适配器
		queueListView.setAdapter(queueListAdapter);
		

	}
	
	/**
	 * 获取数据
	 */
	private void getData(){
		/**
		 * 参数类，新建供发送
		 */
		PatientQueuePara pqp = new PatientQueuePara();
		// Each field is set only when the session holds a value; the user ID must also be
		// non-empty, while the card and mobile may be empty strings.
		if(SessionUtil.getInstance(InquiryQueueActivity.this).getSession().getUIdCard()!=null){
			pqp.setCardID(SessionUtil.getInstance(InquiryQueueActivity.this).getSession().getUIdCard());
		}

		if(SessionUtil.getInstance(InquiryQueueActivity.this).getSession().getUTel() != null){
			pqp.setMobile(SessionUtil.getInstance(InquiryQueueActivity.this).getSession().getUTel());
		}
		if(SessionUtil.getInstance(InquiryQueueActivity.this).getSession().getUserId() != null
				&&!"".equals(SessionUtil.getInstance(InquiryQueueActivity.this).getSession().getUserId())){
			pqp.setUserID(SessionUtil.getInstance(InquiryQueueActivity.this).getSession().getUserId());
		}
		// Stays 0 if the lookup of the fixed package name fails, so the server then receives "0"
		// as the version.
		int versionCodeIn = 0;
        try {
			PackageInfo info = InquiryQueueActivity.this.getPackageManager()
					.getPackageInfo("renberio.medical.slyy", 0);
			versionCodeIn = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        pqp.setCurrentVison(String.valueOf(versionCodeIn));
		showWaitingDialog(null);
		InquiryQueueBackgroundWorker ibw = new InquiryQueueBackgroundWorker(InquiryQueueActivity.this);
		ibw.execute(pqp);
	}
	
    /**
     * 为界面上的控件 创建其引用
     */
    private void findViewById(){
    	queueListView=(ListView)findViewById(R.id.inquiry_queue_listView);
    	LayoutInflater inflater=LayoutInflater.from(this);
		// Inflated without a parent and added here, before initView sets the adapter, which older
		// Android releases require for footer views.
		View v=inflater.inflate(R.layout.activity_inquiry_queue_update_btn, null);
		//为ListView添加底部 更新按钮 点击后重新获取等待科室列表信息 
		queueListView.addFooterView(v);
    }
    
    /**
     * 更新科室等待人数
     * 
     * @param view
     */
    public void updateInquiryQueue(View view){
    	// Clearing first keeps repaint from appending the new rows after the old ones.
    	mData.clear();
    	getData();
    }
    
}
