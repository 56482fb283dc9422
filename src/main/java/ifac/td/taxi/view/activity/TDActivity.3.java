package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.cybevel.config.TaxiSettings;
import com.td.taxi.DebugLog;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.service.BravoService;

public class TDActivity extends Activity implements View.OnClickListener {

    // ================================================================================================================
	
    // -- Publicas -----------------------------------------------------------------------------------------------------
	
	public static final int CODE_1 = 1;
	public static final int CODE_4 = 4;
	public static final int CODE_19 = 19;				
	public static final int CODE_20 = 20;				
	public static final int CODE_24 = 24;
	public static final int CODE_25 = 25;
    public static final int CODE_32 = 32;				
	public static final int CODE_33 = 33;				
	public static final int CODE_34 = 34;				
    public static final int CODE_35 = 35;				
	/**
	 * This has the same value as CODE_34, so the two cannot be told apart by value or used as
	 * separate cases in one switch.
	 */
	public static final int CODE_34B = 34;				
  	
    public static final String LIGHT_ON_KEY = "LIGHT_ON";

    public static final int MSG_TIME_LEFT = 58;
    public static final int MSG_STOP_CHECK = 16;

    public static final int REQUEST_CODE_14 = 14;
    public static final int REQUEST_CODE_15 = 15;
	
    // -- Privadas -----------------------------------------------------------------------------------------------------
	
	private static String TAG = "TDActivity";		
	public static String BUILD_DATE = "2017-09-12";

	/**
	 * Also used as the pendingAction value when opening the amounts screen is deferred.
	 */
	public static int timeoutSeconds = 60;

    // ---- Variables ----------------------------------------------------------------------------------------------
	
	public static int maxValue = 99;

    public static TaxiSettings printer = new TaxiSettings();

    public static String appVersionLabel = "";
	public static String lastMessage = "";
    public static String lastVersionCode = "000";
    
    public static boolean enabledFlag = true;
    public static boolean activeFlag = false;
    
    public static int numStoredTxs = 0;
    public static int defaultWidth = 480;
    private static boolean nifValid = false;

    private static String txsImportAb = " ";
    private static String txsImportServei = " ";
    private static String txsAcepDespV2 = " ";
    private static boolean serviceBound = false;

    public static String txsIsAvisado = "";

    public static int pendingAction = 0;
    public static boolean importesPending = false;
    
    public static boolean isDispatchShown = false;
    public static boolean importesOpen = false;
    public static boolean allowCancel = true;
    
    public static int screenState = 0;

    private static boolean timeOutStop = true;
	
	private static int printAmount = 0;

    private static Uri photoUri = null;
    
    private int pendingTypeA = 0;

