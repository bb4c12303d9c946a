/*
 * Shows the appointment rows passed in by the launching Intent and lets the user cancel one. The
 * serialized response is flattened into one map of four display strings per row and bound through
 * SpecialAdapter, which also sets each row's cancel image and click handler. A confirmed cancel
 * sends a RESERVATIONCANCEL request on a background task. On success it asks for the list again
 * through AdvanceListBackgroundWorker, which replaces the stored response, mData and the adapter
 * together. getView and onCancel look up rows in advanceListResponse by adapter position, so it
 * must always list the same rows, in the same order, as mData.
 */
package renberio.medical.slyy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renberio.medical.slyy.model.AdvanceListCancelRequest;
import renberio.medical.slyy.model.AdvanceListR;
import renberio.medical.slyy.model.AdvanceListRequest;
import renberio.medical.slyy.model.AdvanceListResponse;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.ConfigUtil;
import renberio.medical.slyy.session.SessionUtil;

public class AdvanceListActivity extends BaseActivity {
    /**
     * Holds the raw rows. getView and onCancel look them up by list position, so its rows must
     * match mData one to one.
     */
    private AdvanceListResponse advanceListResponse;
    private ListView advanceList;
    private SpecialAdapter advanceListAdapter;
    /**
     * Holds one display map per row, built by getServerData. It stays null until getData runs,
     * which is why initView is called after getData.
     */
    private List<Map<String, Object>> mData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_list);
        setTitleText(R.string.advance_list_title);
        showBackButton();

        // The order matters: advanceList must be found and mData filled before initView binds the
        // adapter.
        findViewById();
        getData();
        initView();
    }

    private void findViewById() {
        advanceList = (ListView) findViewById(R.id.advance_list_listview);
    }

    /**
     * If the Intent carries no such extra, the response is null and mData becomes an empty list,
     * so the list shows no rows.
     */
    private void getData() {
        advanceListResponse = (AdvanceListResponse) getIntent()
                .getSerializableExtra("AdvanceListResponse");
        mData = getServerData(advanceListResponse);
    }

    private List<Map<String, Object>> getServerData(AdvanceListResponse advanceListResponse) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        Map<String, Object> map;
        // A missing response or PHPReturn gives an empty list rather than null, so the adapter
        // always gets a list.
        if (advanceListResponse == null || advanceListResponse.getPHPReturn() == null) {
            return list;
        }
        for (int i = 0; i < advanceListResponse.getPHPReturn().getRows().size(); i++) {
            map = new HashMap<String, Object>();
            map.put("patient", advanceListResponse.getPHPReturn().getRows().get(i).getName());
            map.put("cardid", advanceListResponse.getPHPReturn().getRows().get(i).getId_card());
            // Joins the schedule date and time with two spaces, so date d and time t display as "d
            // t". A null date is shown as the text "null" by String.valueOf.
            map.put("datetime", new StringBuilder(String.valueOf(((AdvanceListR) advanceListResponse.getPHPReturn().getRows()
                    .get(i)).getSchdl_date())).append("  ")
            .append(advanceListResponse.getPHPReturn().getRows().get(i).getSchdl_time()).toString());
            map.put("doctor", advanceListResponse.getPHPReturn().getRows().get(i).getDoctor_name());
            list.add(map);
        }

        return list;
    }

    private void initView() {
        // The keys in the String array map by index to the view ids in the int array ("patient" to
        // R.id.patient, and so on). AdvanceListBackgroundWorker repeats both arrays, so any change
        // must be made in both places.
        advanceListAdapter = new SpecialAdapter(this,
                mData,
                R.layout.activity_adcance_list_item,
                new String[] { "patient", "cardid", "datetime", "doctor" },
                new int[] { R.id.patient, R.id.cardid, R.id.datetime, R.id.doctor });

        advanceList.setAdapter(advanceListAdapter);
    }
    
    /**
     * SimpleAdapter fills the four text views from each map, and this subclass then adjusts the
     * card label and cancel button per row.
     */
    public class SpecialAdapter extends SimpleAdapter {

        public SpecialAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views may be recycled, so the label and the cancel image are set again on every bind
            // instead of relying on the layout defaults.
            View view = super.getView(position, convertView, parent);
            // When the config's center/east flag equals EAST_FLAG, the label beside the card id is
            // replaced with a phone-number label. This flag is the same for every row.
            if(ConfigUtil.getInstance(AdvanceListActivity.this).getConfig().getCenterEastFlag()==WebServiceRemoter.EAST_FLAG){
                TextView cardid_tv = (TextView) view.findViewById(R.id.cardid_tv);
                cardid_tv.setText("手机号："); 
            }
            ImageView cancelImage = ((ImageView) view.findViewById(R.id.advance_cancel_btn));
            // Rows whose order flag is "2" get the plain cancel image, and onCancel ignores clicks
            // on them. All other rows get the pressable selector.
            if("2".equals(advanceListResponse.getPHPReturn().getRows().get(position).getOrder_flag())){
                cancelImage.setImageDrawable(getResources().getDrawable(R.drawable.but_cancel));
            }else{
                cancelImage.setImageDrawable(
                        getResources().getDrawable(R.drawable.advance_cancel_btn_selector));
            }
            // Each bind installs a new listener that captures this row's position. onCancel checks
            // the row's flag itself, so flag "2" rows do nothing when tapped.
            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancel(position);
                }
            });
            return view;
        }
    }
  
    /**
     * For rows whose order flag is not "2", opens a confirm dialog naming the patient and the
     * doctor. The negative button just closes the dialog.
     */
    private void onCancel(final int position) {
	if (!"2".equals(advanceListResponse.getPHPReturn().getRows().get(position)
                .getOrder_flag())) {
            new AlertDialog.Builder(this)
            .setTitle("取消预约")
            .setMessage("确定取消就诊人" + ((AdvanceListR) advanceListResponse.getPHPReturn().getRows()
                    .get(position)).getName() + "对医生"
                    + advanceListResponse.getPHPReturn().getRows().get(position)
                    .getDoctor_name() + "的预约吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The Handler is created on the main thread, so the posted Runnable
                            // also runs on the main thread, after the dialog click returns.
                            Handler cancelHandler=new Handler();
                            cancelHandler.post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // The cancel request carries the session hash as uk and the
                                    // row's log_id. The user id is added only when it is non-null
                                    // and non-empty.
                                    AdvanceListCancelRequest advanceListCancelRequest = new AdvanceListCancelRequest(); 
                                    advanceListCancelRequest.setUk(SessionUtil.getInstance(AdvanceListActivity.this).getSession().getHash());
                                    advanceListCancelRequest.setLog_id(advanceListResponse.getPHPReturn().getRows().get(position).getLog_id());
                                    if (SessionUtil.getInstance(AdvanceListActivity.this).getSession()
                                            .getUserId() != null
                                            && !""
                                                    .equals(SessionUtil
                                                            .getInstance(AdvanceListActivity.this)
                                                            .getSession().getUserId())) {
                                        advanceListCancelRequest.setUserID(SessionUtil.getInstance(
                                                AdvanceListActivity.this).getSession().getUserId());
                                    }
                                    // Stays 0 if the package lookup fails, so the request then
                                    // sends "0" as its version.
                                    int versionCode = 0;
                                    try {
                                        PackageInfo info = getPackageManager().getPackageInfo(
                                                "renberio.medical.slyy", 0);
                                        versionCode = info.versionCode;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    advanceListCancelRequest.setCurrentVison(String.valueOf(versionCode));
                                    
                                    // The same Gson instance serializes the request here and
                                    // parses the reply in onPostExecute.
                                    final Gson gson = new Gson();
                                    final String json = gson.toJson(advanceListCancelRequest);
                                    // The main thread may not use the network: the cancel is sent from a background
                                    // thread, and its reply is handled back on the main thread.
                                    new AsyncTask<Void, Integer, String>() {
                                        @Override
                                        protected String doInBackground(Void... params) {
                                            // Runs on the worker thread and returns the raw reply
                                            // string. The call passes the config's center/east
                                            // flag.
                                            return WebServiceRemoter.getInstance(AdvanceListActivity.this)
                                                    .call("RESERVATIONCANCEL", json, WebServiceRemoter.ADVANCE_FLAG,
                                                            ConfigUtil.getInstance(AdvanceListActivity.this).getConfig().getCenterEastFlag());
                                        }

                                        @Override
                                        protected void onPostExecute(String result) {
                                            try {
                                                // If the reply cannot be parsed, or parses to a null
                                                // bean, reading it throws. The catch block then
                                                // shows a server error and finishes the activity.
                                                BaseBean baseBean = gson.fromJson(result, BaseBean.class);
                                                // A non-success code shows the server's message and
                                                // leaves the current list unchanged.
                                                if (baseBean.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {
                                                    Toast.makeText(AdvanceListActivity.this,
                                                            baseBean.getResultMessage(), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // After a successful cancel, the list is fetched
                                                    // again from page "0", with the same uk, user id and
                                                    // version fields as the cancel request.
                                                    AdvanceListRequest advanceListRequest = new AdvanceListRequest();
                                                    advanceListRequest.setUk(SessionUtil.getInstance(AdvanceListActivity.this).getSession().getHash());
                                                    advanceListRequest.setPg("0");
                                                    if (SessionUtil.getInstance(AdvanceListActivity.this)
                                                            .getSession().getUserId() != null
                                                            && !""
                                                                    .equals(SessionUtil
                                                                            .getInstance(
                                                                                    AdvanceListActivity.this)
                                                                            .getSession().getUserId())) {
                                                        advanceListRequest.setUserID(SessionUtil
                                                                .getInstance(AdvanceListActivity.this)
                                                                .getSession().getUserId());
                                                    }
                                                    int versionCode1 = 0;
                                                    try {
                                                        PackageInfo info = getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
                                                        versionCode1 = info.versionCode;
                                                    } catch (PackageManager.NameNotFoundException e) {
                                                        e.printStackTrace();
                                                    }
                                                    advanceListRequest.setCurrentVison(String.valueOf(versionCode1));
                                                    // The waiting dialog is closed in onPostExecute on
                                                    // both optType 22 branches and on a null result.
                                                    showWaitingDialog(null);
                                                    // The worker is an inner class, so its onPostExecute
                                                    // can replace this activity's fields directly.
                                                    AdvanceListBackgroundWorker atbw = new AdvanceListBackgroundWorker(AdvanceListActivity.this);
                                                    atbw.execute(new AdvanceListRequest[] {advanceListRequest});
                                                }
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                                Toast.makeText(AdvanceListActivity.this, R.string.error_server_exception,
                                                        Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        }
                                    }.execute();
                                }
                            });
                        }
                    }).setNegativeButton("否", null).show();
        }
    }

    /**
     * Fetches the list in doInBackground and applies the result on the main thread in
     * onPostExecute. _ctx is used for toasts and for closing the waiting dialog.
     */
    public class AdvanceListBackgroundWorker extends
            AsyncTask<AdvanceListRequest, Integer, AdvanceListResponse> {

        private BaseActivity _ctx;

        public AdvanceListBackgroundWorker(BaseActivity context) {
        	    _ctx = context;
        }

        @Override
        protected AdvanceListResponse doInBackground(AdvanceListRequest... params) {
            // Only the first request is used, and any others passed in are ignored.
            return getAdvanceList(params[0]);
        }

        @Override
        protected void onPostExecute(AdvanceListResponse advanceListResponse) {
            // A null result (no reply) leaves the current list and adapter as they are, and shows
            // the failure.
            if (null == advanceListResponse) {
                Toast.makeText(_ctx, R.string.error_server_exception, Toast.LENGTH_SHORT).show();
                _ctx.dismissWaitingDialog();
                return ;
            }
            switch (advanceListResponse.getOptType()) {
            case BaseBean.OPT_TYPE_ADVANCE_LIST:
                // A failure code shows the server's message and keeps the old list on screen.
                if (advanceListResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {
                    Toast.makeText(_ctx, advanceListResponse.getResultMessage(),
                            Toast.LENGTH_SHORT).show();
                    _ctx.dismissWaitingDialog();
                } else {
                    // The response and mData are replaced together, so positions used by getView
                    // and onCancel keep pointing at matching rows.
                    AdvanceListActivity.this.advanceListResponse = advanceListResponse;
                    AdvanceListActivity.this.mData = getServerData(advanceListResponse);
                    // mData is now a new list object, so a new adapter is built over it and set on
                    // the ListView. The previous adapter would still point at the old list.
                    advanceListAdapter = new SpecialAdapter(AdvanceListActivity.this,
                            AdvanceListActivity.this.mData,
                            R.layout.activity_adcance_list_item,
                            new String[] { "patient", "cardid", "datetime", "doctor" },
                            new int[] { R.id.patient, R.id.cardid, R.id.datetime, R.id.doctor });
                    advanceList.setAdapter(AdvanceListActivity.this.advanceListAdapter);
                    _ctx.dismissWaitingDialog();
                }
                break;
            default:
                break;
            }
        }

        /**
         * Serializes the request and makes a blocking RESERVATIONLIST call, so it must run off the
         * main thread, as doInBackground does.
         */
        private AdvanceListResponse getAdvanceList(AdvanceListRequest advanceListRequest) {
            Gson gson = new Gson();
            String json = gson.toJson(advanceListRequest);
            String result = WebServiceRemoter.getInstance(_ctx).call(
                    "RESERVATIONLIST", json, WebServiceRemoter.ADVANCE_FLAG,
                    ConfigUtil.getInstance(AdvanceListActivity.this).getConfig().getCenterEastFlag());
            AdvanceListResponse advanceListResponse = WebServiceRemoter.fromJson(result, AdvanceListResponse.class);
            // Tags the result with optType 22 so the switch in onPostExecute handles it. Other
            // values are ignored there. An empty reply parses to null, which is returned as it is.
            if (advanceListResponse != null) {
                advanceListResponse.setOptType(BaseBean.OPT_TYPE_ADVANCE_LIST);
            }
            return advanceListResponse;
        }
    }
}
