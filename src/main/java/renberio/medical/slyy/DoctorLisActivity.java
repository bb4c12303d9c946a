/*
 * Shows a list of doctors fetched from the remote "GetDoctorInfo" call and, when a row is tapped,
 * starts a schedule request for that doctor. onCreate reads the intent extras, puts the passed
 * name into the search field, then runs searchDoctor once, which reads that field back as the
 * search subject. LisDoctorBackgroundWorker sends the request off the main thread; on success
 * getServerData turns each DoctorItem into a map that DoctorListAdapter binds to a row. A tap
 * passes the doctor id, department id and photo URL to onAdvanceMainTab. The field deptFlag is
 * shared between steps: searchDoctor sets it, and getServerData reads it to choose which text
 * fills the profession column.
 */
package renberio.medical.slyy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.CenterEastFlag;
import renberio.medical.slyy.model.DoctorItem;
import renberio.medical.slyy.model.LisDoctorRequest;
import renberio.medical.slyy.model.LisDoctorResponse;
import renberio.medical.slyy.model.ScheduleAndDoctorRequest;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.remote.wsbw.ScheduleAndDoctorBackgroundWorker;
import renberio.medical.slyy.session.ConfigUtil;
import renberio.medical.slyy.session.SessionUtil;

/**
 * Suppresses lint warnings about calls newer than the minimum API level for the whole class.
 */
@SuppressLint("NewApi")
public class DoctorLisActivity extends BaseActivity {
	/**
	 * Rows built from the latest successful response; null until the first success and replaced on
	 * each later one.
	 */
	private List<Map<String, Object>> mData = null;
	private ListView lisDoctorListView;
	private DoctorListAdapter detailListAdapter;
	private EditText searchEditText;
	/**
	 * Shared loader instance; initView must initialise it before any row asks it to display an
	 * image.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * With these two values PauseOnScrollListener keeps loading images during a normal scroll but
	 * pauses loading during a fling.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	/**
	 * Built in initView and used by every getView call.
	 */
	DisplayImageOptions options;

