package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import com.cybevel.config.TaxiSettings;
import com.td.taxi.DebugLog;
import com.td.taxi.MeterConfig;
import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.database.repository.TripRepository;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.validation.ValidationUtils2;
import ifac.td.taxi.view.adapter.ButtonGridAdapter;

public class TDActivity extends Activity implements View.OnClickListener {

	public static final int CODE_25=25;
	public static final int CODE_27=27;
	public static final int CODE_37=37;
	public static final int CODE_IMPRESORA_INGENICO=4;
	public static final int stateFive=5;
	public static final int CODE_10=10;
	public static final int CODE_LOAD_DROPOFF=30;
	public static final int CODE_LOAD_CONDUCTOR=31;
	public static final int NO_VALUE=0;
	public static final int OK=1;
	public static final int CODE_SECOND_STEP=2;

	private static String TAG = "TDActivity";

	public static String BUILD_DATE="2017-09-12";

	public static int counter=0;

	public static TaxiSettings printer = new TaxiSettings();

	/**
	 * ISO 4217 numeric currency code; 978 is the euro.
	 */
	public static String currencyCode= "978";

	public static String appVersionLabel = "";

	public static String lastMessage ="";

	public static String bravoCfgDefault = "000";

	public static boolean statusFlag = true;

	public static boolean pendingFlag=false;

	public static int lastStatus=0;

	public static CharSequence displayText = "";

	public static String btName="";

	public static int currentState=1;

	public static String dispatchText ="";

	public static String dispatchDialogText ="";

	public static String cancelMessage = "";

	public static String dialogText = "";
	public static String detailMessage = "";

	public static int pendingAction = 0;

	public static boolean requestFlag = false;
	public static boolean isDispatchShown=false;

	public static boolean confirmFlag=false;

	public static boolean firmaShown=false;

	public static boolean allowBack=true;

	public static int screenState = 0;

	private static boolean clientInTaxiSent = false;
	private static boolean dispatchBlocked = false;

	public static String auxMessage = "";

	public static String dispatchMessage = "";

	public static String statusText = "";

	public static String cancelScreenMessage = "";

	// Grid positions of each menu button; -1 when the button is not shown
	private static int iconIdNavigator =-1;
	private static int iconIdOutOfService =-1;
	private static int iconIdMessages =-1;
	private static int iconIdPaperFeed =-1;
	private static int iconIdCentral =-1;

	private static int iconIdClientType =-1;

	private static int iconIdDestination =-1;
	private static int iconIdLights =-1;
	private static int iconIdPrimary =-1;

	private static int iconIdTicket =-1;
	private static int iconIdDispatchInfo =-1;
	private static int iconIdLightToggle =-1;
	private static int iconIdClosure =-1;
	private static int iconIdFreePending =-1;
	private static int iconIdPending =-1;
	private static int iconIdTaxiStand =-1;
	private static int iconIdLocation =-1;
	private static int iconIdStartFree =-1;

	private static int iconIdExit =-1;
	private static int iconIdAtDoor =-1;
	private static int iconIdClientInTaxi =-1;
	private static int iconIdClientPresent =-1;
	private static int iconIdReturnDispatch =-1;

	private static int iconIdStartCentral =-1;
	private static int iconIdStartBackup =-1;
	private static int iconIdCard =-1;
	private static int iconIdPartials =-1;
	private static int iconIdPinPad =-1;

	private static int iconIdOptions =-1;

	public static boolean autoSaveEnabled = true;
	private static String ingenicoTicket="";
	public static int fareMode = 1;

	private static int currentLayoutId=-1;

	private GridView gridView = null;
	private ButtonGridAdapter gridAdapter = null;

	private int serviceState=4;

	private int menuIdShiftSummary=-1;
    private int menuIdStatistics =-1;
    private int menuIdSkyglass =-1;

