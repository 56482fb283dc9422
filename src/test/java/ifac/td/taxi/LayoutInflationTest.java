/*
 * Each LAYOUTS entry becomes one parameter row, "name: id=Type, id=Type", split at the first ": "
 * into the layout name and its list of views. The test looks up the layout and every id by
 * reflection on R.layout and R.id. A misspelt or removed name therefore fails with
 * NoSuchFieldException, while a view missing from the tree makes findViewById return null and
 * fails the assertion.
 */
package ifac.td.taxi;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates every layout the code names and checks that each id the code looks up in it is there,
 * with the type the code casts it to. A class without a package is in android.widget; an empty id
 * stands for the root view (adapters that need a TextView row).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutInflationTest {

	/**
	 * The views shared by every layout that appends BAR. The string starts with ", " so it can
	 * follow the last pair of a list directly.
	 */
	private static final String BAR = ", left_text=TextView, estadoVehiculo=TextView, right_text=TextView, estadoAlarm=TextView,"
			+ " radar_icon_gps=ImageView, radar_icon_taximetro=ImageView, radar_icon_server=ImageView";
	/**
	 * These fully qualified names contain a dot, so the test does not prefix them with
	 * android.widget.
	 */
	private static final String OKCANCEL = "ifac.td.taxi.view.custom_views.OkCancelButtonView";
	private static final String TABLE = "de.codecrafters.tableview.SortableTableView";
	/**
	 * The support-library ViewPager class, which is looked up by this exact name.
	 */
	private static final String PAGER = "android.support.v4.view.ViewPager";

	/**
	 * Within an entry, pairs must be separated by exactly ", " and the name by ": ". Any other
	 * spacing leaves blanks in an id or type, and the field or class lookup then fails.
	 */
	private static final String[] LAYOUTS = {
		"simplerow: rowTextView=TextView, CheckBox01=CheckBox",
		"splash: splashline=LinearLayout, logo=ImageView, logotaxitronic=ImageView",
		"main: gridview=GridView, layoutBottom=LinearLayout" + BAR,
		"okcancel: linearIcons=LinearLayout, textKey=TextView, textAlarm=TextView, text1okcancel=TextView, scroll2=ScrollView,"
				+ " text2okcancel=TextView, scroll3=ScrollView, text3okcancel=TextView, gridviewokcancel=GridView",
		"about: text1okcancel=TextView, scroll2=ScrollView, text2okcancel=TextView, gridviewokcancel=GridView",
		"recibos_pager: pager=" + PAGER + ", gridviewokcancel=GridView",
		"recibo: content=TextView",
		"info_despacho: datosdespacho=TextView, nombredespacho=TextView, recogidadespacho=TextView, observacionesdespacho=TextView,"
				+ " titulo1destino=TextView, destino1despacho=TextView, titulo2destino=TextView, destino2despacho=TextView,"
				+ " titulo3destino=TextView, destino3despacho=TextView, titulo4destino=TextView, destino4despacho=TextView,"
				+ " titulo5destino=TextView, destino5despacho=TextView, titulo6destino=TextView, destino6despacho=TextView,"
				+ " gridviewinfodespacho=GridView",
		"conductor: editTextNumConductor=EditText, editTextPinConductor=EditText, gridviewconductor=GridView",
		"abonado_calle: editAbonado=EditText, editUsuario=EditText, editAutorizacion=EditText, editPin=EditText, gridviewabonadocalle=GridView",
		"asknif: editTextNif=EditText, gridviewasknif=GridView",
		"cfg: mensaje=TextView, usuario=TextView, editTextTelefono=EditText, password=TextView, editTextPassword=EditText,"
				+ " progressBar1=ProgressBar, gridviewokcancel=GridView",
		"dispatch: TextView02=TextView, TextView03=TextView, TextView04=TextView, gridviewokcancel=GridView",
		"dispatch_italy: TextView02=TextView, TextView03=TextView, TextView04=TextView, gridviewokcancel=GridView",
		"firma: viewdraw=LinearLayout, gridviewfirma=GridView",
		"list_msg: listViewMsgList=ListView, gridviewmsgs=GridView",
		"pinpadcfg: editTextUsuarioLorlavan=EditText, editTextPasswordLorlavan=EditText, gridviewokcancel=GridView",
		"pinpad_change_password: editTextUsuarioLorlavan=EditText, editTextOldPasswordLorlavan=EditText,"
				+ " editTextPasswordNew1Lorlavan=EditText, editTextPasswordNew2Lorlavan=EditText, gridviewokcancel=GridView",
		"activity_pinpad_operation: messageHeaderTV=TextView, messageContentTV=TextView, gridviewokcancel=GridView",
		"subasta: listViewSubasta=ListView",
		"destinos: listViewDestinos=ListView",
		"turnos: listViewTurnos=ListView",
		"detalle_turnos: textTurnos=TextView",
		"tcc: att1Text=TextView, att1Spinner=Spinner, att2Text=TextView, att2Spinner=Spinner, att3Text=TextView, att3Spinner=Spinner,"
				+ " att4Text=TextView, att4Spinner=Spinner, tcc_grid_view=GridView" + BAR,
		"usercfg_spinner_item: =TextView",
		"usercfg_spinner_dropdown_item: =TextView",
		"bluedevices: checkBoxBT=CheckBox, checkBoxGPSexterno=CheckBox, progressBarBT=ProgressBar, list=ListView, gridviewBT=GridView",
		"list_zonas: textTitNombre=TextView, listZO=ListView, gridviewzonas=GridView, layoutBottom=LinearLayout" + BAR,
		"list_clientes: textTitNombreClientes=TextView, listZOClientes=ListView, gridviewzonas=GridView, layoutBottom=LinearLayout" + BAR,
		"list_coches: textTitNombreCoches=TextView, listZOCoches=ListView, gridviewzonas=GridView, layoutBottom=LinearLayout" + BAR,
		"detalle_zonas: textNombre=TextView, textServicios=TextView, textEnParada=TextView, textEnZona=TextView, textOcupado=TextView",
		"detalle_clientes: textOrden=TextView, textHora=TextView, textReq1=TextView, textReq2=TextView, textReq3=TextView",
		"detalle_coches: textOrden=TextView, textCochesParada=TextView, textCochesZona=TextView, textCochesOcupado=TextView",
		"activity_generate_invoice_first_step: edt_nif=EditText, progress_bar_layout=RelativeLayout, buttons_grid_view=" + OKCANCEL,
		"activity_generate_invoice_second_step: ll_form_container=LinearLayout, progress_bar_layout=RelativeLayout,"
				+ " buttons_grid_view=" + OKCANCEL,
		"activity_change_shifts_password: edt_new_password=EditText, edt_new_password_confirm=EditText, buttons_grid_view=" + OKCANCEL,
		"activity_validate_shifts_password: edt_password=EditText, buttons_grid_view=" + OKCANCEL,
		"list_shifts: edit_toolbar=android.support.v7.widget.Toolbar, tableView=" + TABLE,
		"list_trips: tableView=" + TABLE + ", buttonGridTrips=GridView",
		"skyglass_conf: ultravioleta=ImageView, cortesia=ImageView, beeper=SeekBar, display=SeekBar",
		"statistics_container: tablayout=android.support.design.widget.TabLayout, viewpager=" + PAGER,
		"statistics: linechart=com.db.chart.view.LineChartView, barchart=com.db.chart.view.StackBarChartView",
		"linechart_three_tooltip: value=TextView, cross=TextView",
	};

	/**
	 * name = "{0}" labels each run with the first element of its row, the layout name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> layouts() {
		List<Object[]> rows = new ArrayList<>();
		for (String spec : LAYOUTS) {
			// A limit of 2 keeps everything after the first ": " together as the view list, which
			// gives the two elements the constructor takes.
			rows.add(spec.split(": ", 2));
		}
		return rows;
	}

	private final String layout;
	private final String views;

	public LayoutInflationTest(String layout, String views) {
		this.layout = layout;
		this.views = views;
	}

	@Test
	public void holdsTheViewsTheCodeLooksUp() throws Exception {
		// AppCompat and design views inflate only under an AppCompat theme
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
				android.support.v7.appcompat.R.style.Theme_AppCompat);
		// The layout id is the static int field of R.layout with that name. Passing a FrameLayout
		// parent with attachToRoot false gives the root layout params resolved against that
		// parent, without adding the root to it.
		View root = LayoutInflater.from(context).inflate(R.layout.class.getField(layout).getInt(null),
				new FrameLayout(context), false);
		// The split needs the exact ", " separator. For "=TextView", the indexOf('=') below is 0,
		// which yields the empty id that stands for the root.
		for (String pair : views.split(", ")) {
			String id = pair.substring(0, pair.indexOf('='));
			String type = pair.substring(pair.indexOf('=') + 1);
			// findViewById searches the root and its descendants. It returns null for an id that
			// is not in this layout, and isInstance(null) is false.
			View view = id.isEmpty() ? root : root.findViewById(R.id.class.getField(id).getInt(null));
			// A name without a dot, such as TextView, becomes android.widget.TextView. isInstance
			// also accepts subclasses, so an EditText would pass where TextView is listed.
			Class<?> expected = Class.forName(type.contains(".") ? type : "android.widget." + type);
			// The message shows the view's toString, or null when the id was not found.
			assertTrue(layout + ": " + id + " is " + view, expected.isInstance(view));
		}
	}
}
