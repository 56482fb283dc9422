/*
 * Checks under Robolectric that the fixed constant ResourceIds.IconIds.icon resolves to this app's
 * drawable named icon, and that the drawable loads.
 */
package ifac.td.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import com.g.resources.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The fixed number in ResourceIds must name the app icon drawable (res/values/public.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void iconIdNamesTheIconDrawable() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// getResourceName returns package:type/entry, so a number pointing elsewhere names another
		// resource or throws Resources.NotFoundException.
		assertEquals("ifac.td.taxi:drawable/icon", res.getResourceName(ResourceIds.IconIds.icon));
		assertNotNull(res.getDrawable(ResourceIds.IconIds.icon, null));
	}
}
