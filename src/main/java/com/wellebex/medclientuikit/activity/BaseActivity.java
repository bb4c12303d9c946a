package com.wellebex.medclientuikit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medutilities.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有界面的基类：标题栏（返回按钮、标题、右侧按钮）加内容区。
 * <p>
 * A screen is opened with {@link #openActivity} and a style made by {@link #makeStyle}. The style
 * and the opener's data travel as one JSON string in the intent extra {@link #EXTRA_JSON}; the
 * data string sits under {@link #KEY_DATA}. onCreate parses that extra, builds the header from it
 * and hands the whole object to {@link #renderContentView}.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** Intent extra holding the style JSON (plus "data"). CloudUtils.gotoSignin uses it too. */
    public static final String EXTRA_JSON = "json";

    /** Style keys, as CommonUtils.makeHeaderStyle writes them. */
    public static final String KEY_MODULE = "module";
    public static final String KEY_TITLE = "title";
    /** Class name of the screen to open. */
    public static final String KEY_ACTIVITY = "activity";
    public static final String KEY_LEFT_KEY = "left_key";
    public static final String KEY_LEFT_TEXT = "left_text";
    public static final String KEY_RIGHT_KEY = "right_key";
    public static final String KEY_RIGHT_TEXT = "right_text";
    /** The string the opener passed to openActivity. */
    public static final String KEY_DATA = "data";

    /** Module type = major | (minor << MINOR_SHIFT), so a plain int k is major k, minor 0. */
    private static final int MINOR_SHIFT = 8;
    private static final int TYPE_MASK = 0xFF;

    /** This activity, for use as a Context from inner classes. */
    protected BaseActivity mThis;

    /** The module type this screen was opened with (0 when none). */
    protected int mModuleType;

    private View mHeader;
    private Button mBtnLeft;
    private TextView mTxtTitle;
    private Button mBtnRight;
    private ViewGroup mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThis = this;

        JSONObject args = parseArguments(getIntent());
        mModuleType = args.optInt(KEY_MODULE, 0);

        setContentView(R.layout.uikit_activity_base);
        mHeader = findViewById(R.id.uikit_header);
        mBtnLeft = (Button) findViewById(R.id.uikit_header_left_button);
        mTxtTitle = (TextView) findViewById(R.id.uikit_header_title);
        mBtnRight = (Button) findViewById(R.id.uikit_header_right_button);
        mContent = (ViewGroup) findViewById(R.id.uikit_content);

        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "back" is used as a left key; it closes the screen.
                closeActivity();
            }
        });
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRightButton(v);
            }
        });

        setLeftButton(optString(args, KEY_LEFT_KEY), optString(args, KEY_LEFT_TEXT));
        setTitle(optString(args, KEY_TITLE));
        setRightButton(optString(args, KEY_RIGHT_KEY), optString(args, KEY_RIGHT_TEXT));

        renderContentView(savedInstanceState, args);
    }

    /**
     * Builds the screen's content. args holds the style keys and, when the opener passed data,
     * the data string under "data". It is never null.
     */
    public abstract void renderContentView(Bundle savedInstanceState, JSONObject args);

    /**
     * Called when the header's right button is tapped. Does nothing unless overridden.
     */
    public void clickRightButton(View v) {
    }

    /** Places the layout in the content area under the header, filling it. */
    public void addMainView(int layoutResID) {
        addMainView(layoutResID, 0, 0, 0, 0);
    }

    /** Places the layout in the content area under the header, with margins in pixels. */
    public void addMainView(int layoutResID, int left, int top, int right, int bottom) {
        View view = LayoutInflater.from(this).inflate(layoutResID, mContent, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(left, top, right, bottom);
        mContent.addView(view, params);
    }

    /** Sets the header title; null or "" leaves it empty. */
    public void setTitle(String title) {
        mTxtTitle.setText(title == null ? "" : title);
        updateHeader();
    }

    /**
     * Shows the right button with this text (the key is kept as its tag), or hides it when both
     * are null.
     */
    public void setRightButton(String key, String text) {
        setButton(mBtnRight, key, text);
    }

    private void setLeftButton(String key, String text) {
        setButton(mBtnLeft, key, text);
    }

    private void setButton(Button button, String key, String text) {
        button.setTag(key);
        if (key == null && text == null) {
            button.setText("");
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setText(text == null ? "" : text);
            button.setVisibility(View.VISIBLE);
        }
        updateHeader();
    }

    /** The header shows when it has a title or a button, so screens opened without a style have none. */
    private void updateHeader() {
        boolean show = mTxtTitle.getText().length() > 0
                || mBtnLeft.getVisibility() == View.VISIBLE
                || mBtnRight.getVisibility() == View.VISIBLE;
        mHeader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Closes this screen. */
    public void closeActivity() {
        finish();
    }

    public int makeModuleType(int major, int minor) {
        return (major & TYPE_MASK) | ((minor & TYPE_MASK) << MINOR_SHIFT);
    }

    public int getModuleMajorType() {
        return mModuleType & TYPE_MASK;
    }

    public int getModuleMinorType() {
        return (mModuleType >> MINOR_SHIFT) & TYPE_MASK;
    }

    /**
     * The style of the screen to open: its class, module type, title and header buttons. A null
     * key and text leave that button hidden.
     */
    public JSONObject makeStyle(Class<?> cls, int moduleType, String title,
            String leftKey, String leftText, String rightKey, String rightText) {
        JSONObject style = new JSONObject();
        try {
            CommonUtils.makeHeaderStyle(moduleType, title, cls == null ? null : cls.getName(),
                    leftKey, leftText, rightKey, rightText, style);
        } catch (JSONException e) {
            // put only throws for a null key, and the keys are constants.
            e.printStackTrace();
        }
        return style;
    }

    /** Opens the screen named in style; data (may be null) reaches it as args "data". */
    public void openActivity(JSONObject style, String data) {
        openActivity(style, data, null);
    }

    /**
     * As {@link #openActivity(JSONObject, String)}, and each entry of extras is also put on the
     * intent as a plain string extra.
     */
    public void openActivity(JSONObject style, String data, HashMap<String, String> extras) {
        Intent intent = makeIntent(style, data);
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        startActivity(intent);
    }

    /**
     * Opens the screen named in style with other kinds of data: a Bundle's entries become intent
     * extras; anything else (a JSONObject, say) is passed as its string form under "data".
     */
    public void openActivity(JSONObject style, Object data) {
        if (data == null || data instanceof Bundle) {
            Intent intent = makeIntent(style, null);
            if (data != null) {
                intent.putExtras((Bundle) data);
            }
            startActivity(intent);
        } else {
            openActivity(style, data.toString());
        }
    }

    /** As {@link #openActivity(JSONObject, String)}, for a result delivered to onActivityResult. */
    public void openActivityForResult(int requestCode, JSONObject style, String data) {
        startActivityForResult(makeIntent(style, data), requestCode);
    }

    private Intent makeIntent(JSONObject style, String data) {
        JSONObject json;
        try {
            json = style == null ? new JSONObject() : new JSONObject(style.toString());
            if (data != null) {
                json.put(KEY_DATA, data);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad style: " + style, e);
        }
        String className = optString(json, KEY_ACTIVITY);
        if (className == null) {
            throw new IllegalArgumentException("style names no class: " + style);
        }
        Intent intent = new Intent();
        intent.setClassName(this, className);
        intent.putExtra(EXTRA_JSON, json.toString());
        return intent;
    }

    private static JSONObject parseArguments(Intent intent) {
        String str = intent == null ? null : intent.getStringExtra(EXTRA_JSON);
        if (str != null) {
            try {
                return new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /** The string under key, or null when it is missing or JSON null. */
    private static String optString(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }
}