	/**
	 * Defaults to FROM_COMMON when the extra is absent; it is handed on unchanged to
	 * ScheduleAndDoctorBackgroundWorker.
	 */
	private int fromFlag;
	private String name;
	private String pid;
	/**
	 * Defaults to -1; only searchDoctor changes it afterwards, and only to 1000.
	 */
	private int deptFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_list);
		setTitleText(R.string.doctor_lis_title);
		showBackButton();
		showHomeBackButton();

		// Order matters: the views must be found before use, getData sets name before initView
		// copies it into the search field, and initView builds the image options before any search
		// result is bound.
		findViewById();
		getData();
		initView();
		// The View argument is not read by searchDoctor, so null is passed for the first search.
		searchDoctor(null);
	}

	/**
	 * No-argument overload; the calls inside resolve to the framework's findViewById(int).
	 */
	private void findViewById() {
		lisDoctorListView = (ListView) findViewById(R.id.doctor_lis_listview);
		searchEditText = (EditText) findViewById(R.id.advance_division_search_et);
	}

	private void getData() {
		Intent intent = getIntent();
		// Missing extras leave name and pid null.
		name = intent.getStringExtra("name");
		pid = intent.getStringExtra("pid");
		fromFlag = intent.getIntExtra("fromFlag", AdvanceSuccessActivity.FROM_COMMON);
		deptFlag = intent.getIntExtra("deptFlag", -1);
		// Coming in with fromFlag 1 stores center-east flag 0, which getDoctorList later reads from
		// the config for every GetDoctorInfo call.
		if(fromFlag == AdvanceSuccessActivity.FROM_GUIDE){
			CenterEastFlag cef = new CenterEastFlag();
			cef.setCenterEastFlag(0);
			try {
				ConfigUtil.getInstance(DoctorLisActivity.this).saveConfig(cef);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Keeps the response order, one map per DoctorItem, so a list position also indexes
	 * getDoctorList(); an empty doctor list gives no rows.
	 */
	private List<Map<String, Object>> getServerData(LisDoctorResponse doctorResp) {

		List<Map<String, Object>> doctorList = new ArrayList<Map<String, Object>>();
		String url = doctorResp.getDoctorPhotoURL();
		for (int i = 0; i < doctorResp.getDoctorList().size(); i++) {
			DoctorItem doctorItem = doctorResp.getDoctorList().get(i);
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("id", doctorItem.getDoctor_ID());
			itemMap.put("name", doctorItem.getSubject());
			// after a text search the department name is shown instead of the profession
			if(deptFlag ==1000){
				itemMap.put("profession", doctorItem.getDept_Name());
			}else{
				itemMap.put("profession", doctorItem.getProfession());				
			}
			itemMap.put("skill", doctorItem.getSkill());
			// Plain concatenation with no separator added, e.g. base "p/" and thumb "a.jpg" give
			// "p/a.jpg".
			itemMap.put("imageurl", url + doctorItem.getThumb());
			itemMap.put("thumb", doctorItem.getThumb());

			doctorList.add(itemMap);
		}
		return doctorList;
	}
	private void initView() {
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		lisDoctorListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
		// The same drawable serves as placeholder, empty-URI image and failure image; images are
		// cached in memory and on disk and drawn with 5-pixel rounded corners.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.nom).showImageForEmptyUri(R.drawable.nom)
				.showImageOnFail(R.drawable.nom).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();

		
		// A missing name leaves the field empty, so the first search sends an empty subject and
		// deptFlag keeps the intent's value.
		searchEditText.setText((name != null) ? name : "");
		searchEditText.clearFocus();

	}

	public void searchDoctor(View view) {
		// Returns before the waiting dialog is shown, so there is nothing to dismiss on this path.
		if (!CheckUtil.checkNetwork(DoctorLisActivity.this)) {
			Toast.makeText(DoctorLisActivity.this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
			return;
		}

		LisDoctorRequest searchRequest = new LisDoctorRequest();
		// Any non-empty text, e.g. "Li", sets 1000 so the rows show department names; empty text
		// leaves deptFlag as it was.
		if(null != searchEditText.getText()&& !"".equals(searchEditText.getText().toString())){
			deptFlag = 1000;			
		}
		
		searchRequest.setSubject(searchEditText.getText().toString());
		searchRequest.setPID(pid);
		// The user id is attached only when the session holds a non-null, non-empty value.
		if (SessionUtil.getInstance(this).getSession().getUserId() != null
				&& !"".equals(SessionUtil.getInstance(this).getSession().getUserId())) {
			searchRequest.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
		}
		// Stays 0 if the package lookup fails, so the request then carries "0".
		int versionCode = 0;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					"renberio.medical.slyy", 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		searchRequest.setCurrentVison(String.valueOf(versionCode));
		// Every branch of LisDoctorBackgroundWorker.onPostExecute dismisses this dialog.
		showWaitingDialog(null);

		LisDoctorBackgroundWorker lw = new LisDoctorBackgroundWorker(DoctorLisActivity.this);
		lw.execute(searchRequest);
	}

	/**
	 * id, did and url are the doctor id, department id and full photo URL taken from the tapped
	 * row's DoctorItem.
	 */
	private void onAdvanceMainTab(String id, String did, String url) {
		ScheduleAndDoctorRequest scheduleRequest = new ScheduleAndDoctorRequest();
		
		// The request object built above is dropped when there is no network.
		if (!CheckUtil.checkNetwork(DoctorLisActivity.this)) {
			Toast.makeText(DoctorLisActivity.this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
			return;
		}
		
		scheduleRequest.setDoctor_id(id);
		scheduleRequest.setDepartment_code(did);
		if (SessionUtil.getInstance(this).getSession().getUserId() != null
				&& !"".equals(SessionUtil.getInstance(this).getSession().getUserId())) {
			scheduleRequest.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
		}
		int versionCode = 0;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		scheduleRequest.setCurrentVison(String.valueOf(versionCode));
		showWaitingDialog(null);

		ScheduleAndDoctorBackgroundWorker sab = new ScheduleAndDoctorBackgroundWorker(DoctorLisActivity.this,url,fromFlag);
		sab.execute(scheduleRequest);
	}

	/**
	 * Inner class so that onPostExecute, which runs on the main thread, can replace mData, the
	 * adapter and the click listener of the enclosing activity.
	 */
	class LisDoctorBackgroundWorker extends AsyncTask<LisDoctorRequest, Integer, LisDoctorResponse> {
		private BaseActivity _ctx;

		public LisDoctorBackgroundWorker(BaseActivity context) {
			_ctx = context;
		}

		@Override
		protected LisDoctorResponse doInBackground(LisDoctorRequest... params) {
			// Runs on a background thread; only the first request passed to execute is used.
			return getDoctorList(params[0]);
		}

		@Override
		protected void onPostExecute(final LisDoctorResponse lisDoctorResponse) {
			if (lisDoctorResponse != null) {
				// Any code other than GET_DATA_SUCCESSFUL shows the server's message and keeps the
				// previously shown list.
				if (lisDoctorResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {
					Toast.makeText(_ctx, lisDoctorResponse.getResultMessage(), Toast.LENGTH_SHORT).show();
					_ctx.dismissWaitingDialog();
				} else {
					mData = getServerData(lisDoctorResponse);
					detailListAdapter = new DoctorListAdapter(mData);
					lisDoctorListView.setAdapter(detailListAdapter);

					// The listener captures this response, so a tapped position reads the same
					// DoctorItem that getServerData turned into that row.
					lisDoctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							String doctorId = String.valueOf(lisDoctorResponse.getDoctorList().get(position)
									.getDoctor_ID());
							String deptId = String.valueOf(lisDoctorResponse.getDoctorList().get(position).getDept_id());
							String imageUrl = String.valueOf(lisDoctorResponse.getDoctorPhotoURL()
									+ lisDoctorResponse.getDoctorList().get(position).getThumb());

							onAdvanceMainTab(doctorId, deptId, imageUrl);
						}

					});
					_ctx.dismissWaitingDialog();
				}
			} else {
				// No reply: the list is left unchanged and the failure shown.
				Toast.makeText(_ctx, R.string.error_server_exception, Toast.LENGTH_SHORT).show();
				_ctx.dismissWaitingDialog();
			}
		}

		/**
		 * Serialises the request with Gson, sends it with ADVANCE_FLAG and the center-east flag
		 * read from the saved config, and parses the reply; a null result leads onPostExecute into
		 * its error branch.
		 */
		private LisDoctorResponse getDoctorList(LisDoctorRequest doctorSearchRequest) {
			Gson gs = new Gson();

			String requestJson = gs.toJson(doctorSearchRequest);
			String responseJson = WebServiceRemoter.getInstance(_ctx).call("GetDoctorInfo",
					requestJson, WebServiceRemoter.ADVANCE_FLAG,ConfigUtil.getInstance(_ctx).getConfig().getCenterEastFlag());

			return WebServiceRemoter.fromJson(responseJson, LisDoctorResponse.class);
		}
	}

	/**
	 * Binds the map rows from getServerData; every key used in getView is filled there.
	 */
	class DoctorListAdapter extends BaseAdapter {

		List<Map<String, Object>> doctorDetail;
		LayoutInflater inflater;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		public DoctorListAdapter(List<Map<String, Object>> doctorDetail) {
			this.doctorDetail = doctorDetail;
			this.inflater = LayoutInflater.from(DoctorLisActivity.this);

		}

		@Override
		public int getCount() {
			return doctorDetail.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return doctorDetail.get(position);

		}

		@Override
		public long getItemId(int position) {
			// Always 0; the click handler relies on position, not on this id.
			return 0;
		}

	

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given and caches its child views in the
			// tag, so recycled rows skip the findViewById lookups.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_doctor_item, null);
				holder = new ViewHolder();
				holder.doctorIcon = (ImageView) convertView.findViewById(R.id.doctor_icon);
				holder.doctorId = (TextView) convertView.findViewById(R.id.doctor_id);
				holder.doctorName = (TextView) convertView.findViewById(R.id.doctor_name);
				holder.doctorPro = (TextView) convertView.findViewById(R.id.doctor_profession);
				holder.doctorSkill = (TextView) convertView.findViewById(R.id.doctor_skill);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			// Recycled rows are cleared and given the placeholder first, so the previous doctor's
			// text or photo does not show while the new image loads.
			holder.doctorId.setText("");
			holder.doctorName.setText("");
			holder.doctorPro.setText("");
			holder.doctorSkill.setText("");
			holder.doctorIcon.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.nom)).getBitmap());

			// animateFirstListener decides whether the loaded image fades in.
			imageLoader.displayImage(getItem(position).get("imageurl").toString(), holder.doctorIcon, options,
					animateFirstListener);
			holder.doctorId.setText(getItem(position).get("id").toString());
			holder.doctorName.setText(getItem(position).get("name").toString());
			holder.doctorPro.setText(getItem(position).get("profession").toString());
			holder.doctorSkill.setText(getItem(position).get("skill").toString());

			return convertView;
		}
	}
	
	/**
	 * Fades in an image only the first time its URI is displayed.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so a URI faded in once is not animated again by any adapter for the life of the
		 * process; the list grows by one entry per distinct URI.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is ignored and the URI is not recorded, so a later successful load can
			// still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 milliseconds before the URI is recorded.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Child views of one row, stored in the row's tag by getView.
	 */
	static class ViewHolder {
		ImageView doctorIcon;
		TextView doctorId;
		TextView doctorName;
		TextView doctorPro;
		TextView doctorSkill;
	}

}
