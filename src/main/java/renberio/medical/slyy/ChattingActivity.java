/*
 * Shows a chat between the logged-in user and a fixed id of -100 on the other side, starting with
 * a local greeting. Messages the user types are appended at once and sent by a background worker.
 * Incoming messages arrive as JSON lists through a handler registered with the shared
 * ChattingBackgroundWorker under the key msgStoC. Older history is fetched in pages of three when
 * the list is scrolled to its top. The rows to request are worked out from the total row count
 * fetched after start-up and from addDataNum, the count of entries that did not come from history.
 * The background worker is closed when the screen is destroyed.
 */
package renberio.medical.slyy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import renberio.medical.slyy.model.ChattingMsgBase;
import renberio.medical.slyy.model.ChattingSender;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.remote.wsbw.ChattingBackgroundWorker;
import renberio.medical.slyy.remote.wsbw.ChattingSendMsgBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

public class ChattingActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	
	private ListView mListView;
	private Button mBtnSend;
	private EditText mEditTextContent;
	
	private ChattingAdapter mAdapter;

	/** 聊天记录 */
	private ArrayList<ChattingSender> mDataArrays;
	
	private static final int UPDATE_COUNT = 3;					// 每次拉取历史聊天记录的条数
	/**
	 * True while the first row, the load-more header, is at the top of the list; set in onScroll
	 * and read when scrolling stops.
	 */
	private boolean firstVisibleItemFlag;
	private View moreView;
	private Button moreButton;
	private ProgressBar moreProgressBar;
	private int maxDataNum;										// 总共的记录条数
	private int addDataNum;										// 附加的新发送成功且返回成功的条数,初始值为0
	private Handler countHandler;
	private Handler handler;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the base layout set by BaseActivity.onCreate with the chat layout.
		setContentView(R.layout.activity_chatting);

		setTitleText(R.string.chatting_title);
		showBackButton();

		initView();
		initData();
		initHandler();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.chatting_btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.chatting_et_sendmessage);

		// 获取总共的记录条数
		countHandler = new Handler();
		// Fetches the total history row count on the main looper after onCreate. maxDataNum stays
		// 0 until this runs, and a failure, including a non-numeric reply, closes the screen.
		countHandler.post(new Runnable() {
			@Override
			public void run() {
				ChattingMsgBase chattingHistory = new ChattingMsgBase();
				chattingHistory.setSendID(SessionUtil.getInstance(ChattingActivity.this).getSession().getUserId());
				chattingHistory.setReceiveID(String.valueOf(-100));
		        try {
		        	Gson gson = new Gson();
					String json = gson.toJson(chattingHistory);
					String result = WebServiceRemoter.getInstance(ChattingActivity.this).call("GETHISTORYROWCOUNT", json,WebServiceRemoter.CHATTING_FLAG,0);
					maxDataNum = Integer.valueOf(result);
					
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}
		});
		
		addDataNum = 0;
		// The header with its button and progress bar sits above the first message, and it is
		// added before setAdapter runs in initData, which older ListView versions require for
		// header views.
		moreView = getLayoutInflater().inflate(R.layout.activity_chatting_update_top, null);
		moreButton = (Button) moreView.findViewById(R.id.bt_load);
		moreProgressBar = (ProgressBar) moreView.findViewById(R.id.pg);
		handler = new Handler();
		// 加载历史聊天记录
		mListView.addHeaderView(moreView);
		mListView.setOnScrollListener(this);
		moreButton.setVisibility(View.GONE);
		moreProgressBar.setVisibility(View.GONE);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mDataArrays = new ArrayList<ChattingSender>();
		
		// The greeting is built locally as if sent from -100 to the user, and it counts in
		// addDataNum so that history paging does not treat it as a server row.
		ChattingSender chattingMsgBase = new ChattingSender();
		chattingMsgBase.setSendID(String.valueOf((-100)));
		chattingMsgBase.setReceiveID(SessionUtil.getInstance(this).getSession().getUserId());
		chattingMsgBase.setContent("你好，这里是示例机构。");
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		chattingMsgBase.setSendDateTime(dateFormat.format(new Date()));
		mDataArrays.add(chattingMsgBase);
		addDataNum ++;

		mAdapter = new ChattingAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
    }
	
	private void initHandler(){
		// Created on the main thread, so handleMessage runs there and may touch the list and
		// adapter; this local handler is separate from the handler field.
		Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				if(msg.obj == null){
					Log.d("initMsgStoCHandler", "handleMessage is null");
				}else{
					Log.d("initMsgStoCHandler", "handleMessage");
					try {
						Gson gson = new Gson();
						// msg.obj is turned into text with String.valueOf and parsed as a JSON
						// array of messages; a malformed payload is logged and nothing is added.
						List<ChattingSender> chattingMsgList = gson.fromJson(String.valueOf(msg.obj),new TypeToken<List<ChattingSender>>(){}.getType());			
			            for (int i = 0 ; i < chattingMsgList.size();i++){				           
			                //把每一条聊天更新到聊天记录窗口中
			            	mDataArrays.add(chattingMsgList.get(i));
			            	// Received messages count in addDataNum like sent ones, which shifts
			            	// the row numbers of later history requests.
			            	addDataNum ++;
                        }
			            //刷新
			            mAdapter.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
			}
		};
		ChattingBackgroundWorker.getInstance(this).putHandler("msgStoC", handler);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chatting_btn_send) {
			send();
		}
	}

	/**
	 * 发送消息
	 */
	private void send() {
		
		// 聊天内容，聊天人，聊天时间
		String contString = mEditTextContent.getText().toString();
		
		// Empty input is ignored.
		if(contString.length()>0){
			ChattingSender chattingMsgBase = new ChattingSender();
			chattingMsgBase.setSendID(SessionUtil.getInstance(this).getSession().getUserId());
			chattingMsgBase.setReceiveID(String.valueOf(-100));
			chattingMsgBase.setContent(contString);
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			chattingMsgBase.setSendDateTime(dateFormat.format(new Date()));
			// The message is shown before it is sent, and the input field is cleared right after
			// the worker starts.
			mDataArrays.add(chattingMsgBase);
			mAdapter.notifyDataSetChanged();
			showWaitingDialog(null);
			ChattingSendMsgBackgroundWorker proxy = new ChattingSendMsgBackgroundWorker(this);
			proxy.execute(chattingMsgBase);
			mEditTextContent.setText("");
			// Counted so that later history paging skips this entry when it works out which server
			// rows are already on screen.
			addDataNum ++;
		}
	}
	
	/**
	 * 加载更多
	 */
	private void loadMoreData() {
		// count - addDataNum is the number of history rows already on screen. History rows are
		// numbered 1 to maxDataNum with the newest highest, and each page asks for the block just
		// older than those.
		int count = mAdapter.getCount();
		// start_num：开始记录编号，Count：获取的记录数量
		// max_num：总共的记录数量，addDateNum为因当面发送消息较多积累的条数
		if (count + UPDATE_COUNT < maxDataNum) {			
			ChattingMsgBase chattingHistory = new ChattingMsgBase();
			chattingHistory.setSendID(SessionUtil.getInstance(ChattingActivity.this).getSession().getUserId());
			chattingHistory.setReceiveID(String.valueOf(-100));
			chattingHistory.setStartRowNumber(String.valueOf(maxDataNum - (count - addDataNum + UPDATE_COUNT) + 1));
			chattingHistory.setEndRowNumber(String.valueOf(maxDataNum - (count - addDataNum)));
			try {
				Gson gson = new Gson();
				String json = gson.toJson(chattingHistory);
				String result = WebServiceRemoter.getInstance(ChattingActivity.this).call("GetHistoryMessage", json,WebServiceRemoter.CHATTING_FLAG,0);
				List<ChattingSender> chattingMsgList = gson.fromJson(result,new TypeToken<List<ChattingSender>>(){}.getType());			
	            for (int i = 0 ; i < chattingMsgList.size();i++){				           
	                //把每一条聊天更新到聊天记录窗口中
	            	mDataArrays.add(0,chattingMsgList.get(chattingMsgList.size() - (i + 1)));
                }               	
			} catch (Exception e) {
				// On any failure, including a network error or an unparsable reply, nothing is
				// added and a toast asks the user to retry.
				Toast.makeText(this, "历史消息获取失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}else{
			//逻辑：最后一次加载,获取之前全部记录,注意开始记录是1
			ChattingMsgBase chattingHistory = new ChattingMsgBase();
			chattingHistory.setSendID(SessionUtil.getInstance(ChattingActivity.this).getSession().getUserId());
			chattingHistory.setReceiveID(String.valueOf(-100));
			// When less than a full page would remain, the request starts at row 1; for maxDataNum
			// 5, count 3 and addDataNum 1 it asks for rows 1 to 3.
			chattingHistory.setStartRowNumber(String.valueOf(1));
			chattingHistory.setEndRowNumber(String.valueOf(maxDataNum - (count - addDataNum)));
			try {
				Gson gson = new Gson();
				String json = gson.toJson(chattingHistory);
				String result = WebServiceRemoter.getInstance(ChattingActivity.this).call("GetHistoryMessage", json,WebServiceRemoter.CHATTING_FLAG,0);
				List<ChattingSender> chattingMsgList = gson.fromJson(result,new TypeToken<List<ChattingSender>>(){}.getType());			
	            for (int i = 0 ; i < chattingMsgList.size();i++){				           
	                mDataArrays.add(0,chattingMsgList.get(chattingMsgList.size() - (i + 1)));
                }
			} catch (Exception e) {
				Toast.makeText(this, "历史消息获取失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts only when scrolling stops with the header row at the top.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItemFlag) {
			moreProgressBar.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
			// The request, the list update and hiding the progress bar all run together in this
			// posted task on the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadMoreData();
					moreButton.setVisibility(View.GONE);
					moreProgressBar.setVisibility(View.GONE);
					// Redraws after the insertions, which loadMoreData itself does not announce to
					// the adapter.
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0) {
			Log.e("log", "滑到顶部");
			firstVisibleItemFlag = true;
		} else {
			firstVisibleItemFlag = false;
		}
	}
	
	// 关闭聊天后台处理
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The no-argument getInstance is used here and may give null, in which case there is
		// nothing to close.
		ChattingBackgroundWorker proxy = ChattingBackgroundWorker.getInstance();
		if (proxy != null){
			proxy.close(true);
		}
	}
}
