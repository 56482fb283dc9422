/*
 * Shows a taxi's zone information screen, which moves between four list views (macrozones, the
 * zones of one macrozone, vehicles and clients) above a grid of action buttons. Zone data comes
 * from LocationTracker's zone table, and the current view, the user's selection and the detected
 * zone are kept in static fields, so a new instance reopens where the last one was. A 500 ms timer
 * started in onStart runs checkStatus on the UI thread; it refills lists when flagged or when
 * BravoService's state changes, shows stop and message dialogs, and repeats queries periodically.
 * A second timer closes the screen with a CERRADO result after TDActivity.counterS idle seconds,
 * and every tap, scroll or back press restarts it. Each fill method ends by calling setupGrid,
 * which decides which button sits in which grid slot.
 */
package ifac.td.taxi.view.infozones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;
import com.td.taxi.Macrozona;
import com.td.taxi.Zona;

import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.prefs.PrefsHelper;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;
import ifac.td.taxi.view.adapter.ZonasAdapter;
import ifac.td.taxi.view.activity.TDActivity;

import java.util.Timer;
import java.util.TimerTask;

public class InfozonasActivity extends Activity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	// Tag de log
	private static String LOG_TAG = "InfozonasActivity";
	//////////////////////
	// Adapter de clientes
	private ZonasAdapter mZ_Adapter_clientes = null;
	// Adapter de coches
	private ZonasAdapter mZ_Adapter_coches = null;
	//////////////////////
	// Array de macrozonas o de zonas de la macrozona seleccionada
	private ZonasAdapter mZ_Adapter_zonas = null;

	////////////////////////////////////////
	// Vistas del ListView
	public static final int VISTA_MACROZONAS = 0;
	/**
	 * These values are stored in vista and passed to ZonasAdapter.setMode. A vista of -1 means no
	 * view has been chosen yet, and it makes load_layout_zonas start from the macrozone list.
	 */
	public static final int VISTA_ZONAS = 1;
	public static final int VISTA_COCHES = 2;
	public static final int VISTA_CLIENTES = 3;

	///////////////////////////
	public static boolean autoSelect = true;
	// ListView de clientes
	private ListView lw_clientes = null;
	// ListView coches
	private ListView lw_coches = null;
	// ListView de zonas
	private ListView lwz_zonas = null;
	////////////////////////

	// Anterior valor leido de zona
	private static int saved_macrozona = -1;
	/**
	 * saved_macrozona and saved_zona hold the indexes of the zone the vehicle is currently
	 * detected in, as computed by refreshZonaParams and hasSelectionChanged; -1 means not found.
	 */
	private static int saved_zona = -1;
	// Selecionat per l'usuari
	private static int selected_macrozona = 0;
	/**
	 * A selected_zona of -1 means no zone row is highlighted. Being static, the selection outlives
	 * the activity and is reset only by the close button, by back from the macrozone list, or by
	 * onCreate when vista is -1.
	 */
	private static int selected_zona = -1;
	// Vista activa actualment
	public static int vista = -1;
	/////////////////////////
	// Cont
	private static int cont = 0;

	/**
	 * Set by openClientes and openCoches when a request is sent from a button press. Cleared by
	 * checkStatus once TDActivity.clientPhone or auxMessage becomes non-empty, or by back.
	 */
	private static boolean waitForClientes = false;
	private static boolean waitForCoches = false;

	/**
	 * Seconds since the last periodic query, advanced by checkStatus on every second tick. When it
	 * passes TDActivity.secsUb, or requestedActualizacion is set, the query is repeated and both
	 * are reset.
	 */
	private static int seconds_cont = 0;
	private static boolean requestedActualizacion = false;
	private static boolean requestedFill = false;

	/**
	 * Preference read by load_layout_zonas. When false, the screen opens straight on the detected
	 * zone; when true, it stays on the macrozone list with the detected entry selected.
	 */
	private static final String MACROZONE_QUERY_KEY = "MACROZONE_QUERY_KEY";

	/**
	 * Zone and macrozone names longer than this are cut to their first 18 characters before they
	 * are added to the list.
	 */
	private static final int MAX_ZONA_NAME_LEN = 18;
	/**
	 * True between onStart or onResume and onPause, onStop or onDestroy; exposed through
	 * isEnPrimerPlano.
	 */
	private static boolean enPrimerPlano = false;
	/**
	 * Forces the periodic query on the next checkStatus tick instead of waiting for secsUb seconds
	 * to pass.
	 */
	public static void setRequestedActualizacion(boolean reqD) {
		requestedActualizacion = reqD;
	}
	/**
	 * Asks checkStatus to rebuild the list of the current view on its next tick; the flag is
	 * cleared after that refill.
	 */
	public static void setRequestedFill(boolean reqD) {
		requestedFill = reqD;
	}
	/**
	 * Makes the next onCreate wipe the selection and the detected zone. It also lets checkStatus
	 * move the selection to the detected zone again after a refill.
	 */
	public static void resetVista() {
		vista = -1;
		autoSelect = true;
	}
	/**
	 * Logs only when the value changes, so the repeated calls from onStart, onResume, onPause,
	 * onStop and onDestroy add one line per real change.
	 */
	public static void setPrimerPlano(boolean pP) {
		if (pP != enPrimerPlano) {
			DebugLog.info(LOG_TAG, "EnPrimerPlano" + "=" + (pP ? "true" : "false"));
			enPrimerPlano = pP;
		}
	}
	public static boolean isEnPrimerPlano() {
		return enPrimerPlano;
	}

	/////////////
	private GridView gvZonas = null;
	private SwitchableButtonAdapter gvZonas_Adapter = null;

	// Indexos dels botons
	private static int index_bUb = 0;
	/**
	 * Grid slot of each button as chosen by setupGrid; -1 means the button is not shown. onClick
	 * compares the clicked view's id with these values, so they must match the slots the adapter
	 * fills.
	 */
	private static int index_bPendiente = -1;
	private static int index_bServicios = 1;
	private static int index_bVehiculos = 2;
	private static int index_bBack = 4;
	private static int index_bClose = 5;
	// Ubicacio / Desubicacio en vigor (0-ver servicios, 1-ubicar, 2-desubicar)
	private static int accion_ub = 0;
	// Bravo State
	private int last_bravo_status = 4;
	// Posiciona la lista en la selección en el siguiente relleno
	private boolean requestFillCancelar = true;
	// Si Ok al destino
	private static boolean gjustificado = true;

	/**
	 * Macrozone value and time of the last query BravoService accepted. askConsultaUbToBravo uses
	 * them to drop repeats of the same macrozone within 10 seconds.
	 */
	private static int last_macrozone_unbooked = 0;
	private static long last_macrozone_unbooked_time = 0L;

	/**
	 * The stop-detected dialog. isAlertDialogShown tracks whether it is open, so checkStatus can
	 * close it when the reported stop changes and can avoid opening a second one.
	 */
	private AlertDialog alertDialog = null;
	private static boolean isAlertDialogShown = false;

	/**
	 * Inactivity timer; closecounter holds the seconds left and is reloaded from
	 * TDActivity.counterS on every tap, scroll or back press.
	 */
	private Timer closetimer = new Timer();
	private static int closecounter;
	/**
	 * Bound to the thread that constructs the activity, so the Runnables posted from the Timer
	 * threads run there and can update views.
	 */
	Handler gui_Thread = new Handler();

	private final int maxGridItems;
	private final int defaultCloseIndex;

	public InfozonasActivity() {
		maxGridItems = 6;
		defaultCloseIndex = 5;
	}

	/**
	 * Maps a positive number to the digit one below it ('0' plus num minus one), so 3 gives '2'.
	 * Zero and negative numbers give '0'.
	 */
	static char num2char(int num) {
		char carac = '0';
		if (num > 0)
			carac = (char) ('0' + num - 1);
		return carac;
	}

	///////////////////////////////////////////////////////////////
	public class EmptyItemSelectedListener
			implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	// Devuelve el campo nfield de data_iter separado por delim
	private String getField(String data_iter, int nfield, char delim) {
		// cont counts the delimiters seen, and the string's last character counts as a delimiter
		// whatever it is. When the count reaches nfield, the field starts after that delimiter;
		// each later character moves nfield_end on, and the next delimiter closes the field. The
		// substring drops the closing character. For "ab\tcd\t" and field 1, the tab at 2 sets
		// start 3, the tab at 5 sets end 6, and the result is "cd". An empty or missing field
		// returns "".
		int cont = 0;
		int nfield_init = 0;
		int nfield_end = 0;
		int len = data_iter.length();
		for (int cont2 = 0; (cont2 < len) && (cont <= nfield); cont2++) {
			boolean cond_cont = (data_iter.charAt(cont2) != delim);
			if (cont2 == len - 1)
				cond_cont = false;
			if (!cond_cont) {
				cont++;
				if (cont == nfield) {
					nfield_end = cont2 + 1;
					nfield_init = nfield_end;
				} else if (cont == nfield + 1) {
					nfield_end = cont2 + 1;
				}
			} else if (nfield_init > 0)
				nfield_end = cont2 + 1;
		}
		String formatted_field = "";
		if ((nfield_end >= nfield_init + 2) && (nfield_end <= len))
			formatted_field = data_iter.substring(nfield_init,
					(nfield_end - 1));
		return formatted_field;
	}
	//////////////////
	private void load_layout_zonas(int valuemz, int valuez) {
		// Rebuilds the zone layout, fills the list for the current vista, refreshes the detected
		// zone, and may then jump to a zone list before the grid is set up.
		DebugLog.info(LOG_TAG, "load_layout_zonas()" + " vista=" + vista);

		// setContentView replaces every view, so the list, its adapter and its listeners are
		// created again on each call.
		applyLayout(R.layout.list_zonas);
		// se pone la fuente a la vista
		applyTypefaces();
		lwz_zonas = (ListView) findViewById(R.id.listZO);
		if (lwz_zonas != null) {
			lwz_zonas.setOnItemClickListener(this);
			mZ_Adapter_zonas = new ZonasAdapter(this);
			if (mZ_Adapter_zonas != null) {
				DebugLog.info(LOG_TAG, "lwz_zonas.setAdapter(mZ_Adapter_zonas) 1");
				lwz_zonas.setAdapter(mZ_Adapter_zonas);
			}
			// Scrolling the list restarts the inactivity countdown, as taps do.
			lwz_zonas.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					closecounter = TDActivity.counterS;
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}
		boolean checkSelection;
		// A vista of -1 (first open) and VISTA_ZONAS both go on to the selection check below;
		// staying on the macrozone list skips it. Any other value is logged and is also checked.
		if (vista == -1) {
			vista = VISTA_MACROZONAS;
			fillMacrozonas(true);
			checkSelection = true;
		} else if (vista == VISTA_MACROZONAS) {
			fillMacrozonas(true);
			checkSelection = false;
		} else if (vista == VISTA_ZONAS) {
			fillZonas(selected_macrozona, false);
			checkSelection = true;
		} else {
			DebugLog.error(LOG_TAG, "Error vista no prevista");
			checkSelection = true;
		}
		// Updates saved_macrozona and saved_zona to the zone detected now, before they are
		// compared with the selection below.
		refreshZonaParams();
		if (checkSelection) {
			// A caller's selection that differs from the detected zone wins. For example, going
			// back from the clients list with macrozone 2 and zone 5, while the vehicle is
			// detected in 2/3, reopens zone list 2 with zone 5 selected. From onCreate valuemz is
			// -1, so the preference decides: false jumps to the detected zone when one is known,
			// and true shows macrozones with the detected one selected. Each jump also queries
			// BravoService for the macrozone.
			if ((valuemz != -1)
					&& ((selected_macrozona != saved_macrozona)
							|| (selected_zona != saved_zona))) {
				selected_macrozona = valuemz;
				selected_zona = valuez;
				vista = VISTA_ZONAS;
				fillZonas(selected_macrozona, true);
				askConsultaUbToBravo();
			} else if (!PrefsHelper.readBooleanSafe(getApplicationContext(),
					MACROZONE_QUERY_KEY)) {
				if ((saved_macrozona != -1) && (saved_zona != -1)) {
					selected_macrozona = saved_macrozona;
					selected_zona = saved_zona;
					vista = VISTA_ZONAS;
					fillZonas(selected_macrozona, true);
					askConsultaUbToBravo();
				}
			} else {
				selected_macrozona = saved_macrozona;
				selected_zona = saved_zona;
				vista = VISTA_MACROZONAS;
				fillMacrozonas(true);
				askConsultaUbToBravo();
			}
		}
		// Comprueba que se debe dibujar el GRID
		setupGrid(vista);
	}

	/*************/

	private void showConfirmDialog(String message, String title) {
		// Used when leaving the destination zone. Accept applies confirmDestino with the current
		// gjustificado (false when onClick opens it) and closes with finish(), so without the
		// CERRADO extra. Cancel does nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title + " ?");
		builder.setMessage(message);
		// Set up the buttons
		builder.setPositiveButton(getString(R.string.strAceptar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmDestino(gjustificado);
						finish();
						return;
					}
				});
		// Set up the buttons
		builder.setNegativeButton(getString(R.string.strCancelar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		builder.show();
	}

	// Retorna el enter màxim
	private int max(int val1, int val2) {
		int max_value = val1;
		if (val1 < val2)
			max_value = val2;
		return max_value;
	}
	/**
	 * Shows a single-button message. If the duplicate-user dialog flag is set, pressing the button
	 * also disables printing and clears the HQ flag that checkStatus raised before showing that
	 * dialog.
	 */
	private void showInfoDialog(String message, String title, boolean cancelable) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		// Set up alertDialog box
		builder.setNeutralButton(getString(R.string.strAceptar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (TDActivity.isDuplicateDialogShown()) {
							TDActivity.setPrintEnabled(false);
							TDActivity.setHqFlag(false);
						}
						return;
					}

				});
		builder.show();
	}

	// *************************************************
	// fillZonas(int cmzonaG, boolean cambioConfirmado)
	// Dibuja las zonas de la macrozona seleccionada
	// cmzonaG => macrozona seleccionada , no la detectada
	// **************************************
	void fillZonas(int cmzonaG, boolean cambioConfirmado) {
		// Lists the zones of macrozone cmzonaG with their four values, puts the macrozone's name
		// in the header, restores the scroll position and then shows or hides the grid.
		TextView tCabeceraZona = (TextView) findViewById(R.id.textTitNombre);
		selected_macrozona = cmzonaG;

		// Without both the adapter and the list view, the list is left as it is and only the grid
		// is updated.
		if ((mZ_Adapter_zonas != null) && (lwz_zonas != null)) {
			mZ_Adapter_zonas.clear();
			mZ_Adapter_zonas.setMode(VISTA_ZONAS);
			if (LocationTracker.getZoneTable() != null) {
				// leemos una macrozona
				Macrozona macro_mzv = LocationTracker.getZoneTable().getZone(selected_macrozona);
				// datos de la macrozona
				if (macro_mzv != null) {
					// nombre de la macrozona
					if (tCabeceraZona != null) {
						tCabeceraZona.setText(macro_mzv.getName());
					}
					int num_zonas_macro = macro_mzv.zonas.size();
					for (int j = 0; j < num_zonas_macro; j++) {

						// Each row carries the name, four values, a flag for the user's selection
						// and a flag for the detected zone. The detected flag is set only inside
						// the macrozone the vehicle is in. The final "0" marks a zone row, where
						// fillMacrozonas passes "1".
						Zona zona_vista = macro_mzv.zonas.get(j); // Lee el iésimo
																					// objeto Zona
						String zona_mb_nom = zona_vista.getName();
						if (zona_mb_nom.length() > MAX_ZONA_NAME_LEN)
							zona_mb_nom = zona_mb_nom.substring(0, MAX_ZONA_NAME_LEN);
						////////////////////////////////
						// Values zona
						mZ_Adapter_zonas.addRow(
													zona_mb_nom,
													Integer.toString(zona_vista.getValueD()),
													Integer.toString(zona_vista.getValueA()),
													Integer.toString(zona_vista.getValueB()),
													Integer.toString(zona_vista.getValueC()),
													(((j == selected_zona)) ? "1" : "0"),
													((selected_macrozona == saved_macrozona) && (j == saved_zona)) ? "1" : "0",
													"0");
					}
				}
			}
			// setAdapter returns the list to its top, so the first visible row is read first and
			// restored when no zone is selected. A pending request or a confirmed change scrolls
			// the selected zone to the top and clears requestFillCancelar. Otherwise, the selected
			// zone is still brought to the top on every refill.
			int firstPosition = lwz_zonas.getFirstVisiblePosition();
			DebugLog.info(LOG_TAG, "lwz_zonas.setAdapter(mZ_Adapter_zonas) 3");
			lwz_zonas.setAdapter(mZ_Adapter_zonas);
			if ((requestFillCancelar||cambioConfirmado) && selected_zona>=0) {
				lwz_zonas.setSelectionFromTop(selected_zona, 0);
				requestFillCancelar = false;
			}
			else if(selected_zona>=0){
				lwz_zonas.setSelectionFromTop(selected_zona, 0);
			}
			else
				lwz_zonas.setSelectionFromTop(firstPosition,0);
		}
		// The grid is made visible only when setupGrid reports that it has buttons for the current
		// view.
		int gVisibility;
		gVisibility = View.GONE;
		GridView gv_real = (GridView) findViewById(R.id.gridviewzonas);
		// Dibuixam el GridView
		if (gv_real != null) {
			if (setupGrid(vista))
				gVisibility = View.VISIBLE;
			gv_real.setVisibility(gVisibility); // Dibuixa el GridView
		}
	}


	/**
	 * Returns true only when the stop dialog was marked open and exists. The flag is cleared in
	 * both cases, and a failing dismiss is logged but still counts as closed.
	 */
	public boolean closeAlertDialegDismisseable() {
		boolean rsp = false;
		if (isAlertDialogShown) {
			isAlertDialogShown = false;
			if (alertDialog != null) {
				try {
					alertDialog.dismiss();
				} catch (Exception e) {
					DebugLog.error(LOG_TAG, "closeAlertDialegDismisseable()" +" "+e.getMessage());
				}
				rsp = true;
			}
		}
		return rsp;
	}

	/**
	 * Stop-detected prompt. Both buttons clear TDActivity's detected stop so checkStatus will not
	 * raise it again; only accept confirms the stop with BravoService. The flag is set before
	 * show, so the next tick treats the dialog as open.
	 */
	public void showAlertDialog(String message, String title, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		// Set up the buttons
		builder.setPositiveButton(getString(R.string.strAceptar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isAlertDialogShown = false;
						TDActivity.setStopDetected("");
						BravoService.confirmParada(true);
						return;
					}
				});
		// Set up the buttons
		builder.setNegativeButton(getString(R.string.strCancelar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isAlertDialogShown = false;
						TDActivity.setStopDetected("");
						return;
					}
				});

		alertDialog = builder.create();
		isAlertDialogShown = true;
		alertDialog.show();
	}

	// *************************************************
	// fillMacrozonas(boolean cambioConfirmado)
	// Dibuja la lista de macrozonas
	// **************************************
	void fillMacrozonas(boolean cambioConfirmado) {

		// The header is cleared because no single macrozone is being shown; rows come from every
		// macrozone in the zone table, and null entries are skipped.
		TextView tCabeceraZona = (TextView) findViewById(R.id.textTitNombre);
		if (tCabeceraZona != null) {
			tCabeceraZona.setText("");
		}
		if ((mZ_Adapter_zonas != null) && (lwz_zonas != null)) {
			mZ_Adapter_zonas.clear();
			mZ_Adapter_zonas.setMode(VISTA_MACROZONAS);
			if (LocationTracker.getZoneTable() != null) {
				int nmacros = LocationTracker.getZoneTable().getZoneCount();
				for (int i = 0; i < nmacros; i++) {
					Macrozona macro_mzv = LocationTracker.getZoneTable().getZone(i);
					if (macro_mzv != null) {
						String zona_mb_nom = macro_mzv.getName();

						if (zona_mb_nom.length() > MAX_ZONA_NAME_LEN)
							zona_mb_nom = zona_mb_nom.substring(0, MAX_ZONA_NAME_LEN);

						// The selected flag is set when the index equals selected_macrozona, and
						// the detected flag when it equals saved_macrozona. The final "1" marks a
						// macrozone row for the adapter.
						mZ_Adapter_zonas.addRow(
													zona_mb_nom,
													Integer.toString(macro_mzv.getValueD()),
													Integer.toString(macro_mzv.getValueA()),
													Integer.toString(macro_mzv.getValueB()),
													Integer.toString(macro_mzv.getValueC()),
													(((i == selected_macrozona)) ? "1" : "0"),
													(((i == saved_macrozona)) ? "1" : "0"), "1");
					}
				}
				// Same scroll handling as fillZonas, except that with no macrozone selected (-1)
				// the previous first visible row is restored.
				int firstPosition = lwz_zonas.getFirstVisiblePosition();
				DebugLog.info(LOG_TAG, "lwz_zonas.setAdapter(mZ_Adapter_zonas) 2");
				lwz_zonas.setAdapter(mZ_Adapter_zonas);
				if ((requestFillCancelar||cambioConfirmado) && selected_macrozona>=0) {
					lwz_zonas.setSelectionFromTop(selected_macrozona, 0);
					requestFillCancelar = false;
				}
				else
					lwz_zonas.setSelectionFromTop(firstPosition,0);
			}
		}
		int gVisibility = View.GONE;
		GridView gv_real = (GridView) findViewById(R.id.gridviewzonas);
		if (gv_real != null) {
			if (setupGrid(vista))
				gVisibility = View.VISIBLE;
			gv_real.setVisibility(gVisibility);
		}
	}

	/**
	 * Builds the vehicle rows from LocationTracker's fixed-width strings and puts lastZoneName in
	 * the header.
	 */
	void fillCoches() {
		TextView tCabeceraZona = (TextView) findViewById(R.id.textTitNombreCoches);
		if ((mZ_Adapter_coches != null) && (lw_coches != null)) {
			mZ_Adapter_coches.clear();
			mZ_Adapter_coches.setMode(VISTA_COCHES);
			if (LocationTracker.getZoneTable() != null) {
				// These strings are read as columns: six characters per row in libres, marcas and
				// colores, and five per row in huecos.
				String libres = LocationTracker.stopNames;
				String huecos = LocationTracker.stopCodes;
				String paradas = LocationTracker.zoneCodes;
				String marcas = LocationTracker.zoneNames;
				String colores = LocationTracker.occupiedNames;
				int max_szLibres = libres.length();
				int max_szHuecos = huecos.length();
				int max_szParadas = paradas.length();
				int max_szMarcas = marcas.length();
				int max_szColores = colores.length();
				int maxsz = max(max(max_szLibres, max_szMarcas), max_szColores);
				if (tCabeceraZona != null) {
					tCabeceraZona.setText(LocationTracker.lastZoneName);
				}
				// The row count comes from the longest six-wide column, and any remainder is
				// dropped. For example, libres of 13 characters, marcas of 6 and colores of 12
				// give maxsz 13 and nlin 2. A column too short for a row shows six spaces, and the
				// huecos part is added after a "-" only when libres has that row.
				int nlin = maxsz / 6;
				for (int cont = 0; cont < nlin; cont++) {
					String auxmarcas = "      ";
					if (max_szMarcas >= (6 * (cont + 1))) {
						auxmarcas = marcas.substring(6 * cont,
								6 * cont + 6);

					}
					String auxlibres = "      ";
					if (max_szLibres >= 6 * (cont + 1)) {
						auxlibres = libres.substring(6 * cont,
								(6 * cont + 6));
						if (max_szHuecos >= 5 * (cont + 1)) {
							auxlibres += "-";
							auxlibres += huecos.substring(5 * cont,
									(5 * cont + 5));
						}
					}
					String auxcolor = "      ";
					if (max_szColores >= 6 * (cont + 1)) {
						auxcolor = colores.substring(6 * cont,
								6 * cont + 6);
					}

					mZ_Adapter_coches.addRow(
								" ",
								" ",
								auxlibres,
								auxmarcas,
								auxcolor,
								"0",
								"0", "0");
				}
			}
			if (lw_coches != null) {
				lw_coches.setAdapter(mZ_Adapter_coches);
			}
		}
		int gVisibility = View.GONE;
		GridView gv_real = (GridView) findViewById(R.id.gridviewzonas);
		// Dibuixam el GridView
		if (gv_real != null) {
			if (setupGrid(vista))
				gVisibility = View.VISIBLE;
			gv_real.setVisibility(gVisibility); // Dibuixa el GridView
		}

	}

	/**
	 * Sets the content view first, so every later findViewById sees the new layout. The screen is
	 * kept on when TDActivity.getPendingCount() is 0 or 1, keep-on is turned off when it is 2, and
	 * any other count leaves the window flag unchanged.
	 */
	void applyLayout(int mylayout) {

		setContentView(mylayout); // ** Aplica nuevo Layout
		// Gestiona el apagado de la pantalla
		if (TDActivity.getPendingCount() != 0 && TDActivity.getPendingCount() != 1) {
			if (TDActivity.getPendingCount() == 2)
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//pantalla siempre encendida

	}

	/**
	 * Lines of textMessage are split on '\n', then on tabs into four fields. Reading stops at the
	 * first empty line, so a blank line ends the list, and a line whose first field is empty is
	 * skipped. Because getField eats the last character as a terminator, the data must end with
	 * '\n' and each line's fourth field with '\t' to be read whole.
	 */
	void fillClientes() {
		TextView tCabeceraCliente = (TextView) findViewById(R.id.textTitNombreClientes);
		if ((mZ_Adapter_clientes != null) && (lw_clientes != null)) {
			mZ_Adapter_clientes.clear();
			mZ_Adapter_clientes.setMode(VISTA_CLIENTES);
			if (LocationTracker.getZoneTable() != null) {
				String datalist = LocationTracker.textMessage;
				if (tCabeceraCliente != null)
					tCabeceraCliente.setText(LocationTracker.lastCode);
				int i = 0;
				String dataline = " ";
				while (dataline.length() > 0) {
					dataline = getField(datalist, i, '\n');
					if (dataline.length() > 0) {
						String valor_temps = getField(dataline, 0, '\t');
						if (valor_temps.length() > 0) {
							String orig_cli = getField(dataline, 1, '\t');
							String dest_cli = getField(dataline, 2, '\t');
							String importe = getField(dataline, 3, '\t');
							// When a line has no origin field, the origin, destination and amount
							// columns all show "-", even if later fields are present.
							mZ_Adapter_clientes.addRow(
									" ",
									valor_temps,
									(orig_cli.length() > 0) ? orig_cli : "-",
								    (orig_cli.length() > 0) ? dest_cli : "-",
									(orig_cli.length() > 0) ? importe : "-",
											"0", "0", "0");
						}
					}
					i++;
				}
			}
			lw_clientes.setAdapter(mZ_Adapter_clientes);
		}
		int gVisibility = View.GONE;
		GridView gv_real = (GridView) findViewById(R.id.gridviewzonas);
		// Dibuixam el GridView
		if (gv_real != null) {
			if (setupGrid(vista))
				gVisibility = View.VISIBLE;
			gv_real.setVisibility(gVisibility); // Dibuixa el GridView
		}
	}

	/**
	 * Rebuilds the button grid for a view. It makes a new SwitchableButtonAdapter, sets each
	 * index_b* field to a slot or to -1, blanks six slots and places the visible buttons. It also
	 * stores BravoService's current state in last_bravo_status, which checkStatus compares to know
	 * when to rebuild. It returns false only for the macrozone list without autoPrint, in portrait
	 * and with no alert active.
	 */
	private boolean setupGrid(int vista) {
		int itemCount = 3;
		boolean setGrid = false;
		last_bravo_status = BravoService.estadoActual();
		gvZonas = new GridView(getAppContext());
		if (gvZonas != null) {
			// The grid that is configured and filled is the one in the current layout.
			gvZonas = (GridView) findViewById(R.id.gridviewzonas);
			gvZonas_Adapter = new SwitchableButtonAdapter(getAppContext(), this);
			if (gvZonas_Adapter != null) {
				gvZonas_Adapter.useButtons = true;
				final int orientation = getOrientation();

				//Botones para la opción de servicios_pendientes
				index_bPendiente = -1;
				if (vista != VISTA_CLIENTES && vista != VISTA_COCHES) {
					//Botones de la vista de macrozonas
					if (vista == VISTA_MACROZONAS) {
						// Macrozone slots depend on autoPrint, orientation and whether an alert is
						// active. For example, autoPrint in landscape gives six slots in two
						// columns, close at 5 and pending services at 4 with an alert. Services,
						// vehicles and back are never shown here, and the location slot appears
						// only when the printer shows pending services.
						index_bServicios = -1;
						index_bVehiculos = -1;
						index_bBack = -1;
						int numColumns;
						if (TDActivity.autoPrint) {
							if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
								itemCount = 6;
								index_bUb = TDActivity.printer.getShowPendingServices() ? 0 : -1;
								index_bClose = 5;
								if (TDActivity.isAlertActive()) {
									index_bPendiente = 4;
									numColumns = 2;
									setGrid = true;
								} else {
									index_bPendiente = -1;
									numColumns = 2;
									setGrid = true;
								}
							} else {
								index_bUb = TDActivity.printer.getShowPendingServices() ? 0 : -1;
								if (TDActivity.isAlertActive()) {
									index_bPendiente = 1;
									index_bClose = 2;
									numColumns = 3;
									setGrid = true;
								} else {
									index_bPendiente = -1;
									index_bClose = 1;
									numColumns = 2;
									itemCount = 2;
									setGrid = true;
								}
							}
						} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
							index_bUb = TDActivity.printer.getShowPendingServices() ? 0 : -1;
							if (TDActivity.isAlertActive()) {
								index_bPendiente = 1;
								index_bClose = 2;
								numColumns = 1;
								setGrid = true;
							} else {
								index_bPendiente = -1;
								index_bClose = 1;
								numColumns = 1;
								itemCount = 2;
								setGrid = true;
							}
						} else if (TDActivity.isAlertActive()) {
							index_bUb = TDActivity.printer.getShowPendingServices() ? 0 : -1;
							index_bPendiente = 1;
							index_bClose = 2;
							numColumns = 3;
							setGrid = true;
						} else {
							index_bUb = -1;
							index_bPendiente = -1;
							index_bClose = -1;
							numColumns = 2;
							itemCount = 2;
							setGrid = false;
						}
						gvZonas_Adapter.setItemCount(itemCount);
						gvZonas.setNumColumns(numColumns);
					}
					//Botones de la vista de zonas
					else {
						// itemCount is still 3 in this branch, so vehicles lands in slot 3 where
						// it uses itemCount. For example, portrait with an alert gives location 0,
						// pending 1, services 2 and vehicles 3. Services and vehicles are hidden
						// when dispatch or tickets are not allowed. Back and close appear only
						// with autoPrint, in landscape or with Skyglass allowed.
						index_bPendiente = -1;
						if (TDActivity.autoPrint) {
							if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
								if (TDActivity.isSkyglassAllowed()) {
									gvZonas_Adapter.setItemCount(6);
									gvZonas.setNumColumns(3);
									if (TDActivity.isAlertActive()) {
										index_bUb = 0;
										index_bPendiente = 1;
										index_bServicios = TDActivity.getDispatchAllowed() ? 2 : -1;
										index_bVehiculos = TDActivity.getTicketsAllowed() ? itemCount : -1;
										index_bBack = 4;
										index_bClose = 5;
										setGrid = true;
									} else {
										index_bUb = 0;
										index_bServicios = TDActivity.getDispatchAllowed() ? 1 : -1;
										index_bVehiculos = TDActivity.getTicketsAllowed() ? 2 : -1;
										index_bBack = 4;
										index_bClose = 5;
										index_bPendiente = -1;
										setGrid = true;
									}
								} else {
									index_bBack = -1;
									index_bClose = -1;
									if (TDActivity.isAlertActive()) {
										gvZonas_Adapter.setItemCount(4);
										gvZonas.setNumColumns(2);
										index_bUb = 0;
										index_bPendiente = 1;
										index_bServicios = TDActivity.getDispatchAllowed() ? 2 : -1;
										index_bVehiculos = TDActivity.getTicketsAllowed() ? itemCount : -1;
										setGrid = true;
									} else {
										gvZonas_Adapter.setItemCount(3);
										gvZonas.setNumColumns(3);
										index_bUb = 0;
										index_bServicios = TDActivity.getDispatchAllowed() ? 1 : -1;
										index_bVehiculos = TDActivity.getTicketsAllowed() ? 2 : -1;
										index_bPendiente = -1;
										setGrid = true;
									}
								}
							} else {
								gvZonas_Adapter.setItemCount(6);
								gvZonas.setNumColumns(2);
								index_bUb = 0;
								index_bServicios = TDActivity.getDispatchAllowed() ? 2 : -1;
								index_bVehiculos = TDActivity.getTicketsAllowed() ? 4 : -1;
								index_bBack = 3;
								index_bClose = 5;
								if (TDActivity.isAlertActive()) {
									index_bPendiente = 1;
									setGrid = true;
								} else
									setGrid = true;
							}
						} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
							index_bBack = -1;
							index_bClose = -1;
							if (TDActivity.isAlertActive()) {
								gvZonas_Adapter.setItemCount(4);
								gvZonas.setNumColumns(1);
								index_bUb = 0;
								index_bPendiente = 1;
								index_bServicios = TDActivity.getDispatchAllowed() ? 2 : -1;
								index_bVehiculos = TDActivity.getTicketsAllowed() ? itemCount : -1;
								setGrid = true;
							} else {
								gvZonas_Adapter.setItemCount(3);
								gvZonas.setNumColumns(1);
								index_bUb = 0;
								index_bServicios = TDActivity.getDispatchAllowed() ? 1 : -1;
								index_bVehiculos = TDActivity.getTicketsAllowed() ? 2 : -1;
								index_bPendiente = -1;
								setGrid = true;
							}
						} else {
							index_bBack = -1;
							index_bClose = -1;
							if (TDActivity.isAlertActive()) {
								gvZonas_Adapter.setItemCount(4);
								gvZonas.setNumColumns(2);
								index_bUb = 0;
								index_bPendiente = 1;
								index_bServicios = TDActivity.getDispatchAllowed() ? 2 : -1;
								index_bVehiculos = TDActivity.getTicketsAllowed() ? itemCount : -1;
								setGrid = true;
							} else {
								gvZonas_Adapter.setItemCount(3);
								gvZonas.setNumColumns(3);
								index_bUb = 0;
								index_bServicios = TDActivity.getDispatchAllowed() ? 1 : -1;
								index_bVehiculos = TDActivity.getTicketsAllowed() ? 2 : -1;
								index_bPendiente = -1;
								setGrid = true;
							}
						}
					}
				}
				//Botones de la vista de coches y/o clientes
				else {
					// The vehicles and clients lists only offer back in slot 0 and close in slot
					// 1.
					gvZonas_Adapter.setItemCount(2);
					gvZonas.setNumColumns(2);
					index_bUb = -1;
					index_bServicios = -1;
					index_bVehiculos = -1;
					index_bBack = 0;
					index_bClose = 1;
					setGrid = true;
				}

				// Every slot starts blank, so a slot that no index points to shows nothing.
				for(int index = 0; index < 6; index++){
					gvZonas_Adapter.setItem(index, null, 0, "");
				}

				// With destination mode on, the location slot offers entering the destination zone
				// (accion_ub 1) when the vehicle is neither in a zone nor pending one, and leaving
				// it (2) otherwise. Without destination mode, it opens pending services (0) if the
				// printer shows them, and is otherwise hidden by setting its index to -1.
				if (index_bUb >= 0) {
					if (BravoService.isDestinoEnabled()) {
						if (!LocationTracker.isInZone()
								&& !LocationTracker.isPendingZone()) {
							accion_ub = 1;
							gvZonas_Adapter.setItem(index_bUb, getIconDrawable(0),
									R.drawable.ubactivar,getString(R.string.strUbDestino));
						} else {
							accion_ub = 2;
							gvZonas_Adapter.setItem(index_bUb, getIconDrawable(1),
									R.drawable.ubdesact,getString(R.string.strDesubDestino));
						}
					} else if (TDActivity.printer.getShowPendingServices()) {
						accion_ub = 0;
						gvZonas_Adapter.setItem(index_bUb, getIconDrawable(last_bravo_status),
								R.drawable.pendientes,  getString(R.string.strServiciosPendientes));
					} else
						index_bUb = -1;
				}


				if (index_bPendiente > 0) {
					gvZonas_Adapter.setItem(index_bPendiente,
							getIconDrawable(last_bravo_status),
							R.drawable.pendientes, getString(R.string.strServiciosPendientes));
				}
				if (index_bServicios >= 0) {
					gvZonas_Adapter.setItem(index_bServicios, getIconDrawable(2),
							R.drawable.lista_clientes,getString(R.string.strServicios));
				}
				if (index_bVehiculos >= 0) {
					gvZonas_Adapter.setItem(index_bVehiculos, getIconDrawable(2),
							R.drawable.lista_coches,getString(R.string.strVehiculos));
				}

				if (index_bBack >= 0) {
					gvZonas_Adapter.setItem(index_bBack,
							getIconDrawable(2), R.drawable.back,getString(R.string.strBack));
				}
				if (index_bClose >= 0) {
					gvZonas_Adapter.setItem(index_bClose,
							getIconDrawable(1),
							R.drawable.cerrar, getString(R.string.strClose));
				}

				// The grid's own item-click listener does nothing. The adapter is given this
				// activity, and onClick matches the clicked view's id against the index fields.
				gvZonas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

					}
				});
				gvZonas.setAdapter(gvZonas_Adapter);
			}
		}
		return setGrid;
	}

	/**
	 * The number is the button state passed to AppUtils.getButtonDrawable. The pending-services
	 * buttons pass BravoService's state, so their look follows it.
	 */
	private StateListDrawable getIconDrawable(int buttonState) {
		return AppUtils.getButtonDrawable(buttonState, getAppContext());
	}

	/**
	 * Clears the stored client phone. When requestClientes is true, sets waitForClientes so
	 * checkStatus can tell when the answer arrives. The header code and the request use table
	 * values converted from the selected indexes. The layout switch comes last and fills from
	 * whatever LocationTracker.textMessage holds at that moment.
	 */
	private void openClientes(boolean requestClientes) {
		// Abre panel de clientes de zona
		if (LocationTracker.getZoneTable() != null) {

			TDActivity.clientPhone="";
			waitForClientes = requestClientes;
			LocationTracker.lastCode = LocationTracker.getZoneName(
					LocationTracker.getZoneTable().getMacroZoneValue(selected_macrozona),
					LocationTracker.getZoneTable().getZoneValue(selected_macrozona, selected_zona));
			BravoService.requestClientes(
					LocationTracker.getZoneTable().getMacroZoneValue(selected_macrozona),
					LocationTracker.getZoneTable().getZoneValue(selected_macrozona, selected_zona));
			vista = VISTA_CLIENTES;
			load_layout_clientes();
		}
	}

	/**
	 * Like openClientes, but clears TDActivity.auxMessage and LocationTracker.dataPending before
	 * requesting the vehicles of the selected zone and switching to their layout.
	 */
	private void openCoches(boolean requestCoches) {
		// Abre panel coches zona
		if (LocationTracker.getZoneTable() != null) {

			TDActivity.auxMessage="";
			waitForCoches = requestCoches;
			LocationTracker.dataPending = false;
			BravoService.requestCoches(
					LocationTracker.getZoneTable().getMacroZoneValue(selected_macrozona),
					LocationTracker.getZoneTable().getZoneValue(selected_macrozona, selected_zona));
			vista = VISTA_COCHES;
			load_layout_coches();
		}
	}

	/**
	 * Entering records a pending ubicar for the selected zone's table values, and is skipped when
	 * there is no zone table. Leaving records a pending desubicar with no zone.
	 */
	private void confirmDestino(boolean uord) {// false-desubicacion, true-ubicacion
		if (uord) {
			if (LocationTracker.getZoneTable() != null) {
				LocationTracker
						.setPendingUbicarOcupado(LocationTracker.getZoneTable().getMacroZoneValue(selected_macrozona),
								LocationTracker.getZoneTable().getZoneValue(selected_macrozona, selected_zona));
			}

		} else {
			LocationTracker.setPendingDesubicarOcupado();
		}
	}

	/**
	 * Replaces the layout, gives the clients list a fresh adapter and fills it at once.
	 * checkStatus refills it later whenever requestedFill is set.
	 */
	private void load_layout_clientes() {
		DebugLog.info(LOG_TAG, "load_layout_clientes()" + " vista=" + vista);
		applyLayout(R.layout.list_clientes);
		// se pone la fuente a la vista
		applyTypefaces();
		lw_clientes = (ListView) findViewById(R.id.listZOClientes);
		if (lw_clientes != null) {
			lw_clientes.setOnItemClickListener(this);
			mZ_Adapter_clientes = new ZonasAdapter(this);
			if (mZ_Adapter_clientes != null) {
				lw_clientes.setAdapter(mZ_Adapter_clientes);
				fillClientes();
			}
		}
	}

	private void load_layout_coches() {
		DebugLog.info(LOG_TAG, "load_layout_coches()" + " vista=" + vista);
		applyLayout(R.layout.list_coches);
		// se pone la fuente a la vista
		applyTypefaces();
		lw_coches = (ListView) findViewById(R.id.listZOCoches);
		if (lw_coches != null) {
			lw_coches.setOnItemClickListener(this);
			mZ_Adapter_coches = new ZonasAdapter(this);
			if (mZ_Adapter_coches != null) {
				lw_coches.setAdapter(mZ_Adapter_coches);
				fillCoches();
			}
		}
	}

    private int getOrientation() {
    	return getResources().getConfiguration().orientation;
    }

    private Context getAppContext() {
		return this.getApplicationContext();
    }

    /**
     * Called from both onStop and onDestroy. It cancels the inactivity timer, cancels the stop
     * dialog if it is open, and finishes the activity, so the screen closes whenever it stops.
     */
    private void releaseResources() {

    	closetimer.cancel();

    	if(isAlertDialogShown && alertDialog!=null) {
    		DebugLog.info(LOG_TAG, "Closing alert dlg");
			alertDialog.cancel();
    		isAlertDialogShown = false;
    	}
		finish();

    }

	/**
	 * refrescar valores ZonaPreferida para su posterior comparación
	 *
	 */
	private void refreshZonaParams(){
		// Unlike hasSelectionChanged, this stores the lookup result even when it is -1, so saved_*
		// can record that the vehicle is in no known zone.
		int estado = LocationTracker.getTrackingState();
	    if (LocationTracker.getZoneTable() != null) {
			saved_macrozona = LocationTracker.getZoneTable().findZoneIndex(estado);
			saved_zona = LocationTracker.getZoneTable().findSubZoneIndex(
							estado,
							LocationTracker.getTrackingMeters());
	    }
	}

	/**
	 * Actualiza la zona guardada si ha cambiado; devuelve true si ha cambiado
	 */
	private boolean hasSelectionChanged(){
		// A lookup that returns -1 for either index is ignored and the last known zone is kept.
		// Only a found zone that differs from the stored one updates saved_* and returns true.
		boolean rsp = false;
		if (LocationTracker.getZoneTable() != null) {
			int estado = LocationTracker.getTrackingState();
			int mz_save = LocationTracker.getZoneTable().findZoneIndex(estado);
			int z_save = LocationTracker.getZoneTable().findSubZoneIndex(
							estado,
							LocationTracker.getTrackingMeters());
			if ((mz_save != -1)&&(z_save != -1)) {
				if ((mz_save != saved_macrozona) ||
					(z_save != saved_zona)){
					saved_macrozona = mz_save;
					saved_zona = z_save;
					rsp = true;
				}
			}

		}
		return rsp;
	}

	/**
	 * Apply fonts to view
	 *
	 * */
	private void applyTypefaces() {
		// The font is loaded from assets on each call. right_text starts hidden, and
		// updateStatusIcons decides whether to show it.
		Typeface fa = Typeface.createFromAsset(getAssets(), "smarttdfont.otf");
		TextView left_text = (TextView) findViewById(R.id.left_text);
		if(left_text != null ){
			left_text.setTypeface(fa);
		}
		TextView estadoVehiculo = (TextView) findViewById(R.id.estadoVehiculo);
		if(estadoVehiculo != null ){
			estadoVehiculo.setTypeface(fa);
		}
		TextView right_text = (TextView) findViewById(R.id.right_text);
		if(right_text != null ){
			right_text.setVisibility(View.GONE);
			right_text.setTypeface(fa);
		}
		updateStatusIcons();
	}

	/**
	 * The occupied state comes first: green when the driver id is "0", orange otherwise. Failing
	 * that, the indicator is red when the Bluetooth alarm is always on; otherwise it is hidden.
	 */
	private void updateAlarmIndicator() {
		// Indicador de alarma.
		TextView estadoAlarm = (TextView) findViewById(R.id.estadoAlarm);
		if (estadoAlarm != null) {
			if (LocationTracker.isOccupiedState()) {
				Typeface fa = Typeface.createFromAsset(getAssets(), "FontAwesome.otf");
				int color = LocationTracker.getDriverId().equals("0") ? Color.GREEN : Color.rgb(255, 153, 0);
				estadoAlarm.setTypeface(fa);
				estadoAlarm.setTextColor(color);
				estadoAlarm.setVisibility(View.VISIBLE);
			} else if (BluetoothLink.isAlarmAlwaysOn()) {
				estadoAlarm.setTypeface(Typeface.createFromAsset(getAssets(), "FontAwesome.otf"));
				estadoAlarm.setTextColor(Color.RED);
				estadoAlarm.setVisibility(View.VISIBLE);
			} else {
				estadoAlarm.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each icon maps a status code to a colour: 1 red, 4 grey, 6 yellow, anything else green. The
	 * GPS icon has no yellow case, so 6 shows green there.
	 */
	private void updateStatusIcons(){

		updateAlarmIndicator();

		//Icono satelite / brujula
		ImageView status_gps = (ImageView) findViewById(R.id.radar_icon_gps);
		if(status_gps != null) {
			int resDrawable;
			switch (TDActivity.getStatusCode()) {
				case 1:
					resDrawable = R.drawable.icn_satelite_rojo;
					break;
				case 4:
					resDrawable = R.drawable.icn_satelite_gris;
					break;
				default:
					resDrawable = R.drawable.icn_satelite_verde;
					break;
			}
			status_gps.setImageResource(resDrawable);
		}
		//Icono taximetro
		ImageView status_taximetro = (ImageView) findViewById(R.id.radar_icon_taximetro);
		if(status_taximetro != null) {
			int resDrawable;
			switch (TDActivity.countA){
				case 1:
					resDrawable = R.drawable.icn_taximetro_rojo;
					break;
				case 4:
					resDrawable = R.drawable.icn_taximetro_gris;
					break;
				case 6:
					resDrawable = R.drawable.icn_taximetro_amarillo;
					break;
				default:
					resDrawable = R.drawable.icn_taximetro_verde;
					break;
			}
			status_taximetro.setImageResource(resDrawable);
		}
		//Icono central
		ImageView center_central = (ImageView) findViewById(R.id.radar_icon_server);
		if(center_central != null) {
			int resDrawable;
			switch (TDActivity.buttonCount){
				case 1:
					resDrawable = R.drawable.icn_server_rojo;
					break;
				case 4:
					resDrawable = R.drawable.icn_server_gris;
					break;
				case 6:
					resDrawable = R.drawable.icn_server_amarillo;
					break;
				default:
					resDrawable = R.drawable.icn_server_verde;
					break;
			}
			center_central.setImageResource(resDrawable);
		}
		TextView right_text = (TextView) findViewById(R.id.right_text);
		TextView left_text = (TextView) findViewById(R.id.left_text);
		TextView estadoVehiculo = (TextView) findViewById(R.id.estadoVehiculo);
		if(estadoVehiculo != null && left_text != null && right_text != null) {
			right_text.setVisibility(View.GONE);
			left_text.setText    ("");
			// While a Bluetooth connection is pending, the bottom bar uses the boto_taronja
			// background if Bluetooth settings are open and the normal one otherwise.
			if(TDActivity.btConnectPending) {
				LinearLayout layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
				if(layoutBottom != null) {
					if (TDActivity.btSettingsOpen) {
						left_text.setTextColor(Color.WHITE);
						layoutBottom.setBackgroundResource(R.drawable.boto_taronja);
					} else {
						left_text.setTextColor(Color.WHITE);
						layoutBottom.setBackgroundResource(R.drawable.backgroundbottom);
					}
				}
			}
			// States 4, 5 and 10 set the left text and then fall through into 7 and 8, which share
			// the rest. displayText changes only in states 1, 2 and 3, so in other states
			// right_text keeps its earlier text. It is visible only when that text is non-empty.
			switch (TDActivity.currentState) {
				case 1: {
					estadoVehiculo.setText(getString(R.string.strFueraDeServicio));
					estadoVehiculo.setTextColor(Color.WHITE);
					TDActivity.displayText = "";
					break;
				}
				case 2: {
					left_text.setText(TDActivity.createServiceConnection);
					estadoVehiculo.setText(getString(R.string.strLibre));
					estadoVehiculo.setTextColor(Color.GREEN);
					TDActivity.displayText = BravoService.secondsWithoutBluetoothText;
					right_text.setTextColor(Color.RED);
					break;
				}
				case 3: {
					left_text.setText(TDActivity.createServiceConnection);
					// While slot 4 (the dispatch answer) is unacked, the text switches to FontAwesome with
					// the exchange icon in orange. The font is set in both branches because the
					// same view is reused on every pass.
					if (!BravoService.centralLink.isSlotActive(4)) {
						estadoVehiculo.setTypeface(Typeface.createFromAsset(getAssets(), "smarttdfont.otf"));
						estadoVehiculo.setText(getString(R.string.strDespachado));
						estadoVehiculo.setTextColor(Color.CYAN);
					} else {
						estadoVehiculo.setTypeface(Typeface.createFromAsset(getAssets(), "FontAwesome.otf"));
						estadoVehiculo.setText(getString(R.string.icon_exchange)
								+ " " + getString(R.string.strDespachadoNoConfirmado));
						estadoVehiculo.setTextColor(Color.rgb(255, 153, 0));
					}
					TDActivity.displayText = BravoService.secondsToReturnDispatchText;
					right_text.setTextColor(Color.YELLOW);
					break;
				}
				case 4:
					left_text.setText(TDActivity.createServiceConnection);
				case 7: {
					right_text.setTextColor(Color.WHITE);
					estadoVehiculo.setText(getString(BluetoothLink.getTxStateType() != 3
							? R.string.strOcupado : R.string.strAPagar));
					estadoVehiculo.setTextColor(Color.RED);
					break;
				}
				case 5:
				case 10:
					left_text.setText(TDActivity.createServiceConnection);
				case 8: {
					right_text.setTextColor(Color.WHITE);
					estadoVehiculo.setText(getString(R.string.strPago));
					estadoVehiculo.setTextColor(Color.YELLOW);
					break;
				}
				case 6: {
					estadoVehiculo.setText(getString(R.string.strLibre));
					estadoVehiculo.setTextColor(Color.GREEN);
					break;
				}
				// Same slot-4 check as state 3, but it shows occupied or to-pay from the Bluetooth
				// transmission state.
				case 9: {
					left_text.setText(TDActivity.createServiceConnection);
					right_text.setTextColor(Color.WHITE);
					if (!BravoService.centralLink.isSlotActive(4)) {
						estadoVehiculo.setTypeface(Typeface.createFromAsset(getAssets(), "smarttdfont.otf"));
						estadoVehiculo.setText(getString(BluetoothLink.getTxStateType() == 3
								? R.string.strAPagar : R.string.strOcupado));
						estadoVehiculo.setTextColor(Color.RED);
					} else {
						estadoVehiculo.setTypeface(Typeface.createFromAsset(getAssets(), "FontAwesome.otf"));
						estadoVehiculo.setText(getString(R.string.icon_exchange) + " " + getString(BluetoothLink.getTxStateType() != 3
								? R.string.strOcupado : R.string.strAPagar));
						estadoVehiculo.setTextColor(Color.rgb(255, 153, 0));
					}
					break;
				}
				default:
					break;
			}
			right_text.setText(TDActivity.displayText);
			right_text.setVisibility(TDActivity.displayText.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Skips a repeat query for the same macrozone within 10 seconds of the last accepted one. For
	 * example, macrozone 7 accepted at t and asked again at t+4000 ms is skipped; at t+10000 ms it
	 * is sent. A negative diff, from a clock moved back, also lets the query through. Time and
	 * macrozone are stored only when BravoService accepts, so a refused query can be retried at
	 * once.
	 */
	private void askConsultaUbToBravo() {
        if (LocationTracker.getZoneTable() != null) {
            int targetMacrozone = LocationTracker.getZoneTable().getMacroZoneValue(selected_macrozona);
            long tiempoActual = System.currentTimeMillis();
            long diff = System.currentTimeMillis() - last_macrozone_unbooked_time;
            if(targetMacrozone == last_macrozone_unbooked && (diff >= 0 && diff < 10000)){
                DebugLog.info(LOG_TAG, "askConsultaUbToBravo avoid duplicated mz=" + targetMacrozone);
            }else{
            	if(BravoService.askConsultaUbToBravo(targetMacrozone, 0)) {
					last_macrozone_unbooked_time = tiempoActual;
					last_macrozone_unbooked = targetMacrozone;
				}
            }
        }
    }
	/*******************************************   onClick (gestion de botones)   *******************************************/
	@Override
	public void onClick(View v) {
		// Each press restarts the inactivity countdown. The clicked view's id is compared with the
		// slot indexes in a fixed order, pending first; hidden buttons hold -1.
		closecounter = TDActivity.counterS;
		int vId = v.getId();
		if(vId == index_bPendiente){
			//Si se pulsa el botón de servicios pendientes se muestra la ventana
			BravoService.showServiciosPendientes();
		}
		else if (vId == index_bUb) {
			switch (accion_ub) {
				//Ver servicios pendientes
				case 0:
					BravoService.showServiciosPendientes();
					break;
				//Activar destino
				case 1:
					// Entering the destination zone needs no confirmation and closes with the
					// CERRADO result. Leaving it asks first, and only while the activity is not
					// already finishing.
					gjustificado = true;
					confirmDestino(gjustificado);
					finishWithCerrado();
					break;
				//Desactivar destino
				case 2:
					if(!isFinishing()){
						gjustificado = false;
						showConfirmDialog(LocationTracker.getLastZoneMessage(),
								getString(R.string.strDesubDestino));
					}
					break;
				default:
					break;
			}
		} else if (vId == index_bServicios) {
			openClientes(true);
		} else if (vId == index_bVehiculos) {
			openCoches(true);
		} else if (vId == index_bBack) {
			onBackPressed();
		} else if (vId == index_bClose) {
			// Clearing the selection and vista makes the next opening start from the macrozone
			// list and the detected zone.
			selected_macrozona = 0;
			selected_zona = -1;
			vista = -1;
			finishWithCerrado();
		}
	}

	/**
	 * Puts CERRADO set to 1 on the launching intent and returns it as the RESULT_OK result before
	 * finishing.
	 */
	private void finishWithCerrado(){
		Intent intent = getIntent();
		intent.putExtra("CERRADO", 1);
		setResult(RESULT_OK, intent);
		finish();
	}
	/********************************************   onBackPressed()   ********************************************/
	@Override
	public void onBackPressed() {
		// Back moves up one level: from zones to macrozones, and from vehicles or clients to the
		// zone list, reloading it and dropping any awaited answer. On the macrozone list it resets
		// the selection and closes the screen.
		closecounter = TDActivity.counterS;
		if(vista == VISTA_ZONAS){
			vista = VISTA_MACROZONAS;
			fillMacrozonas(true);
		}else if(vista == VISTA_COCHES || vista == VISTA_CLIENTES){
			waitForClientes = false;
			waitForCoches = false;
			vista = VISTA_ZONAS;
			load_layout_zonas(selected_macrozona, selected_zona);
		}else{
			selected_macrozona = 0;
			selected_zona = -1;
			vista = -1;
			finishWithCerrado();
		}
	}

	/*******************************************   onCreate(Bundle savedInstanceState)   *******************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Because vista and the selection are static, a new instance reopens the view the previous
		// one showed. Only a vista of -1 first wipes both the selection and the detected zone.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		cont = 0;
		seconds_cont = 0;
		if (vista == VISTA_CLIENTES)
			load_layout_clientes();
		else if (vista == VISTA_COCHES)
			load_layout_coches();
		else {
			if (vista == -1) {
				saved_macrozona = -1;
				saved_zona = -1;
				selected_macrozona = 0;
				selected_zona = -1;
				load_layout_zonas(-1, -1);
			} else {
				load_layout_zonas(selected_macrozona, selected_zona);
			}
		}

		// With TDActivity.counterS at 0, no inactivity timer runs. Otherwise, each second a task
		// posts to the UI thread, decrements closecounter and closes at 0. For example, counterS
		// 30 closes the screen after 30 seconds with no tap, scroll or back press.
		closecounter=TDActivity.counterS;
		if(closecounter!=0) {
			// Cierre automático tras closecounter segundos sin actividad
			closetimer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					gui_Thread.post(new Runnable() {
						@Override
						public void run() {
							closecounter--;
							if(closecounter<=0) {
								finishWithCerrado();
							}
						}
					});
				}
			}, 1000,1000);
		}

	    ConversionUtils.applyScreenOrientation(this);
	}

	@Override
	public void onDestroy() {
		DebugLog.info(LOG_TAG, "onDestroy()" + " vista=" + vista);
		setPrimerPlano(false);
		super.onDestroy();
		releaseResources();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// refreshZonaParams runs first, so taps compare against the zone detected now. Tapping a
		// macrozone opens its zones and preselects the detected zone when it is the vehicle's
		// macrozone. Tapping any row clears autoSelect, so checkStatus stops moving the selection.
		closecounter = TDActivity.counterS;
		refreshZonaParams();
		if (vista == VISTA_MACROZONAS) {
			selected_macrozona = position;
			autoSelect = false;
			// Mostramos las zonas de la macrozona
			if (position == saved_macrozona && saved_macrozona!=-1 && saved_zona!=-1) {
				selected_zona = saved_zona;
			}
			else
				selected_zona = -1;
			vista = VISTA_ZONAS;
			fillZonas(selected_macrozona, false);
			askConsultaUbToBravo();
		} else if (vista == VISTA_ZONAS) {
			// Tapping the zone the vehicle is in right now marks it pending at the stop through
			// LocationTracker.
			selected_zona = position;
			autoSelect = false;
			fillZonas(selected_macrozona, false);
			if (LocationTracker.isInZone()
					&& selected_macrozona == saved_macrozona
					&& selected_zona == saved_zona) {
				LocationTracker.markPendingAtStop();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed while BravoService.setBackPressed() is true; other keys take the
		// default path.
		boolean consume = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				consume = BravoService.setBackPressed();
				break;
		}
		return consume ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		DebugLog.info(LOG_TAG, "onPause()" + " vista=" + vista);
		// Closing the stop dialog here clears its flag, so if TDActivity still reports the stop
		// later, checkStatus opens the dialog again.
		closeAlertDialegDismisseable();
		setPrimerPlano(false);
		super.onPause();
	}

	@Override
	public void onResume() {
		DebugLog.info(LOG_TAG, "onResume");
		setPrimerPlano(true);
		super.onResume();
	}

	private Timer timercheck = null;
	private TimerTask taskcheck = null;
	/**
	 * Each start schedules a fresh check task on a timer that onStop cancels and nulls, so one
	 * check loop runs per started period.
	 */
	@Override
	public void onStart()
	{
		DebugLog.info(LOG_TAG, "onStart()");
		super.onStart();
		TDActivity.setHqFlag(false);
		if (timercheck == null)
			timercheck = new Timer();
		taskcheck = new TimerTask() {
			@Override
			public void run() {
				gui_Thread.post(new  Runnable() {
					@Override
					public void run() {
						try {
							checkStatus();
						} catch (Exception e)
						{
							DebugLog.error(LOG_TAG, "Excepcio en run timer500ms"+" "+e.getMessage());
						}
					}
				});
			}
		};
		timercheck.schedule(taskcheck, 500, 500);//Timer que se ejecuta cada 500ms y empieza 500ms después de arrancar.

		setPrimerPlano(true);
	}

	@Override
	public void onStop() {
		DebugLog.info(LOG_TAG, "onStop()" + " vista=" + vista);
		setPrimerPlano(false);
		if (timercheck != null) {
			timercheck.cancel();
			timercheck = null;
		}
		taskcheck = null;
		super.onStop();
		releaseResources();
	}

    /**
     * Only logs the id of the bottom-bar view that was pressed.
     */
    public void showMenuFromBottomBar(View view) {
    	if(view!= null) {
	    	int mid = view.getId();
	    	DebugLog.info(LOG_TAG, "showMenuFromBottomBar="+mid);
    	}
    }

	/**
	 * Runs every 500 ms while the activity is started. If setup is done, auto mode is on, a dialog
	 * count is above zero, or a close or exit is requested, it closes the screen with CERRADO
	 * instead of doing the work below.
	 */
	void checkStatus()
	{
		if((!TDActivity.isSetupDone()) && (!TDActivity.isAutoMode()) && (TDActivity.openDialogCount <= 0) && !TDActivity.closeRequested && !TDActivity.exitRequested)
		{
			// Parada detectada
			if (isAlertDialogShown) {
				// The open stop dialog is closed once the reported stop is cleared or differs from
				// the one showParadaDetected recorded as last stop. When no dialog is open, any
				// reported stop opens one.
				String strad = TDActivity.getStopDetected();
				if(strad.length()==0 || !strad.equals(TDActivity.getLastStop()))
				{
					DebugLog.info(LOG_TAG, "Cerrando parada detectada");
					closeAlertDialegDismisseable();
				}
			} else {
				if (TDActivity.getStopDetected().length()>0) {
					showParadaDetected(TDActivity.getStopDetected());
				}
			}

			// Mensaje usuario duplicado
			if(TDActivity.isDuplicateUserError())
			{
				if (!this.isFinishing() && !TDActivity.isDuplicateDialogShown()) {
					TDActivity.setHqFlag(true);
					showInfoDialog(
							getString(R.string.strMsgUsuarioDuplicado),
							getString(R.string.strTitleErrorComunicaciones), false);
				}
			}

			// A change in BravoService's state since the last setupGrid forces a refill of the
			// zone lists, and that refill rebuilds the grid too.
			if (vista == VISTA_MACROZONAS || vista == VISTA_ZONAS) {
				// Cambio estado Bravo
				if (last_bravo_status
						!= BravoService.estadoActual()) {
					requestedFill = true;
				}
			}
			if (requestedFill) {
				if (vista == VISTA_MACROZONAS) {
					fillMacrozonas(false);
				} else if (vista == VISTA_ZONAS) {
					fillZonas(selected_macrozona, false);
				} else if (vista == VISTA_COCHES) {
					fillCoches();
				} else if (vista == VISTA_CLIENTES) {
					fillClientes();
				}
				requestedFill = false;
				// Only after a refill: if the detected zone moved and the user has not tapped a
				// row, the selection follows the detected zone and a query is forced.
				// requestFillCancelar makes the next fill scroll to that zone.
				if (hasSelectionChanged() && autoSelect  )  {
					// actualizamos lista y cursor!!
					requestFillCancelar = true;
					selected_macrozona = saved_macrozona;
					selected_zona = saved_zona;
					requestedActualizacion = true;
				}
			}
			///////////////////////////////////////////////
			if (TDActivity.statusText.length()>0 && !this.isFinishing()) {
				showInfoDialog(TDActivity.statusText,"",false);
				TDActivity.statusText="";
			} else if (TDActivity.dispatchMessage.length()>0 && !this.isFinishing()) {
				showInfoDialog(TDActivity.dispatchMessage,
					getString(R.string.strMensajeRecibido),false);
				TDActivity.dispatchMessage="";
			} else if (waitForClientes && TDActivity.clientPhone.length()>0) {
				waitForClientes = false;
				LocationTracker.messageReceived = false;
			} else if (waitForCoches && TDActivity.auxMessage.length()>0) {
				waitForCoches = false;
				LocationTracker.dataPending = false;
			}
			//////////////////////////////////////
			cont += 1; // 2~500ms->1s
			// Every second tick, about once a second, refreshes the status icons, advances
			// seconds_cont and rebuilds the grid if the service state changed.
			if(cont%2==0) {
				updateStatusIcons();
				seconds_cont+=1;
				if (vista == VISTA_MACROZONAS || vista == VISTA_ZONAS) {
					if (last_bravo_status != BravoService.estadoActual()) {
						setupGrid(vista);
					}
				}
			}
			// For example, with secsUb 30 the query repeats on the 31st second. In the clients or
			// vehicles view it requests that list again without setting the wait flag; otherwise
			// it queries the selected macrozone.
			if((seconds_cont>TDActivity.secsUb)||requestedActualizacion) {
				seconds_cont = 0;
				requestedActualizacion = false;

				if (vista == VISTA_CLIENTES)
					openClientes(false);
				else if (vista == VISTA_COCHES)
					openCoches(false);
				else askConsultaUbToBravo(); // -- Ask to bravo every  seg segundos


			}

		}
		else finishWithCerrado();
	}

	/**
	 * Storing the shown stop as the last stop lets checkStatus close the dialog once TDActivity
	 * reports a different stop or none.
	 */
	private void showParadaDetected(String strad){

		DebugLog.info(LOG_TAG, "showParadaDetectada "+strad);

		showAlertDialog(strad, getString(R.string.strParadaDetectada), false);

		if(!strad.equals(TDActivity.getLastStop())){
			TDActivity.setLastStop(strad);
		}
	}

	public void onDialogClick(DialogInterface dialog, int which) {
	}

}
