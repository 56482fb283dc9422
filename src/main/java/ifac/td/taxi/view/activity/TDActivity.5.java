package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.cybevel.config.TaxiSettings;
import com.td.taxi.DebugLog;
import com.td.taxi.TripData;
import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.database.repository.ServiceRepository;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.display.DisplayUtils;
import ifac.td.taxi.view.adapter.SamplePagerAdapter;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;
import ifac.td.taxi.view.map.MapController;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TDActivity extends Activity implements View.OnClickListener
{
	public static final int LAYOUT_CANCEL_ONLY = 17;
	public static final int LAYOUT_18 = 18;
	public static final int LAYOUT_19 = 19;
	public static final int LAYOUT_CHECK = 20;
	public static final int LAYOUT_21 = 21;
	public static final int LAYOUT_22 = 22;
	public static final int LAYOUT_23 = 23;
	public static final int LAYOUT_24 = 24;
	public static final int LAYOUT_TICKET_LIST = 25;
	public static final int LAYOUT_PRINT_REFUND_CLOSE = 26;
	public static final int LAYOUT_27 = 27;
	public static final int LAYOUT_CURRENCY_CHOICE = 28;
	public static final int LAYOUT_CONDUCTOR = 31;
	public static final int LAYOUT_ABONADO_CALLE = 32;
	public static final int LAYOUT_ABONADO_TARJETA = 33;
	public static final int LAYOUT_ASK_NIF = 34;
	public static final int LAYOUT_35 = 35;
	public static final int LAYOUT_REFUND = 36;
	public static final int LAYOUT_OCCUPIED_LIGHT = 37;
	public static final String KEY_LIGHT_ON = "LIGHT_ON";
	public static final int CODE_24 = 24;
	public static final String KEY_CONFIG_COURTESY = "CONFIG_COURTESY";
	public static final int CODE_8 = 8;
	public static final int CODE_10 = 10;
	public static final int CODE_12 = 12;
	public static final String KEY_LEFT_TIME_IN_MINUTES = "LEFT_TIME_IN_MINUTES";

	public static Context appContext;

	public static final int CODE_33 = 33;
	public static final int CODE_34 = 34;
	public static final int CODE_35 = 35;
	public static final int CODE_38 = 38;
	public static final String KEY_ENTERED_FROM_SKYGLASS = "ENTERED_FROM_SKYGLASS";
    private static final int NOTIFICATION_REQUEST_ID = 10070;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;

    private static String TAG = "TDActivity";
	
	public static String BUILD_DATE = "2017-09-12";

	private static boolean devMode = false;
	
	private static boolean firstRun = false;

	public static int firstTimeout = 60;
	public static int startCount = 0;
	public static int secondTimeout = 60;
	public static int maxCount = 99;
	public static boolean defaultFlag = true;
	public static int[] slots = new int[8];

    private static boolean hasBravo = false;
	
	public static TaxiSettings device = new TaxiSettings();
	
	public static String currencyCode = "978";
	
	public static String appVersionLabel = "";

	public static String extraLabel = "";

	public static String defaultCode = "000";

	public static boolean autoPrint = true;

	/**
	 * isLargeScreen overwrites this with the shorter screen side in pixels.
	 */
	public static int pauseLimit = 480;
	
	/** Current screen height in pixels. */
	public static int screenHeight = 800;

	public static String title = "";

	public static int selectedOption = 0;
	
	public static int getCpdName = 800;

	private static String driverCode = "";
	private static String keyName = "";
	private static String primaryText = "";
	private static String secondaryText = "";
	
	private static boolean alarmActive = false;

	public static int currentState = 1;

	public static String message = "";
	public static String cancelMessage = "";
	public static String dialogExtraCo = "";
	public static String detailMessage = "";
	
	private static boolean dispatchStarted = false;
	private static boolean autoMode = false;
	
	public static boolean allowBack = true;
	
	/** Similar a allowBack pero se usa para el OK. */
	public static boolean allowCancel = true;
	
    /**
     * Stores the last type of layout loaded.
     */
	public static int screenState = 0;

	private static boolean logAllowed = true;

	public static String firstLine = "";
	public static String secondLine = "";
	public static String thirdLine = "";
	
    private static int defaultCols = 2;
    
    private static int indexOk = -1;
    private static int indexPrint = -1;
    private static int indexCancel = -1;

	public static int signalState = 4;
    
    private static int gpsState = 4;

	public static int linkState = 4;

	private static boolean printEnabled = false;
	private static boolean trainingMode = false;
	private static boolean demoMode = false;
	private static Uri photoUri = null;
	private static String photoPath = "";
	private static Uri logUri = null;
	private static String ticketNote = "";

	private static String currencyAmount = "10.00";
	private static String currencyCode2 = "978";
	private static String exchangeRate = "12.74";
	private static String currencyCodeAlt = "840";
	private static String currencyName = "DOLAR U.S.A.";
	private static String currencyCode3 = "USD";
	private static String markupPercent = "2.0";
	private static String exchangeRate2 = "0.784966";
	private static String paymentProvider = "Comercia Global Payments";
	
    private ViewPager pager;
	private GridView gridView2 = null;
	private SwitchableButtonAdapter gridAdapter2 = null;
	
	private int selectedTicketIndex = -1;
	
	private int currentPage = 0;

	private void hideKeyboard(GridView grdVw)
	{
		// A null grid is ignored. The window token of the grid identifies which window loses the
		// keyboard.
		if (grdVw != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(grdVw.getWindowToken(), 0);
		} 
	}

	private void loadLayoutLorlaVan(String message, int layoutCode, boolean allowBack)
	{
		DebugLog.debug(TAG, "loadLayoutLorlaVan()");

		// These statics are read by loadLayoutOkCancel2, so they must be set before the call
		// below.
		cancelMessage = getString(R.string.pinpadLorlavan);
		dialogExtraCo = "";
		TDActivity.detailMessage = message;
		TDActivity.screenState = layoutCode;

		// Exactly one of the two buttons is offered. With allowBack true only Cancel is shown, and
		// with it false only OK. In the generic branch allowCancel controls OK and allowBack
		// controls Cancel.
		loadLayoutOkCancel2(allowBack, !allowBack);
	}

	/**
	 * Serialize a class to a file in the non-volatile memory.
	 * 
	 * @param fileName
	 *            File name to write to the non-volatile memory.
	 * @param object
	 *            Object to serialize.
	 */
	public static <T> void saveObject(String fileName, Object object)
	{
		try
		{
			// MODE_PRIVATE replaces any existing file of that name. appContext must be set before
			// this static method is called.
			FileOutputStream fos = appContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(object);
			os.close();
		} catch (IOException e)
		{
			DebugLog.error(TAG, "Error Gravacio");
			e.printStackTrace();
		}

	}

	/**
	 * Stores the currency conversion parameters.
	 */
	public static void setConfig(String tar, String currencyCode2, String currencyTar, String currency2, String country, String currencyCode3, String per, String setAlt, String currencyAlt,
			String payment)
	{
		// Store values in variables.
		currencyAmount = tar;
		// The parameters shadow the fields of the same name, so the class prefix is needed to
		// assign the fields.
		TDActivity.currencyCode2 = currencyCode2;
		exchangeRate = currencyTar;
		currencyCodeAlt = currency2;
		currencyName = country;
		TDActivity.currencyCode3 = currencyCode3;
		markupPercent = per;
		exchangeRate2 = setAlt;
		paymentProvider = payment;

		setConversionDeclined(false);
		setConversionAccepted(false);
		setConversionAvailable(true);
	}

	private void deleteTrips2(ArrayList<String> listItems)
	{
		try
		{
			// Items must be decimal integers. Integer.valueOf throws NumberFormatException for
			// anything else, and that is not caught here.
			for (String item : listItems)
			{
				ServiceRepository.deleteById(Integer.valueOf(item));
			}

		} catch (SQLException e)
		{
			DebugLog.error(TAG, "deleteTrips() exception " + e.getMessage());
		}
	}
	
	public static void setPrintEnabled(boolean check)
	{
		printEnabled = check;
	}

    /**
     * Loads the layout selected by screenState; allowBack shows the cancel button and allowCancel the OK button.
     */
	private void loadLayoutOkCancel2(boolean allowBack, boolean allowCancel)
	{
		// States 31, 32, 33, 8 and 34 go to their own loaders. These loaders skip the
		// allowBack/allowCancel assignment below, so those flags keep their values from the
		// previous screen.
		if (screenState == 31)
		{
			loadLayoutConductor2();
			
		} else if (screenState == 32)
		{
			loadLayoutAbonadoCalle2();
			
		} else if (screenState == 33)
		{
			loadLayoutAbonadoTarjeta2();
			
		} else if (screenState == 8)
		{
			showDispatchDetails();
			
		} else if (screenState == 34)
		{
			loadLayoutAskNif2();
			
		} else
		{
			DebugLog.debug(TAG, "loadLayoutOkCancel() mLayoutOkcancelLoaded=" + screenState);

			TDActivity.allowBack = allowBack;
			TDActivity.allowCancel = allowCancel;

			LinearLayout iconBar;

			// State 14 builds its own pager screen and returns early. The grid, key and alarm code
			// below never runs for it.
			if (screenState == 16)
			{
				showLayout(R.layout.about);
				iconBar = null;
				
			} else if (screenState == 14)
			{
				showLayout(R.layout.recibos_pager);
				
				List<String> listTicketBuffer2 = new ArrayList<>();
				
				List<Trip> trips = loadDriverTrips();
				
				for (Trip trip: trips) {

					if (trip.getTicketBuffer2() != null) {

						listTicketBuffer2.add(trip.getTicketBuffer2());
					}
				}
				
				applyTypefaces();
				
				pager = (ViewPager) findViewById(R.id.pager);

				SamplePagerAdapter adapter = new SamplePagerAdapter(listTicketBuffer2, this);

				pager.setAdapter(adapter);

				// -1 means no ticket was chosen, so the pager stays on page 0.
				if (selectedTicketIndex != -1) {

					pager.setCurrentItem(selectedTicketIndex);
					currentPage = selectedTicketIndex;

				} else {

					currentPage = 0;
				}

				// The listener reads the gridView2 and gridAdapter2 fields when a page changes,
				// not when it is attached. It uses whatever they hold at that moment.
				pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					private boolean isFirstPage() {

						return currentPage == 0;
					}

					@Override
					public void onPageSelected(int position) {

						currentPage = position;

						// The print button gets icon 2 on the first page and icon 4 on every other
						// page.
						if (device.getFiscalService()) {

							if (currentPage == 0) {

								gridAdapter2.setItem(0, buttonIcon(2), R.drawable.imprimir, getString(R.string.strImprimir));

							} else {

								gridAdapter2.setItem(0, buttonIcon(4), R.drawable.imprimir, getString(R.string.strImprimir));
							}

							gridView2.setAdapter(gridAdapter2);
						}

						// The item at index defaultCols (2 by default) is enabled only on the
						// first page, and only when the current trip allows invoice generation.
						if (hasBravo) {
							
							TripData trip = new MapController().getCurrent();
							
							if (isFirstPage() && trip.isGenerateInvoiceEnabled()) {
								
								gridAdapter2.enableItem(defaultCols);
							}
							else {
								
								gridAdapter2.disableItem(defaultCols);
							}
							
							gridAdapter2.notifyDataSetChanged();
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

				// The print mode is forced to 2 whenever countTrips() reports at least one trip.
				// Otherwise getPrintMode() decides.
				int printMode = countTrips() > 0 ? 2 : getPrintMode();
				
				if (hasBravo) {

					showPrintMenuWithInvoice(printMode);
					
				} else {

					showPrintMenu(printMode);
				}

				refreshDialogText();
				
				return;
				
			} else
			{
				showLayout(R.layout.okcancel);
				iconBar = (LinearLayout) findViewById(R.id.linearIcons);
				if (iconBar != null)
				{
					iconBar.setVisibility(View.GONE);
				}
			}
			
			applyTypefaces();
			
			TextView txt = (TextView) findViewById(R.id.text1okcancel);
			
			if (txt != null)
			{
				// An empty string hides the view instead of leaving a blank line.
				if (cancelMessage.length() > 0)
				{
					txt.setText(cancelMessage);
				}
				else
				{
					txt.setVisibility(View.GONE);
				}
			}

			TextView txt2 = (TextView) findViewById(R.id.text2okcancel);
			
			ScrollView sv2 = (ScrollView) findViewById(R.id.scroll2);
			if (txt2 != null)
			{
				txt2.setTextColor(Color.WHITE);
				// When there is no text, the scroll view wrapping it is hidden too, so no empty
				// scrolling area is left.
				if (dialogExtraCo.length() > 0)
				{
					txt2.setText(dialogExtraCo);
				} else
				{
					txt2.setVisibility(View.GONE);
					if (sv2 != null)
						sv2.setVisibility(View.GONE);
				}
			}
			
			TextView txt3 = (TextView) findViewById(R.id.text3okcancel);
			ScrollView sv3 = (ScrollView) findViewById(R.id.scroll3);
			if (txt3 != null)
			{
				if (detailMessage.length() > 0)
				{
					txt3.setText(detailMessage);
					
				} else
				{
					txt3.setVisibility(View.GONE);
					if (sv3 != null)
						sv3.setVisibility(View.GONE);
				}
			}
			
			// These states show text in a monospace font at 15 sp, where every character has the
			// same width.
			if (screenState == 36 || screenState == 29 || screenState == 12 || screenState == 14
					|| screenState == 25 || screenState == 26)
			{
				Typeface typeFace = Typeface.MONOSPACE;
				if (txt2 != null)
				{
					txt2.setTypeface(typeFace, 0);
					txt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				}
				if (txt3 != null)
				{
					txt3.setTypeface(typeFace, 0);
					txt3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				}
			}
			
			gridView2 = new GridView(getApplicationContext());
			gridView2 = (GridView) findViewById(R.id.gridviewokcancel);

			gridAdapter2 = new SwitchableButtonAdapter(getApplicationContext(), this);
			gridAdapter2.useButtons = true;

			if (screenState == 28)
			{
				gridView2.setNumColumns(2);
				
				gridAdapter2.setItemCount(2);
				
				gridAdapter2.setItem(0, buttonIcon(0), 0, getCurrency());
				gridAdapter2.setItem(1, buttonIcon(1), 0, getDriverName());
				
			} else if (screenState == 20)
			{
				showCheckScreen();
				
			} else if (screenState == 12)
			{
				// The auto-close button is added only in currentState 1 with auto-close enabled.
				// That shifts Print to index 1 and Cancel to index 2. Without it Print is 0,
				// Cancel is 1, and indexOk is -1.
				if (currentState == 1 && BravoService.isAutoCloseEnabled())
				{
					gridView2.setNumColumns(3);
					
					gridAdapter2.setItemCount(3);
					
					indexOk = 0;
					indexPrint = 1;
					indexCancel = 2;
					
					gridAdapter2.setItem(indexOk, buttonIcon(BravoService.isAutoCloseEnabled() ? 0 : 4), R.drawable.cierreautoact, getString(R.string.strCierre));
					
				} else
				{
					indexOk = -1;
					indexPrint = 0;
					indexCancel = 1;
					gridView2.setNumColumns(2);
					
					gridAdapter2.setItemCount(2);
				}
				
				gridAdapter2.setItem(indexPrint, buttonIcon(getPrintMode()), R.drawable.imprimir, getString(R.string.strImprimir));
				gridAdapter2.setItem(indexCancel, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));
				
			} else if (screenState == 9)
			{
				gridView2.setNumColumns(3);
				
				gridAdapter2.setItemCount(3);
				
				gridAdapter2.setItem(0, buttonIcon(0), R.drawable.aceptar, getString(R.string.strAceptar));
				gridAdapter2.setItem(1, buttonIcon(getPrintMode()), R.drawable.imprimir, getString(R.string.strImprimir));
				gridAdapter2.setItem(2, buttonIcon(1), R.drawable.cerrar, getString(R.string.strBorrar));
				
			} else if (screenState == 26)
			{
				gridView2.setNumColumns(3);
				
				gridAdapter2.setItemCount(3);
				
				gridAdapter2.setItem(0, buttonIcon(getPrintMode()), R.drawable.imprimir, getString(R.string.strImprimir));
				gridAdapter2.setItem(1, buttonIcon(1), R.drawable.tarjeta, getString(R.string.strDevolucion));
				gridAdapter2.setItem(2, buttonIcon(1), R.drawable.cerrar, getString(R.string.strClose));
				
			} else if (screenState != 14 && screenState != 25)
			{
				if (screenState == 17)
				{
					gridView2.setNumColumns(2);

					gridAdapter2.setItemCount(2);

					gridAdapter2.setItem(0, null, 0, "");
					gridAdapter2.setItem(1, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));

				} else if (screenState == 11 && DebugLog.isEnabled())
				{
					gridView2.setNumColumns(2);
					
					gridAdapter2.setItemCount(2);
					
					gridAdapter2.setItem(0, buttonIcon(0), R.drawable.aceptar, getString(R.string.strAceptar));
					gridAdapter2.setItem(1, buttonIcon(2), R.drawable.navegacion, getString(R.string.strNavegadorGPS));
					
				} else if (screenState == 29)
				{
					gridView2.setNumColumns(3);
					
					gridAdapter2.setItemCount(3);
					
					gridAdapter2.setItem(0, buttonIcon(getPrintMode()), R.drawable.imprimir, getString(R.string.strImprimir));
					gridAdapter2.setItem(1, buttonIcon(1), R.drawable.tarjeta, getString(R.string.strDevolucion));
					gridAdapter2.setItem(2, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));
					
				} else if (screenState == 36)
				{
					gridView2.setNumColumns(2);

					gridAdapter2.setItemCount(2);

					gridAdapter2.setItem(0, buttonIcon(1), R.drawable.tarjeta, getString(R.string.strDevolucion));
					gridAdapter2.setItem(1, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));
					
				} else if (screenState == 37)
				{
					gridView2.setNumColumns(3);

					gridAdapter2.setItemCount(3);

					gridAdapter2.setItem(0, buttonIcon(getDefaultValue()), R.drawable.inifinservicio, getString(R.string.strAOcupado));
					gridAdapter2.setItem(1, buttonIcon(getLightVisibility()), R.drawable.lumact, getLightToggleLabel());
					gridAdapter2.setItem(2, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));

				} else if (screenState == 41)
				{
					gridView2.setNumColumns(2);

					// Four items in two columns give two rows.
					gridAdapter2.setItemCount(4);

					gridAdapter2.setItem(0, BravoService.canRequestVoice ? buttonIcon(2) : buttonIcon(1), R.drawable.peticionvoz,
							BravoService.canRequestVoice ? getString(R.string.strPeticionVoz) : getString(R.string.strAnulaPeticionVoz));
					gridAdapter2.setItem(1, buttonIcon(2), R.drawable.mail_out, getString(R.string.strMensajes));
					gridAdapter2.setItem(2, buttonIcon(2), R.drawable.informacion, getString(R.string.strInformation));
					
					gridAdapter2.setItem(3, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));

				} else if (screenState == 42) {

					// Landscape puts all three buttons in one row. Portrait uses two columns, so
					// Cancel wraps to a second row.
					if (DisplayUtils.isLandscape(this)) {
						
						gridView2.setNumColumns(3);
						
					} else {
						
						gridView2.setNumColumns(2);
						
					}

					gridAdapter2.setItemCount(3);

					gridAdapter2.setItem(0, buttonIcon(3), R.drawable.luzcortesia_btn_ic, getString(R.string.courtesy));
					gridAdapter2.setItem(1, buttonIcon(7), R.drawable.luz_ultravioleta_btn_ic, getString(R.string.uv));
					gridAdapter2.setItem(2, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));

				} else
				{
					gridView2.setNumColumns(2);
					
					gridAdapter2.setItemCount(2);
					
					// A null placeholder keeps the item count at 2, so the remaining button stays
					// in its own column.
					if (allowCancel)
						gridAdapter2.setItem(0, buttonIcon(0), R.drawable.aceptar, getString(R.string.strAceptar));
					else
						gridAdapter2.setItem(0, null, 0, "");
					
					if (allowBack)
						gridAdapter2.setItem(1, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));
					else
						gridAdapter2.setItem(1, null, 0, "");
				}
				
			} else
			{
				int tripCount = countTrips();

				int printMode = getPrintMode();

				int key;
				
				// Only the ticket-list button is forced to mode 2 when trips exist. The print
				// button always uses getPrintMode().
				if (tripCount > 0)
				{
					key = 2;
				} else
				{
					key = getPrintMode();
				}
				
				gridView2.setNumColumns(3);

				gridAdapter2.setItemCount(3);

				gridAdapter2.setItem(0, buttonIcon(printMode), R.drawable.imprimir, getString(R.string.strImprimir));
				
				gridAdapter2.setItem(1, buttonIcon(key), R.drawable.imprimir_2, getString(R.string.tickets_list));
				
				gridAdapter2.setItem(2, buttonIcon(1), R.drawable.cerrar, getString(R.string.strClose));
			}
			
			gridView2.setAdapter(gridAdapter2);
			
			// The about screen (16) has no action buttons.
			if (screenState == 16)
			{
				gridView2.setVisibility(View.GONE);
				
			} else
			{
				gridView2.setVisibility(View.VISIBLE);
			}
			
			// State 30 turns the second text green: 24 sp when autoPrint is on, 18 sp otherwise.
			if (screenState == 30)
			{
				txt2.setTextColor(Color.GREEN);
				if (autoPrint)
				{
					txt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					
				} else
				{
					txt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}
			}
			
			TextView keyView = (TextView) findViewById(R.id.textKey);
			
			if (keyView != null)
			{
				if (screenState == 11)
				{
					if (iconBar != null)
					{
						iconBar.setVisibility(View.VISIBLE);
					}
					
					Typeface font = Typeface.createFromAsset(getAssets(), "FontAwesome.otf");
					
					int keyColor;
					
					// Without braces, the first else binds to the inner if and the second to the
					// outer one. Result: gray unless both contact and detection hold, then green
					// if the key is on and red otherwise.
					if (BluetoothLink.isKeyContact() && BluetoothLink.isKeyDetected())
						if (BluetoothLink.isKeyOnFlag())
							keyColor = Color.GREEN;
						else
							keyColor = Color.RED;
					else
						keyColor = Color.GRAY;
					
					keyView.setTypeface(font);
					keyView.setTextColor(keyColor);
					keyView.setVisibility(View.VISIBLE);
				} else
				{
					keyView.setVisibility(View.GONE);
				}
			}
			
			TextView alarmView = (TextView) findViewById(R.id.textAlarm);
			
			if (alarmView != null)
			{
				if (screenState == 11)
				{
					Typeface typeFace = Typeface.createFromAsset(getAssets(), "FontAwesome.otf");
					
					int alarmColor;
					
					// Same nesting as the key colour: gray unless both emergency checks hold, then
					// green or red by isEmergencyOn().
					if (BluetoothLink.isEmergencyReceived() && BluetoothLink.isEmergencyPressed())
						if (BluetoothLink.isEmergencyOn())
							alarmColor = Color.GREEN;
						else
							alarmColor = Color.RED;
					else
						alarmColor = Color.GRAY;
					
					alarmView.setTypeface(typeFace);
					alarmView.setTextColor(alarmColor);
					alarmView.setVisibility(View.VISIBLE);
				} else
				{
					alarmView.setVisibility(View.GONE);
				}
			}
			refreshDialogText();
		}
	}
	
	
	/**
	 * Besides answering, this overwrites pauseLimit with the shorter screen side and screenHeight
	 * with the longer side, in pixels.
	 */
	private boolean isLargeScreen(double inches)
	{
		double diagonal = 0.0;

		Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		
		display.getMetrics(displayMetrics);
		
		pauseLimit = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		// The swap makes pauseLimit no larger than screenHeight in either orientation.
		if (screenHeight < pauseLimit) {
			
			int temp = pauseLimit;
			
			pauseLimit = screenHeight;
			screenHeight = temp;
		}

		// Integer division truncates each side to whole inches. For 720x1280 at 320 dpi: 720/320 =
		// 2, 1280/320 = 4, diagonal = sqrt(4 + 16) ≈ 4.47.
		int width = displayMetrics.widthPixels / displayMetrics.densityDpi;
		int height = displayMetrics.heightPixels / displayMetrics.densityDpi;

		diagonal = Math.sqrt((width * width) + (height * height));

		// Metrics are logged only when the threshold asked for is below 6 inches.
		if (inches < 6)
			DebugLog.debug(TAG, "Width=" + pauseLimit + " Height=" + screenHeight + " DensityDpi=" + displayMetrics.densityDpi + " Diagonal=" + diagonal);

		return diagonal >= inches;
	}

	/**
	 * @return Returns trainingMode.
	 */
	public static boolean isTrainingMode()
	{
		return trainingMode;
	}

	/**
	 * @return Returns demoMode.
	 */
	public static boolean isDemoMode()
	{
		return demoMode;
	}

	/**
	 * @return Returns the primaryText.
	 */
	public static String getPrimaryText()
	{
		return primaryText;
	}
	
	/**
	 * @return Returns secondaryText.
	 */
	public static String getSecondaryText()
	{
		return secondaryText;
	}
	
	/**
	 * @return alarmActive.
	 */
	public static boolean isAlarmActive()
	{
		return alarmActive;
	}

	/**
	 * @return Returns dispatchStarted.
	 */
	public static boolean isSetupDone()
	{
		return dispatchStarted;
	}

	/**
	 * @return Returns autoMode.
	 */
	public static boolean isAutoMode()
	{
		return autoMode;
	}

	/**
	 * @return Returns firstRun.
	 */
	public static boolean isFirstRun()
	{
		return firstRun;
	}

	/**
	 * @return Returns logAllowed.
	 */
	public static boolean isLogAllowed()
	{
		// Logging needs both the flag and LocationTracker not being NoAck-locked.
		return !LocationTracker.isNoAckLocked() && logAllowed;
	}

	/**
	 * @return Returns true if driverCode is a valid tag.
	 */
	public static boolean isKeyValid()
	{
		return isVrfTag(driverCode);
	}
	
	public static boolean isSupported()
	{
		return true;
	}
	
	/**
	 * @return Returns driverCode.
	 */
	public static String getKeyValue()
	{
		return driverCode;
	}
	
	/**
	 * @return Returns keyName.
	 */
	public static String getKeyName()
	{
		return keyName;
	}
	
	/**
	 * @return Returns gpsState.
	 */
	public static int getStatusCode()
	{
		return gpsState;
	}
	
	/**
	 * @return Returns photoUri.
	 */
	public static Uri getPhotoUri()
	{
		return photoUri;
	}

	/**
	 * @return Returns the photoPath.
	 */
	public static String getPhotoPath()
	{
		return photoPath;
	}

	/**
	 * @return Returns ticketNote.
	 */
	public static String getTicketNote()
	{
		return ticketNote;
	}

	/**
	 * @return Returns the logUri.
	 */
	public static Uri getLogUri()
	{
		return logUri;
	}

	/**
	 * @return Returns the service's audio state if the service is running, otherwise the key check or devMode.
	 */
	public static boolean isVoiceReady()
	{
		// While the service instance exists, its audio state decides alone. Otherwise a valid key,
		// or devMode, enables voice.
		if (BravoService.instance != null)
			return BravoService.instance.isAudioEnabled();
		else
			return isKeyValid() ? true : devMode;
	}
}
