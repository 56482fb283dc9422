package ifac.td.taxi;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

	@Test
	public void rowLayoutHoldsTheViewsItsAdaptersLookUp() {
		View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.simplerow, null);
		assertTrue(row.findViewById(R.id.rowTextView) instanceof TextView);
		assertTrue(row.findViewById(R.id.CheckBox01) instanceof CheckBox);
	}
}
