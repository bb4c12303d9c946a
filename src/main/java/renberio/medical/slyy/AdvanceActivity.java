/*
 * Offers two booking entry points. Each click handler checks the network, opens the advance
 * selector screen by its action string, and then stores a CenterEastFlag config that records which
 * path was taken. The center path records 0 and sends no extra. The east path both sends and
 * records WebServiceRemoter.EAST_FLAG.
 */
package renberio.medical.slyy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.CenterEastFlag;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.ConfigUtil;

public class AdvanceActivity extends BaseActivity
{

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anctivity_advance);
        setTitleText(R.string.advance_title);
        showBackButton();
    }

	public void onCenterAdvenceClick(View view)
	{
		// Without a network only a toast appears, so the selector is not opened and no flag is
		// saved.
		if (!CheckUtil.checkNetwork(this))
		{
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getString(R.string.ACTION_ADVANCE_SELECTOR));
		startActivity(intent);
		CenterEastFlag cef = new CenterEastFlag();
		// 0 marks the center choice, as opposed to EAST_FLAG in onEastAdvenceClick. It is saved
		// only after startActivity has been called.
		cef.setCenterEastFlag(0);
		try
		{
			ConfigUtil.getInstance(this).saveConfig(cef);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	public void onEastAdvenceClick(View view)
	{
		if (!CheckUtil.checkNetwork(this))
		{
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getString(R.string.ACTION_ADVANCE_SELECTOR));
		// The selector receives the flag both as this extra and through the saved config.
		intent.putExtra("eastFlag", WebServiceRemoter.EAST_FLAG);
		startActivity(intent);
		CenterEastFlag cef = new CenterEastFlag();
		cef.setCenterEastFlag(WebServiceRemoter.EAST_FLAG);
		try
		{
			ConfigUtil.getInstance(this).saveConfig(cef);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