	//actualiza el layout a partir de la info del bravoService
	private void setLayoutDependingOnState(){
		// The service state is read again on every rebuild and later selects the style of the
		// pending-services icons.
		serviceState=BravoService.getServiceState();

		// Radar icons are not updated while the splash layout is shown.
		if (currentLayoutId != R.layout.splash) {
			updateRadarIcons();
		}

		// Auto-save is switched off on every rebuild, even when the adapter or grid is missing and
		// nothing is drawn.
		autoSaveEnabled=false;
		if(gridAdapter==null){
			DebugLog.error(TAG, "setLayoutDependingOnState() (mImageAdapter==null)");
		}else if(gridView==null){
			DebugLog.error(TAG, "setLayoutDependingOnState() (mGridview==null)");
		}else{
			clearDisplayText();
		// Every one of the 12 cells is cleared first, so no item from the previous state survives
		// in a cell the new state leaves unused.
		gridAdapter.setItemCount(12);
		for(int i=0;i<12;i++){
			gridAdapter.setItem(i, null, NO_VALUE, "");
		}
		// Positions are reset so that the drawing pass after the switch only shows buttons the
		// current state chose. A position still at -1 means that button is hidden.
		iconIdClosure=-1;
		iconIdFreePending=-1;
		iconIdTaxiStand=-1;
		iconIdLocation=-1;
		iconIdTicket=-1;
		iconIdLights=-1;
		iconIdPrimary =-1;
        iconIdClientType =-1;
		iconIdCentral =-1;
		iconIdDestination =-1;
		iconIdPaperFeed=-1;
		iconIdDispatchInfo=-1;
		iconIdNavigator=-1;
		iconIdMessages=-1;
		iconIdOutOfService=-1;
		iconIdLightToggle=-1;
		iconIdExit=-1;
		iconIdAtDoor=-1;
		iconIdClientInTaxi=-1;
		iconIdClientPresent=-1;
		iconIdReturnDispatch=-1;
		iconIdStartBackup=-1;
		iconIdStartFree=-1;
		iconIdStartCentral=-1;
		iconIdCard=-1;
		iconIdPartials=-1;
		iconIdPinPad=-1;
		iconIdPending=-1;
		iconIdOptions=-1;
		String serviceText=BravoService.getServiceText();
		switch(currentState){
		case 1:
			if(isStatusAvailable()&&(serviceText!=null)&&(serviceText.length()>0)){
				iconIdClosure =2;
			}
			iconIdExit=3;
			gridAdapter.setItemCount(12);
			// Each bit of the connection mode enables one start button: bit 1 puts central start
			// in cell 0, bit 2 puts start without central in cell 1, bit 4 puts backup start in
			// cell 4. For example, mode 5 shows cells 0 and 4 and leaves cell 1 empty.
			if((MeterConfig.getConnectionMode() & 1)!=0){
				iconIdStartCentral=0;
				gridAdapter.setItem(iconIdStartCentral, getIconDrawable(0), R.drawable.iniciocentral, getString(R.string.strInicioConCentral));
			}
			if((MeterConfig.getConnectionMode() & 2)!=0){
				iconIdStartFree=1;
				gridAdapter.setItem(iconIdStartFree, getIconDrawable(2), R.drawable.iniciosincentral, getString(R.string.strInicioSinCentral));
			}
			if((MeterConfig.getConnectionMode() & 4)!=0){
				iconIdStartBackup=4;
				gridAdapter.setItem(iconIdStartBackup, getIconDrawable(3), R.drawable.iniciocentral, getString(R.string.strInicioRefuerzo));
			}
			iconIdOptions=5;
			gridAdapter.setItem(iconIdOptions, getIconDrawable(2), R.drawable.configuracion, getString(R.string.str_options));

			gridAdapter.setItem(iconIdExit, getIconDrawable(1), R.drawable.off, getString(R.string.strSalir));

			menuIdShiftSummary=6;
			// The shift summary is always placed in cell 6. Only its icon style changes with
			// whether any trip is stored.
			if (TripRepository.countAll() > 0) {
				gridAdapter.setItem(menuIdShiftSummary, getIconDrawable(2), R.drawable.contado, getString(R.string.shift_summary));
			}else{
				gridAdapter.setItem(menuIdShiftSummary, getIconDrawable(4), R.drawable.contado, getString(R.string.shift_summary));
			}
			menuIdStatistics=7;
			gridAdapter.setItem(menuIdStatistics, getIconDrawable(2), R.drawable.estadisticas, getString(R.string.statistics));

			menuIdSkyglass=8;
			// The configuration button appears only for an Sk device. Otherwise menuIdSkyglass is
			// set back to -1.
			if(BluetoothLink.isSkDevice(btName)){
				gridAdapter.setItem(menuIdSkyglass, getIconDrawable(3), R.drawable.skyglass, getString(R.string.strConfiguracion).toUpperCase());
			}else {
				menuIdSkyglass=-1;
			}

			break;
			case 2:
                iconIdPinPad=4;
                iconIdPrimary =0;
                iconIdFreePending=printer.getFreePendingServices() ?1:-1;
				iconIdDestination =2;
				iconIdTaxiStand=3;
				iconIdMessages=5;
                iconIdCentral =6;
                iconIdLocation= checkAbonadoStatus() ?7:-1;
				iconIdTicket=8;
                iconIdNavigator= isSupported() ?9:-1;
                iconIdPartials=10;
                iconIdOutOfService=11;

            if(isBravoServiceActive()){
                // With the light service active, the light toggle takes over cell 0 and the
                // primary button is hidden. Otherwise cell 0 shows the primary button only when
                // printing is allowed, or stays empty. States 3 and 6 repeat this rule.
                iconIdLightToggle=iconIdPrimary;
                iconIdPrimary =-1;
                gridAdapter.setItem(iconIdLightToggle,getIconDrawable(getLightVisibility()),R.drawable.lumact,getLightToggleLabel());
            }else{
                if(isPrintAllowed()){
                    iconIdLightToggle=-1;
                    gridAdapter.setItem(iconIdPrimary,getIconDrawable(getDefaultValue()),R.drawable.inifinservicio,getString(R.string.strAOcupado));
                }else{
                    iconIdLightToggle=-1;
                    iconIdPrimary =-1;
                }
            }

			// The stand and free-pending buttons are drawn only in this branch. In the other
			// branch cell 3 keeps its cleared item, even though a position was assigned to it.
			if(isLogAllowed()&&BravoService.isLocationEnabled()){
				if(iconIdFreePending>=0){
					gridAdapter.setItem(iconIdFreePending,getIconDrawable(serviceState),R.drawable.pendientes,getString(R.string.strServiciosPendientes));
				}
				if(iconIdLocation >=0){
					gridAdapter.setItem(iconIdLocation,getIconDrawable(1),R.drawable.ubdesact,getString(R.string.strDesactivaUbicacion));
				}
				if (LocationTracker.getVehicleStatus()=='P') {
					gridAdapter.setItem(iconIdTaxiStand,getIconDrawable(1),R.drawable.ubparada,getString(R.string.strDesubParada));
				}else{
					gridAdapter.setItem(iconIdTaxiStand,LocationTracker.isStopPending()? getIconDrawable(0):getIconDrawable(4),R.drawable.ubparada,getString(R.string.strUbParada));
				}
			}else{

				if(BravoService.isLocationEnabled()&&(iconIdLocation >=0)){
					gridAdapter.setItem(iconIdLocation,getIconDrawable(0),R.drawable.ubactivar,getString(R.string.strActivaUbicacion));
				}
			}
			break;

		case 3:

			iconIdPrimary =0;
			// Cell 1 holds at-door while a pickup is pending and dispatch is not blocked.
			// Otherwise it holds client-in-taxi, but only once per dispatch, before that message
			// has been sent and with voice ready.
			if(dispatchBlocked||BravoService.currentDispatch ==null||!BravoService.currentDispatch.isPickupPending()){
				if(!clientInTaxiSent&&BravoService.currentDispatch !=null&&isVoiceReady()){
					iconIdClientInTaxi=1;
				}
			}else{
				iconIdAtDoor=LocationTracker.isTimeValid() ?1:-1;
			}
			iconIdDestination =2;
			iconIdClientPresent=3;
			iconIdDispatchInfo=4;
			iconIdMessages=5;
            iconIdCentral =6;
            iconIdReturnDispatch=getReceiptAllowed() ?7:-1;
			iconIdTicket=8;
            iconIdNavigator= isSupported() ?9:-1;
            iconIdPartials=10;

            if(isBravoServiceActive()){
                iconIdLightToggle=iconIdPrimary;
                iconIdPrimary =-1;
                gridAdapter.setItem(iconIdLightToggle,getIconDrawable(getLightVisibility()),R.drawable.lumact,getLightToggleLabel());
            }else{
                if(isPrintAllowed()){
                    iconIdLightToggle=-1;
                    gridAdapter.setItem(iconIdPrimary,getIconDrawable(getDefaultValue()),R.drawable.inifinservicio,getString(R.string.strAOcupado));
                }else{
                    iconIdLightToggle=-1;
                    iconIdPrimary =-1;
                }
            }

			break;
			case 4:
				if(hasPendingServices()){
					iconIdPending=1;
				}
				iconIdPrimary =0;
                iconIdDestination =2;
                iconIdMessages=5;
                iconIdCentral =6;
                iconIdLights=7;
                iconIdTicket=8;
                iconIdNavigator= isSupported() ?9:-1;
                iconIdPartials=10;

			if(isCancelAllowed()){
				gridAdapter.setItem(iconIdPrimary,getIconDrawable(1),R.drawable.inifinservicio,getString(R.string.strAPagar));
			}

			break;
	
	case 5:

        iconIdPrimary =0;
        iconIdClientType =1;
        iconIdCard=3;
        iconIdMessages=5;
        iconIdCentral =6;
        iconIdLights=7;
        iconIdNavigator= isSupported() ?9:-1;
        iconIdPartials=10;
        gridAdapter.setItem(iconIdPrimary,getIconDrawable(2),R.drawable.contado,getString(R.string.contado));

		break;
	case 6:
        iconIdPinPad=4;
        iconIdPrimary =0;
        iconIdMessages=5;
        iconIdTicket=8;
        iconIdNavigator= isSupported() ?9:-1;
        iconIdOutOfService=10;

        if(isBravoServiceActive()){
            iconIdLightToggle=iconIdPrimary;
            iconIdPrimary =-1;
            gridAdapter.setItem(iconIdLightToggle,getIconDrawable(getLightVisibility()),R.drawable.lumact,getLightToggleLabel());
        }else{
            if(isPrintAllowed()){
                iconIdLightToggle=-1;
                gridAdapter.setItem(iconIdPrimary,getIconDrawable(getDefaultValue()),R.drawable.inifinservicio,getString(R.string.strAOcupado));
            }else{
                iconIdLightToggle=-1;
                iconIdPrimary =-1;
            }
        }


		break;
	case 7:
        iconIdPrimary =0;
        iconIdMessages=5;
        iconIdLights=7;
        iconIdTicket=8;
        iconIdNavigator= isSupported() ?9:-1;
        if(isCancelAllowed()){
            gridAdapter.setItem(iconIdPrimary,getIconDrawable(1),R.drawable.inifinservicio,getString(R.string.strAPagar));
        }

		break;

    case 8:

        iconIdPrimary =0;
        iconIdClientType =1;
        iconIdCard=3;
        iconIdMessages=5;
        iconIdCentral =6;
        iconIdLights=7;
        iconIdNavigator= isSupported() ?9:-1;
        gridAdapter.setItem(iconIdPrimary,getIconDrawable(2),R.drawable.contado,getString(R.string.contado));

		break;
	case 10:
        iconIdPrimary =0;
        iconIdClientType =1;
        iconIdCard=3;
        iconIdDispatchInfo=4;
        iconIdMessages=5;
        iconIdCentral =6;
        iconIdLights=7;
        iconIdNavigator= isSupported() ?9:-1;
        iconIdPartials=10;
        gridAdapter.setItem(iconIdPrimary,getIconDrawable(2),R.drawable.contado,getString(R.string.contado));

		break;
		case 9:
            iconIdPrimary =0;
            // Same choice for cell 1 as in state 3, except that pending services fill the cell
            // when neither message applies.
            if(dispatchBlocked||BravoService.currentDispatch ==null||!BravoService.currentDispatch.isPickupPending()){
				if(clientInTaxiSent||BravoService.currentDispatch ==null||!isVoiceReady()){
					if(hasPendingServices()){
						iconIdPending=1;
					}
				}else{
					iconIdClientInTaxi=1;
				}
			}else{
				iconIdAtDoor=LocationTracker.isTimeValid() ?1:-1;
			}
            iconIdDestination =2;
            iconIdClientPresent= getInvoiceAllowed() ?3:-1;
            iconIdDispatchInfo=4;
            iconIdMessages=5;
            iconIdCentral =6;
            iconIdTicket=8;
            iconIdReturnDispatch= getPrinterAvailable() ?7:-1;
            iconIdNavigator= isSupported() ?9:-1;
            iconIdPartials=10;
            iconIdLights=11;
			
			if(isCancelAllowed()){
				gridAdapter.setItem(iconIdPrimary,getIconDrawable(1),R.drawable.inifinservicio,getString(R.string.strAPagar));
			}

			break;
		default:
			break;
	}



		if(iconIdPending>=0){
			gridAdapter.setItem(iconIdPending,getIconDrawable(serviceState),R.drawable.pendientes,getString(R.string.strServiciosPendientes));
		}
		if((iconIdLights >=0)&&(BluetoothLink.isSkDevice(btName))){
			gridAdapter.setItem(iconIdLights,getIconDrawable(3),R.drawable.luzcortesia_btn_ic,getString(R.string.lights));
		}
		// At-door and client-in-taxi can both claim cell 1; at-door wins and client-in-taxi is
		// then not drawn.
		if(iconIdAtDoor>=0){
			gridAdapter.setItem(iconIdAtDoor,getIconDrawable(0),R.drawable.avisopuerta,getString(R.string.strAvisoEnPuerta));
		}else if(iconIdClientInTaxi>=0){
			gridAdapter.setItem(iconIdClientInTaxi,getIconDrawable(3),R.drawable.entracliente,getString(R.string.strClienteEnTaxi));
		}

		if(iconIdClientPresent>=0){
			gridAdapter.setItem(iconIdClientPresent,BravoService.clientOnBoard? getIconDrawable(1):getIconDrawable(0),R.drawable.cliente,BravoService.clientOnBoard?getString(R.string.strNoHayCliente):getString(R.string.strSiHayCliente));
		}
		if(iconIdReturnDispatch>=0){
			gridAdapter.setItem(iconIdReturnDispatch,getIconDrawable(1),R.drawable.despdevolver,getString(R.string.strDevuelveDespacho));
		}
		if(iconIdTicket>=0){
			{
				int iconPrinter=getPrintMode();

				// A result of 0 from the pending-ticket check overrides the print-mode style with
				// style 4.
				if(checkTicketPending(false)==0){
					iconPrinter =4;
				}
				gridAdapter.setItem(iconIdTicket,getIconDrawable(iconPrinter),R.drawable.imprimir ,getString(R.string.strServiceTicket));
			}
		}
		
		if(iconIdClosure>=0){
			
			gridAdapter.setItem(iconIdClosure,getIconDrawable(2),R.drawable.cierreautoact,getString(R.string.strCierre));
		}

        if(iconIdClientType >=0){
            gridAdapter.setItem(iconIdClientType,getIconDrawable(2),R.drawable.abonado,getString(R.string.abonado));
        }
		if(iconIdPaperFeed >=0){
			gridAdapter.setItem(iconIdPaperFeed,getIconDrawable(getPrintMode()),R.drawable.avancepapel,getString(R.string.strAvancePapel));
		}
		if(iconIdNavigator >=0){
			gridAdapter.setItem(iconIdNavigator,  getIconDrawable(2),R.drawable.navegacion,getString(R.string.strNavegadorGPS));
		}
		if(iconIdMessages>=0){
			// The messages icon uses style 2 when lastStatus is positive and style 4 otherwise,
			// including zero and negative values.
			gridAdapter.setItem(iconIdMessages,getIconDrawable(lastStatus >0 ?2:4),R.drawable.recientes,getString(R.string.strMensajes));
		}
		if(iconIdOutOfService>=0){
			gridAdapter.setItem(iconIdOutOfService,getIconDrawable(1),R.drawable.off,getString(R.string.strFueraDeServicio));
		}
		
		// Destination is only ever placed in cell 2, so testing greater than zero behaves the same
		// as testing zero or more.
		if((iconIdDestination >0)&&isLogAllowed()&&BravoService.isLocationEnabled()){
			if(BravoService.isDestinationMode()){

                if((LocationTracker.isInZone()&&(LocationTracker.getVehicleStatus()=='O'))
						||LocationTracker.isPendingZone())
                {
					gridAdapter.setItem(iconIdDestination,getIconDrawable(1),R.drawable.ubdesact,getString(R.string.strDesubDestino));
				}else{
					gridAdapter.setItem(iconIdDestination,getIconDrawable(0),R.drawable.ubactivar,getString(R.string.strUbDestino));
				}
			}else{
				gridAdapter.setItem(iconIdDestination,getIconDrawable(2),R.drawable.ubconsulta,getString(R.string.strConsultaUbicacion));
			}
		}
		if(iconIdCentral >=0){
			gridAdapter.setItem(iconIdCentral ,BravoService.centralAvailable ? getIconDrawable(2):getIconDrawable(1),R.drawable.peticionvoz,getString(R.string.strCentral));
		}

		if(iconIdDispatchInfo>=0){
			gridAdapter.setItem(iconIdDispatchInfo,getIconDrawable(2),R.drawable.despinfo,getString(R.string.strInfoDespacho));
		}


		// The card button is hidden unless fares are allowed or fareMode is 1. Its cell keeps the
		// empty item set at the start.
		if(iconIdCard>=0){
			if(isFareAllowed()||(fareMode==1)){
				gridAdapter.setItem(iconIdCard,getIconDrawable(2),R.drawable.tarjeta,getString(R.string.strTarjeta));
			}else{
				iconIdCard=-1;
			}
		}

		if(iconIdPinPad >= 0){
			// A stored Ingenico ticket turns the pin-pad cell into a ticket button. Without one,
			// the card button appears only when the pin pad is ready.
			if(ingenicoTicket.length()>0){
				gridAdapter.setItem(iconIdPinPad,getIconDrawable(2),R.drawable.tarjeta,getString(R.string.strServiceTicket));

			}else
				if(ValidationUtils2.isPinPadReady()){
				gridAdapter.setItem(iconIdPinPad,getIconDrawable(2),R.drawable.tarjeta,getString(R.string.strTarjeta));
			}else{
				iconIdPinPad=-1;
			}
		}

		if(iconIdPartials >= 0){
			gridAdapter.setItem(iconIdPartials,getIconDrawable(2),R.drawable.totalizadores,getString(R.string.strParciales));
		}

		// Setting the adapter again makes the grid show the items changed above.
		gridView.setAdapter(gridAdapter);
		}
	}

