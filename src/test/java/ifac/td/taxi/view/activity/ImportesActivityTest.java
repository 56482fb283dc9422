/*
 * Opens the amounts screen with the extras the main screen sends for a 12,50 trip with 2,00
 * supplements. It then types two extra amounts and pays by card. The checks show that amounts
 * typed with a comma or a dot both reach the result in cents, next to the unchanged trip and
 * supplement amounts and the chosen payment.
 */
package ifac.td.taxi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import ifac.td.taxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImportesActivityTest {

    @Test
    public void cardChoiceReturnsTheEditedAmountsAndTheirTotal() {
        // the intent TDActivity.startImportesActivity builds for a 12,50 trip with 2,00 supplements
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportesActivity.class)
                .putExtra("CARRERA", 1250).putExtra("EXTRAS", 200).putExtra("PEAJES", 0).putExtra("VARIOS", 0)
                .putExtra("ABONADO", 0).putExtra("CONTADO", 1).putExtra("MODIFICAR", 1).putExtra("BLIND_LOCUTION", 0)
                .putExtra("RETORNO_DESPACHADO", 0).putExtra("PERMITE_TARJETA", 1)
                .putExtra("PERMITE_PROPINAS", true).putExtra("PERMITE_PEAJES", true)
                .putExtra("MAX_PROPINAS", 500).putExtra("MAX_PEAJES", 0).putExtra("MAX_TRIP", 0)
                .putExtra("ENTERED_FROM_SKYGLASS", false);
        // setup() runs the screen through create, start and resume, so its edit fields and buttons
        // exist before the test types into them.
        ImportesActivity activity = Robolectric.buildActivity(ImportesActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.importes_varios)).setText("1,00");
        ((EditText) activity.findViewById(R.id.importes_peajes)).setText("3.40");
        activity.findViewById(R.id.importes_tarjeta).performClick();

        // The shadow keeps the code and intent the screen passed to setResult, so they can be read
        // after the card button finishes it.
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(1, result.getIntExtra("TARJETA_SELECTED", -1));
        assertEquals(0, result.getIntExtra("RETORNO", -1));
        assertEquals(1250, result.getIntExtra("CARRERA", -1));
        assertEquals(200, result.getIntExtra("EXTRAS", -1));
        assertEquals(100, result.getIntExtra("VARIOS", -1));
        assertEquals(340, result.getIntExtra("PEAJES", -1));
        // The total adds the four amounts in cents: 1250 + 200 + 100 + 340 = 1890.
        assertEquals(1890, result.getIntExtra("TOTAL", -1));
    }
}