    /**
     * Builds the receipt as one string with '\r' as the line separator. When printing is enabled,
     * only the date, the STORNO banner and the amount are written, and the configured header and
     * footer lines are skipped.
     */
    private String buildReceiptText(boolean tipoRec, String date, String comercio, String aiic, String num_op, String num_serie,
    	String comp_esc, String caducidad, String stan_string, String num_aut, String mod_on_string, String importe, String muestraCorteNoFirma) {
    
    	String recibo = "";
    	String[] recAdic = new String[8];
    	
    	// Header lines come from the parameter table. A line is used only if it is present and
    	// parseTicketFlag gives non-zero, so missing entries leave no blank line.
    	if (BravoService.parameters != null && !isPrintingEnabled()) {
    		recAdic[0] = BravoService.parameters.getText(5, 152);
    		if (recAdic[0] != null && TicketManager.parseTicketFlag(recAdic[0]) != 0) {
    		    recibo += recAdic[0];
    		    recibo += '\r';
    		}
    		recAdic[1] = BravoService.parameters.getText(5, 153);
    		if (recAdic[1] != null && TicketManager.parseTicketFlag(recAdic[1]) != 0) {
    		    recibo += recAdic[1];
    		    recibo += '\r';
    		}
            recAdic[2] = BravoService.parameters.getText(5, 154);
            if (recAdic[2] != null && TicketManager.parseTicketFlag(recAdic[2]) != 0) {
                recibo += recAdic[2];
                recibo += '\r';
            }
            recAdic[3] = BravoService.parameters.getText(5, 245);
            if (recAdic[3] != null && TicketManager.parseTicketFlag(recAdic[3]) != 0) {
                recibo += recAdic[3];
                recibo += '\r';
            }
            recAdic[4] = BravoService.parameters.getText(5, 246);
            if (recAdic[4] != null && TicketManager.parseTicketFlag(recAdic[4]) != 0) {
                recibo += recAdic[4];
                recibo += '\r';
            }
            recAdic[5] = BravoService.parameters.getText(5, 247);
            if (recAdic[5] != null && TicketManager.parseTicketFlag(recAdic[5]) != 0) {
                recibo += recAdic[5];
                recibo += '\r';
            }

            // Separador ficticio
            recibo += '\r';
    	}
    	
		if (!isPrintingEnabled()) {
    	    if (comercio != null && comercio.length() > 0) {
    		    recibo += "Eserc.   ";
    		    recibo += TicketManager.formatField(0, 15, comercio);
    	        recibo += '\r';
    	    }
    	    if (aiic != null && aiic.length() > 0) {
    	        recibo += "A.I.I.C.     ";
    	        recibo += TicketManager.formatField(0, 11, aiic);
    	        recibo += '\r';
    	    }
	    }

	    // Dates shorter than 10 characters are left out entirely. The first ten are split into
	    // pairs: "1209171530" gives "Data 12/09/17  Ora 15:30".
	    if (date != null && date.length() >= 10) {
	        String fecha = "Data ";
    		fecha += date.substring(0, 2);
    	    fecha += "/";
    		fecha += date.substring(2, 4);
    	    fecha += "/";
    		fecha += date.substring(4, 6);
    		fecha += "  Ora ";
    		fecha += date.substring(6, 8);
    	    fecha += ":";
    		fecha += date.substring(8, 10);
    	    recibo += TicketManager.formatField(0, 24, fecha);
	        recibo += '\r';
	    }

	    if (!isPrintingEnabled()) {
    		if (num_serie != null && num_serie.length() > 0) {
    			recibo += "TML ";
    			recibo += num_serie;
    		    if (stan_string != null && stan_string.length() > 0) {
        		    recibo += " STAN ";
                    recibo += stan_string;
                }
    			recibo += '\r';
    		}

            // For a normal sale the AUT line goes here. For a reversal it is written after this
            // block, just before the STORNO banner, so it appears once in either case.
            if (!tipoRec) {
                if (mod_on_string != null && mod_on_string.length() > 0) {
                    recibo += "Mod. Online     B.C. ";
                    recibo += mod_on_string;
                    recibo += '\r';
                }

                if (num_aut != null && num_aut.length() > 0) {
                    recibo += "AUT. ";
                    recibo += num_aut;
                    if (num_op != null && num_op.length() > 0) {
                        recibo += " OPER. ";
                        recibo += num_op;
                    }
                    recibo += '\r';
                }
            }

	    	if (comp_esc != null && comp_esc.length() > 0) {
    			recibo += "PAN ";
                recibo += TicketManager.formatField(22, 20, comp_esc);
    			recibo += '\r';
    		}

            if (caducidad != null && caducidad.length() > 0) {
                recibo += "SCAD ";
                recibo += TicketManager.formatField(22, 19, caducidad);
                recibo += '\r';
            }
	    }
	    
	    if (tipoRec) {
			if (!isPrintingEnabled() && num_aut != null && num_aut.length() > 0) {
				recibo += "AUT. ";
				recibo += num_aut;
				if (num_op != null && num_op.length() > 0) {
				    recibo += " OPER. ";
					recibo += num_op;
				}
				recibo += '\r';
			}
            recibo += "  ------ STORNO ------  ";
            recibo += '\r';
        }
	    
        if (importe != null && importe.length() > 0) {
    	    recibo += '\r';
    	    // When printing is enabled, one extra blank line is added before the amount.
    	    if (isPrintingEnabled()) recibo += '\r';
    	    recibo += "IMPORTO EUR ";
            recibo += TicketManager.formatField(22, 12, importe);
            recibo += '\r';
            recibo += '\r';
    	}

	    if (!isPrintingEnabled()) {
    	    recibo += "    TRANS. ESEGUITA";
    		recibo += '\r';
    	    // muestraCorteNoFirma must not be null, since equals is called on it. The value "2"
    	    // leaves out the signature block and its cut line.
    	    if (!muestraCorteNoFirma.equals("2")) {
                if (tipoRec)
                    recibo += "- FIRMA DELL'ESERCENTE -";
                else
                    recibo += "-- FIRMA DEL TITOLARE --";
    	    	recibo += '\r';
    	    	recibo += '\r';
    	    	recibo += '\r';
    	    	recibo += '\r';
    	    	recibo += "------------------------";
    			recibo += '\r';
    	    }

            // Pie del ticket
            if (BravoService.parameters != null) {
                recibo += '\r';
                // The recAdic slots are reused for the footer texts, overwriting the header values
                // read above.
                recAdic[0] = BravoService.parameters.getText(5, 155);
                if (recAdic[0] != null && TicketManager.parseTicketFlag(recAdic[0]) != 0) {
                    recibo += recAdic[0];
                    recibo += '\r';
                }
                recAdic[1] = BravoService.parameters.getText(5, 156);
                if (recAdic[1] != null && TicketManager.parseTicketFlag(recAdic[1]) != 0) {
                    recibo += recAdic[1];
                    recibo += '\r';
                }
                recAdic[2] = BravoService.parameters.getText(5, 157);
                if (recAdic[2] != null && TicketManager.parseTicketFlag(recAdic[2]) != 0) {
                    recibo += recAdic[2];
                    recibo += '\r';
                }
                recAdic[3] = BravoService.parameters.getText(5, 158);
                if (recAdic[3] != null && TicketManager.parseTicketFlag(recAdic[3]) != 0) {
                    recibo += recAdic[3];
                    recibo += '\r';
                }
                recAdic[4] = BravoService.parameters.getText(5, 159);
                if (recAdic[4] != null && TicketManager.parseTicketFlag(recAdic[4]) != 0) {
                    recibo += recAdic[4];
                    recibo += '\r';
                }
                recAdic[5] = BravoService.parameters.getText(5, 92);
                if (recAdic[5] != null && TicketManager.parseTicketFlag(recAdic[5]) != 0) {
                    recibo += recAdic[5];
                    recibo += '\r';
                }
                recAdic[6] = BravoService.parameters.getText(5, 93);
                if (recAdic[6] != null && TicketManager.parseTicketFlag(recAdic[6]) != 0) {
                    recibo += recAdic[6];
                    recibo += '\r';
                }
                recAdic[7] = BravoService.parameters.getText(5, 94);
                if (recAdic[7] != null && TicketManager.parseTicketFlag(recAdic[7]) != 0) {
                    recibo += recAdic[7];
                    recibo += '\r';
                }
            }
	    }
	    
	    return recibo;
	}
			