	private void startManualMode(){
// Only states 2, 3 and 6 start manual mode. They send 4, 9 and 7 respectively, and every other
// state does nothing.
switch(currentState){
			case 2:
				sendRequest(1,4,"MANUAL",NO_VALUE);
				sendDropoffInfo();
				
				break;
			case 3:
				sendRequest(1,9,"MANUAL",NO_VALUE);
				sendDropoffInfo();
				break;
			case 6:
				sendRequest(1,7,"MANUAL",NO_VALUE);
				sendDropoffInfo();
				break;
            default:

                break;

			}
	}
	
private void toggleStatusFlag(){
	
	// The flag is flipped before the request is sent, and the grid is rebuilt so the buttons
	// follow the new value.
	BravoService.txStatusEnabled =!BravoService.txStatusEnabled;
	
		sendRequest(21,0,"",NO_VALUE);
		setLayoutDependingOnState();
}

	
private void onConsultaSelected(){
	DebugLog.debug(TAG, "consultaSelected()");

	// A stored Ingenico ticket takes priority over starting a new pin-pad operation.
	if(ingenicoTicket.length()>0){
			cancelMessage="";
			// Carriage returns become line breaks and the tags from b to f are removed. None of
			// these patterns contain regex metacharacters, so replaceAll matches them literally.
			dialogText =ingenicoTicket.replaceAll("\r", "\n");
			dialogText =dialogText.replaceAll("<b>","");
			dialogText =dialogText.replaceAll("<c>","");
			dialogText =dialogText.replaceAll("<d>","");
			dialogText =dialogText.replaceAll("<e>","");
			dialogText =dialogText.replaceAll("<f>","");
			detailMessage ="";
			// The dialog state is 36 when printing is enabled and 29 otherwise.
			screenState =isPrintingEnabled()
                    ? 36
                    : 29;
			loadLayoutOkCancel2(true, true);
	}else{
	if(ValidationUtils2.isPinPadReady()){
		// An empty FUC starts request 35. Otherwise request 35 is sent directly with 1, and when
		// the pin pad is not ready nothing happens.
		if(PinPadLorlavan.isFucEmpty()){
			startRequest(35, NO_VALUE);
		}else{
			sendRequest(35, 1, "", NO_VALUE);
		}
	}
	}
}

private void askExternalPos(){
	// The shared dialog texts are static, so both unused fields are cleared to keep text from an
	// earlier dialog out of this one. screenState 19 marks this confirmation.
	cancelMessage=getString(R.string.confirmarTPVExterno);
	dialogText ="";
	detailMessage ="";
	screenState = 19;
	loadLayoutOkCancel2(true, true);
}

