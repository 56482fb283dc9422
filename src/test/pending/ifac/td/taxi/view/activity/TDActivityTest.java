package ifac.td.taxi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import java.util.concurrent.TimeUnit;

import ifac.td.taxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TDActivityTest {

	/**
	 * The launcher intent opens TDActivity on the splash; 2 s later the state-1 grid stands, and
	 * its exit button (cell 3) reaches the exit branch, which asks for confirmation (screen 1).
	 */
	@Test
	public void launcherShowsSplashThenGridWhoseExitButtonAsksToConfirm() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
		assertEquals(TDActivity.class.getName(), info.activityInfo.name);
		launcher.setClassName(context, info.activityInfo.name);

		ActivityController<TDActivity> controller = Robolectric.buildActivity(TDActivity.class, launcher).setup();
		TDActivity activity = controller.get();
		assertNotNull(activity.findViewById(R.id.splashline));
		assertNull(activity.findViewById(R.id.gridview));

		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		assertNotNull(grid);
		assertEquals(R.drawable.off, grid.getAdapter().getItemId(3));

		grid.getAdapter().getView(3, null, grid).performClick();
		assertEquals(1, TDActivity.screenState);
	}
}