	// -------------------------------------------------------------------------------------------------------------------
	// Metodes auxiliars
	// -------------------------------------------------------------------------------------------------------------------
	
	private void openPinpadConfig(int param1, int param2) {
		// Configuracio parametres pinpad
		Intent intent = new Intent(this, PinpadConfigActivity.class);
        intent.putExtra("USUARIO", PinPadLorlavan.getRefundId());
        intent.putExtra("PASSWORD", "");
        intent.putExtra("FUNCTION", param1);
        intent.putExtra("AMOUNT", param2);
        // The result comes back under REQUEST_CODE_15, with FUNCTION and AMOUNT passed through
        // unchanged from the arguments.
        startActivityForResult(intent, REQUEST_CODE_15);
	}
	
	/**
	 * The amounts screen opens only when the service is bound, the timeout stop is off and a sync
	 * is pending. Otherwise the request is parked in importesPending with pendingAction set to the
	 * timeout, and the main screen is restored.
	 */
	private void openImportesScreen(int amountValue, int paymentType, int paymentLabel, int abonadoButtons, int cardDetected) {
		DebugLog.debug(TAG, "abrirPantallaImportes()");
		// Cleared first so that a deferred open does not leave an amount from an earlier screen.
		printAmount = 0;
		if (!serviceBound) {
			DebugLog.debug(TAG, "abrirPantallaImportes() !mBound ");
        	pendingAction = timeoutSeconds;
            importesPending = true;
            restoreMainScreen();
        }
		else if (timeOutStop) {
			DebugLog.debug(TAG, "abrirPantallaImportes() mStopped ");
        	pendingAction = timeoutSeconds;
            importesPending = true;
            restoreMainScreen();
        }
        else if (!isSyncPending()) {
        	DebugLog.debug(TAG, "abrirPantallaImportes() !mEstoyEnPrimerPlano ");
        	pendingAction = timeoutSeconds;
            importesPending = true;
            restoreMainScreen();
        }
		else {
			closeLayout();
			DebugLog.debug(TAG, "abrirPantallaImportes() mBound ");
			
			hideDispatchScreen();
			finishActivityIfOpen(getFareType());
			importesPending = false;
			importesOpen = true;
			
		  	// Inicio MENU IMPORTES
			startImportesActivity(amountValue, paymentType, paymentLabel, abonadoButtons, cardDetected);
		}
    }
	
