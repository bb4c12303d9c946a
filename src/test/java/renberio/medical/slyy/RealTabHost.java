package renberio.medical.slyy;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's TabHost: Robolectric's own shadows of TabHost and TabSpec keep the tabs in a list and
 * never put their indicators into the TabWidget. These shadows implement nothing, so TabHost and
 * TabSpec run their real code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
