/*
 * Builds a feedback questionnaire from the local appraise table and submits the answers.
 * initAppraise reads the rows in sort_id order, and createItem turns each into a question with
 * three answer buttons or a text box, using the row id as the widget id and recording that id and
 * its type in two parallel lists. onAppraiseSubmit, when the network check passes, walks those
 * lists to read each answer by id, stops at the first unanswered question, and otherwise sends the
 * user fields, version code and answers through AppraiseBackgroundWorker.
 */
package renberio.medical.slyy;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.db.Rc_DbMgr;
import renberio.medical.slyy.remote.wsbw.AppraiseBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

/*
 * 意见反馈
 */
public class AppraiseActivity extends BaseActivity{
	/**
	 * Existing resource ids are reused as fixed ids for the three answer buttons. Every group uses
	 * the same three; onAppraiseSubmit sends the checked button's place in its group.
	 */
	private static final int RADIO_SATISFY = R.id.more_titlebar;

	private static final int RADIO_UNSATISFY = R.id.more_version_name;

	private static final int RADIO_NORMAL = R.id.more_content;
	
	/**
	 * Widget id of each answerable question; itemTypes holds its type at the same index, and
	 * createItem adds to both together so they stay the same length.
	 */
	private ArrayList<Integer> submitItems;
	private ArrayList<Integer> itemTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_appraise);

		submitItems = new ArrayList<Integer>();
		itemTypes = new ArrayList<Integer>();
		
		initAppraise();

		showBackButton();
		setTitleText(R.string.appraise_title);

	}

	// 初始化问卷
	private void initAppraise() {
		// 取得布局对象
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.appraise_content);

		String sql = "select id,message,sort_id,item_type from appraise order by sort_id";
		// Rows arrive in sort_id order, so questions are laid out in that order; the cursor is
		// closed once every row is built.
		Cursor cu = Rc_DbMgr.getInstance(this).query(sql);
		while (cu.moveToNext()) {
			int id = cu.getInt(0);
			String message = cu.getString(1);
			int sort_id = cu.getInt(2);
			int item_type = cu.getInt(3);

			LinearLayout lineLayout = createItem(id, message, sort_id,
					item_type);

			// 加入布局
			layout.addView(lineLayout);
		}
		cu.close();

	}

	/**
	 * 处理问题
	 * 
	 * @param id
	 * @param message
	 * @param sort_id
	 * @param item_type
	 *            1=评价1;2=评价2;3=输入框
	 */
	private LinearLayout createItem(int id, String message, int sort_id,
			int item_type) {
		LinearLayout lineLayout = new LinearLayout(this);
		// Each question row fills the width with 20 px side margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 20, 0);
		lineLayout.setLayoutParams(lp);

		switch (item_type) {
		// Type 1 stacks the question above its buttons; type 2 below differs only in placing them
		// side by side.
		case 1: {// 纵向布局

			lineLayout.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(this);
			tv.setText(message);
			lineLayout.addView(tv);

			RadioGroup rg = new RadioGroup(this);
			// The group takes the question's row id, which is how onAppraiseSubmit finds it again.
			rg.setId(id);
			rg.setOrientation(LinearLayout.HORIZONTAL);
			// 不满意
			RadioButton rb_unsatisfy = new RadioButton(this);
			rb_unsatisfy.setText(R.string.appraise_unsatisfy);
			// Every group reuses the same three button ids, so the answer is read through
			// rg.findViewById, which searches only inside that one group.
			rb_unsatisfy.setId(RADIO_UNSATISFY);
			rb_unsatisfy.setButtonDrawable(R.drawable.common_radio_btn);
			rg.addView(rb_unsatisfy);
			// 一般
			RadioButton rb_normal = new RadioButton(this);
			rb_normal.setText(R.string.appraise_normal);
			rb_normal.setId(RADIO_NORMAL);
			rb_normal.setButtonDrawable(R.drawable.common_radio_btn);
			rg.addView(rb_normal);
			// 满意
			RadioButton rb_satisfy = new RadioButton(this);
			rb_satisfy.setText(R.string.appraise_satisfy);
			rb_satisfy.setId(RADIO_SATISFY);
			rb_satisfy.setButtonDrawable(R.drawable.common_radio_btn);
			rg.addView(rb_satisfy);

			// 将单选按钮加入布局
			lineLayout.addView(rg);

			submitItems.add(id);
			itemTypes.add(item_type);
		}
			break;
		case 2: {// 横向布局

			lineLayout.setOrientation(LinearLayout.HORIZONTAL);
			TextView tv = new TextView(this);
			tv.setText(message);
			lineLayout.addView(tv);

			RadioGroup rg = new RadioGroup(this);
			rg.setOrientation(LinearLayout.HORIZONTAL);
			rg.setId(id);
			// 不满意
			RadioButton rb_unsatisfy = new RadioButton(this);
			rb_unsatisfy.setText(R.string.appraise_unsatisfy);
			rb_unsatisfy.setId(RADIO_UNSATISFY);
			rb_unsatisfy.setButtonDrawable(R.drawable.common_radio_btn);
			rg.addView(rb_unsatisfy);
			// 一般
			RadioButton rb_normal = new RadioButton(this);
			rb_normal.setText(R.string.appraise_normal);
			rb_normal.setId(RADIO_NORMAL);
			rb_normal.setButtonDrawable(R.drawable.common_radio_btn);
			rg.addView(rb_normal);
			// 满意
			RadioButton rb_satisfy = new RadioButton(this);
			rb_satisfy.setText(R.string.appraise_satisfy);
			rb_satisfy.setId(RADIO_SATISFY);
			rb_satisfy.setButtonDrawable(R.drawable.common_radio_btn);
			rg.addView(rb_satisfy);

			// 将单选按钮加入布局
			lineLayout.addView(rg);

			submitItems.add(id);
			itemTypes.add(item_type);
		}
			break;
		case 3: {// 纵向布局 输入框
			lineLayout.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(this);
			tv.setText(message);
			lineLayout.addView(tv);
			EditText et = new EditText(this);
			et.setHint(R.string.appraise_hint);
			et.setId(id);
			// Free-text answers are capped at 150 characters, in a box at least 200 px high.
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
			et.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.common_item_selector));
			et.setGravity(Gravity.TOP);
			et.setMinHeight(200);
			et.setTextSize(16);
			lineLayout.addView(et);

			submitItems.add(id);
			itemTypes.add(item_type);
		}
			break;
		// Any other type shows only the question text and is not added to the lists, so it is
		// neither checked nor sent.
		default: {
			lineLayout.setOrientation(LinearLayout.HORIZONTAL);
			TextView tv = new TextView(this);
			tv.setText(message);
			lineLayout.addView(tv);
		}
			break;
		}

		return lineLayout;
	}

	// 提交
	public void onAppraiseSubmit(View view) {
		// Without network nothing is read or sent; only a toast is shown.
		if (CheckUtil.checkNetwork(this)) {

			// User fields are keyed by name and answers by question id; the version code falls
			// back to 0 if the package lookup fails.
			HashMap<String, String> data = new HashMap<String, String>();
			// 身份证
			data.put("ID", SessionUtil.getInstance(this).getSession()
					.getUIdCard());
			// 电话
			data.put("Num", SessionUtil.getInstance(this).getSession().getUTel());
			// 用户ID
			data.put("UserIDAction", SessionUtil.getInstance(this).getSession()
					.getUserId());
			int versionCodeIn = 0;
			try {
				PackageInfo pi = this.getPackageManager().getPackageInfo(
						"renberio.medical.slyy", 0);
				versionCodeIn = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			data.put("CurrentVison", String.valueOf(versionCodeIn));

			int nullFlag = 0;
			// For each index the question's view is found by its row id in the whole activity and
			// read according to its recorded type.
			for (int i = 0; i < submitItems.size(); i++) {
				// 取得控件
				View v = this.findViewById(submitItems.get(i));
				int itemType = itemTypes.get(i);

				Log.d("Appraise send data",
						new StringBuilder(String.valueOf(submitItems.get(i)))
								.append(",").append(itemType).toString());

				String value = "";
				switch (itemType) {
				case 1:
				case 2:
					// 如果是RadioGroup
					RadioGroup rg = (RadioGroup) v;
					// The answer is the checked button's place in the group: 0 不满意, 1 一般,
					// 2 满意. With nothing checked it is -1, which is stored as "".
					value = String.valueOf(rg.indexOfChild(rg.findViewById(rg.getCheckedRadioButtonId())));
					if ( Integer.parseInt(value) < 0 ) {
						value = "";
						nullFlag++;
					}
					break;
				case 3:
					// 如果是EditText
					EditText et = (EditText) v;
					value = et.getText().toString();
					if ("".equals(value)) {
						nullFlag++;
					}
					break;
				}
				// The answer is stored before the empty check, but an empty one leads to a return
				// before anything is sent.
				data.put(String.valueOf(submitItems.get(i)), value);
				// Any unanswered question stops the submit. With no questions the loop never
				// runs, and only the user fields are sent.
				if ( nullFlag > 0 ) {
					Toast.makeText(this, getString(R.string.appraise_select_all), Toast.LENGTH_LONG).show();
					return;
				}

			}

			// 显示进度框
			showWaitingDialog(null);

			// 提交服务器
			AppraiseBackgroundWorker abw = new AppraiseBackgroundWorker(this);
			// The worker receives the complete map only after every question has passed the empty
			// check.
			abw.execute(data);

		} else {
			Toast.makeText(this, getString(R.string.error_check_network),
					Toast.LENGTH_SHORT).show();
		}
	}

}