	private void endImportesActivity(int retornAmount, int result, int mainAmount, int extraAmount, int otherAmount, int tollAmount, int printVal, int screenType) {
		DebugLog.debug(TAG, "endActivityImportes() carrera=" + mainAmount);
		
		importesPending = false;
		importesOpen = false;
		if (BravoService.rideAmount != mainAmount) {
			DebugLog.debug(TAG, "Importe modificado " + BravoService.rideAmount + " -> " + mainAmount);
		    BravoService.rideAmount = mainAmount;
		}
		if (BravoService.extrasAmount != extraAmount) {
			DebugLog.debug(TAG, "Extras modificados " + BravoService.extrasAmount + " -> " + extraAmount);
		    BravoService.extrasAmount = extraAmount;
		}
		// Unlike the ride and extras amounts, which are overwritten whenever they differ (even
		// with zero), other and toll amounts are only taken when positive, so a zero here keeps
		// the previous value.
		if (BravoService.variousAmount != otherAmount && otherAmount > 0) {
			DebugLog.debug(TAG, "Varios modificados " + BravoService.variousAmount + " -> " + otherAmount);
		    BravoService.variousAmount = otherAmount;
		    BravoService.supplementsAmount += otherAmount;
		}
		if (BravoService.tollsAmount != tollAmount && tollAmount > 0) {
			DebugLog.debug(TAG, "Peajes modificados " + BravoService.tollsAmount + " -> " + tollAmount);
		    BravoService.tollsAmount = tollAmount;
		    BravoService.supplementsAmount += tollAmount;
		}
		printAmount = printVal;
		loadDisplayText(printVal);		// Carga datos de Importes
		updateRadarIcons();
		
		// Resultado de la pantalla de Importes es OK
		if (result == RESULT_OK) {				
			// A return amount takes precedence over the chosen payment type. A card choice with a
			// zero amount starts nothing and does not end the service.
			if (retornAmount > 0) {
			    DebugLog.debug(TAG, "RETORNO A DESPACHADO");
				startPinpadOperation(1, 3, "RETORNO", 0);
			}
			// TARJETA SELECCIONADA
			else if (screenType == 1) {
				// IMPORTE DIFERENTE DE CERO
				if (printVal > 0) 
				    startPaymentByCard(printVal);
			}
			// CONTADO seleccionado
			else {
				endService2("CONTADO");
			}
		}			
		// Resultado de la pantalla de Importes es KO
		else {
		    // El abonado se paga en la calle
			if (pendingTypeA == 2) {
			    DebugLog.debug(TAG, "ABONADO CALLE");

                // The layout is loaded only when invokeIngenicoPrivativa returns false.
                if(!invokeIngenicoPrivativa()) {
                    loadLayoutAbonadoCalle2();
                }
			}
			// El abonado se paga de otra manera
			else if (BravoService.subscriberRide && BravoService.currentRide != null) {
				// caso especial de retorno a despachado
				if (retornAmount > 0) {
				    DebugLog.debug(TAG, "RETORNO A DESPACHADO");
					startPinpadOperation(1, 3, "RETORNO", 0);
				}
				// Es abonado
				else {
					// currentRide is non-null here because the enclosing condition checks it.
					int abType = BravoService.currentRide.getClientType();
					DebugLog.debug(TAG, "ABONADO DESPACHO tipoCliente=" + abType);
					if (BravoService.isCardClientType(abType)) {
						boolean wasPending = invokeIngenicoPrivativa();
						if (!wasPending) {
							loadLayoutAbonadoTarjeta2();
						}
					}
					else if (BravoService.isTotalsClientType(abType)) {
						openTotalsActivity();
					}
					else {
						endService2("ABONADO");
					}
				}
			}
		}
		// Cierre menu de importes
		closeImportesActivity();
	}
			
