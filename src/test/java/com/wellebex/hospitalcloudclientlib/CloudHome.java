package com.wellebex.hospitalcloudclientlib;

import android.app.Activity;
import android.content.Intent;

import com.wellebex.hospitalcloudclientlib.activity.StartActivity;
import com.wellebex.medclientengine.app.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renberio.medical.slyy.Host;
import renberio.medical.slyy.Stands;

/**
 * Opens the cloud library's home (StartActivity) as a host app does and prints what it shows.
 * Not a test: run it with {@code mvn -B test -Dtest=CloudHome} (see README); -Dtab=HMC_MESSAGE,
 * HMC_MY or HMC_MORE picks the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudHome {

	@Test
	public void run() {
		Stands.up();
		Host.phone();
		// The host's part: the engine's config is read once before any cloud screen opens.
		AppConfig.init(Host.app());
		Intent home = new Intent(Host.app(), StartActivity.class);
		if (System.getProperty("tab") != null) {
			home.putExtra(StartActivity.SELECT_FRAGMENT, System.getProperty("tab"));
		}
		Activity a = Host.start(home);
		Host.idle(Long.getLong("screen.ms", 1000));
		System.out.println(Host.screen(a));
	}
}
