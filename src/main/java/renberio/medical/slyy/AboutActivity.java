/*
 * Shows the about screen: onCreate sets the layout, title and back button, then looks up the
 * version TextView before initView fills it.
 */
package renberio.medical.slyy;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends BaseActivity
{

	TextView versionName;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
 {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitleText(R.string.more_about);
        showBackButton();
        findViewById();
        initView();
    }
	
	private void findViewById() {
		versionName = (TextView) findViewById(R.id.more_version_name);
	}

	private void initView() {
		try {
			// Shows the fixed prefix followed by the installed versionName. If the lookup throws,
			// the error is only logged and the text stays as the layout set it.
			versionName.setText("公测版v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