	private void onAbonadoResult(int resultCode, Intent data) {
		if (data == null || resultCode != RESULT_OK) {
			return;
		}
		String rcLabelOut = data.getStringExtra("subscriber");
		// The name is stored before the numbers are compared, so it is kept even when the
		// subscriber turns out not to match.
		BravoService.setSubscriberName(data.getStringExtra("name"));

		int t1;
		int t2;
		try {
			t1 = Integer.parseInt(BravoService.currentRide.getSubscriberNumber());
			t2 = Integer.parseInt(rcLabelOut);
		}
        catch (NumberFormatException e) {
			// An unparsable number on either side forces 0 against 1, so a parse failure always
			// takes the mismatch path. Numbers are compared as integers, so "007" and "7" match.
			t1 = 0;
			t2 = 1;
		}

        if (t1 == t2) {
            BravoService.subscriberChecked = true;
            handleScreenState();
        }
		else {
		    String msg1 = "ERROR, EL NUMERO DE ABONADO DE LA TARJETA NO COINCIDE CON EL DE CENTRAL";
            String msg2 = "ABONADO INCORRECTO";
        	showNeutralDialog(msg1, msg2, false);
			screenState = 0;
			appInit2();
		}
	}

    // -------------------------------------------------------------------------------------------------------------------
    // funcio: guarda el valor de la transaccio segons el tipus
    // -------------------------------------------------------------------------------------------------------------------
    public static void storeImport(int type, String value) {
        // Null or empty values and types other than 0, 1 and 4 are ignored. Any stored value sets
        // nifValid.
        if (value != null && value.length() > 0) {
            if (type == 0) {
                txsImportAb = value;
                nifValid = true;
                DebugLog.debug(TAG, "storePersistTx(TD_IMPORT_AB) " + value);
            } else if (type == 1) {
                txsImportServei = value;
                nifValid = true;
                DebugLog.debug(TAG, "storePersistTx(TD_IMPORT_SERVEI) " + value);
            } else if (type == 4) {
                txsAcepDespV2 = value;
                nifValid = true;
                DebugLog.debug(TAG, "storePersistTx(TD_ACEP_DESP_V2) " + value);
            }
        }
    }

    private void openActivityForResult(Intent txIntent, int rxCode) {
    	// A request code of zero or less starts nothing and leaves any open fare activity in
    	// place.
    	if (rxCode > 0){
    		int fType = getFareType();
    		// The open fare activity is closed before the new one is launched, and the request
    		// code is recorded before startActivityForResult.
    		if (fType > 0) finishActivityIfOpen(fType);
            DebugLog.debug(TAG, "myOpenActivityForResult(" + rxCode + ")");
    		setActiveRequestCode(rxCode);
    		startActivityForResult(txIntent, rxCode);
    	}
    }	
    
    // -------------------------------------------------------------------------------------------------------------------
    // Parametros por defecto
    // -------------------------------------------------------------------------------------------------------------------
    private void loadPreferenceDefaults(SharedPreferences prefs) {
    	// A null argument falls back to the "tdconfig" preferences.
    	if(prefs == null) {
			prefs = getSharedPreferences("tdconfig", MODE_PRIVATE);
		}
		if(prefs != null) {
			// Stored texts only fill in values that are empty. Newlines are turned into '\r' to
			// match the receipt line separator.
			if ((BravoService.receiptText == null || BravoService.receiptText.length() == 0)
				&& prefs.contains("RECIBO")) {
        		BravoService.receiptText = prefs.getString("RECIBO", "");
            	BravoService.receiptText = BravoService.receiptText.replaceAll("\n", "\r");
            }
			if ((BravoService.summaryText == null || BravoService.summaryText.length() == 0)
				&& prefs.contains("RESUMEN")) {
        		BravoService.summaryText = prefs.getString("RESUMEN", "");
            	BravoService.summaryText = BravoService.summaryText.replaceAll("\n", "\r");
            }
		} 
    }
    
    public static void setRingtoneUri(Uri newUri) {
    	// URIs are compared by their string form, so setting an equal URI again neither replaces
    	// it nor logs. Null always clears it.
    	if (newUri == null) {
    		photoUri = null;
            DebugLog.debug(TAG, "set_ringtoneUri() = null");
    	}
    	else if (photoUri == null) {
    		photoUri = newUri;
            DebugLog.debug(TAG, "set_ringtoneUri() " + newUri.toString());
    	}
    	else if (!photoUri.toString().equals(newUri.toString())) {
    		photoUri = newUri;
            DebugLog.debug(TAG, "set_ringtoneUri() " + newUri.toString());
    	}
    }    
    
}