	private void showTotalizers(){
	
		// Same dialog setup as the other confirmations, with screenState 20 for totalizers.
		cancelMessage=getString(R.string.strTotalizadores);
		dialogText ="";
		detailMessage ="";
		screenState = 20;
		loadLayoutOkCancel2(true, true);
}

	private void cancelDispatch() {
        // Dispatch flags and text are cleared before the dispatch screen, started with request
        // code 2, is closed.
        isDispatchShown = false;
        setDispatchPending(false);
        setDispatchStarted(false);
        dispatchDialogText = "";
        DebugLog.debug(TAG, "finishActivity(REQUEST_DISPATCH)");
        finishActivity(2);
}

private void confirmDesubParada(){
	// Same dialog setup, with screenState 15 for leaving the stand.
	cancelMessage=getString(R.string.confirmarDesubicaParda);
	dialogText ="";
	detailMessage ="";
	screenState = 15;
	loadLayoutOkCancel2(true, true);
	
}

private void setBravoNotify(){
	
BravoService.setNotify(true);

}

	private void askClientNoNif(){
		// Same dialog setup, with screenState 35 for a client without NIF.
		cancelMessage = getString(R.string.strClienteSinNIF);
		dialogText = "";
		detailMessage = "";
		screenState = 35;
		loadLayoutOkCancel2(true, true);
	}

}
