package com.td.taxi;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Android service that speaks text passed in start intents through one shared TextToSpeech engine.
 * onCreate builds the engine with this service as the init listener; until onInit reports success,
 * a refused speak request is kept in pendingText and replayed once the engine is ready. All state
 * is static, so the static helpers see the engine of the running service instance.
 */
public class IfacTTS extends Service implements TextToSpeech.OnInitListener {							
	 
	private static String TAG = "tts";
	private static TextToSpeech tts = null;
	private static Handler handler = new Handler();
	private static boolean speaking = false;
	private static boolean ready = false;
	private static String pendingText = null;
	private static Locale spanishLocale;
	private static Locale catalanLocale;
			
	public static void setSpeaking2(boolean speak) {
		if (speaking != speak) {
			DebugLog.debug(TAG, "setSpeaking()=" + speak);
			speaking = speak;
		}	
	}
	
	// Catalan falls back to Spanish when Catalan itself is not available
	public static boolean isLocaleSupported(Locale locale) {
		try {
			// Only LANG_COUNTRY_AVAILABLE counts; if called before onCreate, tts and catalanLocale
			// are null and the caught exception yields false.
			if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
				return true;
			} else if (sameLanguage(locale, catalanLocale)) {
				if (tts.isLanguageAvailable(spanishLocale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
					return true;
				} else {
					return false;
				}
			}		
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		return false;
	}

	private static boolean sameLanguage(Locale l1, Locale l2) {
		return l1.getLanguage().equals(l2.getLanguage());
	}

	private void setLanguageIfAvailable(Locale locale) {
		try {
			// Same rule as isLocaleSupported: exact locale first, then Spanish for any Catalan
			// locale; otherwise the current language stays.
			if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
				tts.setLanguage(locale);
			} else if (sameLanguage(locale, catalanLocale)) {
				if (tts.isLanguageAvailable(spanishLocale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
					tts.setLanguage(spanishLocale);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();			
		}	
	}
	
	public static boolean isSpeaking() {
		return speaking;
	}

	public void stopSpeaking() {
		DebugLog.debug(TAG, "speakStop()");
		// Clearing pendingText first keeps onInit from replaying text queued before the stop.
		pendingText = null;
		if (tts == null) return; 
		if (tts.isSpeaking()) {
			tts.stop();
		}
	}
	
	public void speakWords2(final String speechstring1) {

		if (speechstring1 == null) return;
		if (speechstring1.length() <= 0) return;
		
		DebugLog.debug(TAG, "speakWords()=" + speechstring1);
        if (tts == null) return;

		// Speaking runs on the handler; QUEUE_FLUSH drops whatever is already being spoken or
		// queued, so the newest text wins.
		handler.post(new Runnable() {
			@Override
	    	public void run() {
				try {
					final String speechstring=speechstring1;
					setLanguageIfAvailable(Locale.getDefault());
					int spoken;
					if (Build.VERSION.SDK_INT >= 21) {
						// From API 21 the four-argument speak is used, with the runnable's hash
						// code as utterance id.
						spoken = tts.speak(speechstring, TextToSpeech.QUEUE_FLUSH, null, ""+this.hashCode());
	    		    } else {
	    		    	spoken = tts.speak(speechstring, TextToSpeech.QUEUE_FLUSH, null);					
	    		    }
					// Refused before the engine reported ready: onInit speaks it
					if (spoken == TextToSpeech.ERROR && !ready) {
						pendingText = speechstring;
					}
				} catch (Exception ex) {
					DebugLog.error(TAG, "setLanguage() failed...");				
				}	
	    	}
		});
	}
	
	@Override
	public IBinder onBind(Intent intent) {		
		DebugLog.debug(TAG, "onBind()");
		return null;
	}	
	
	@Override
	public void onCreate() {			
		DebugLog.debug(TAG, "onCreate()");
		ready = false;
		tts = new TextToSpeech(getApplicationContext(), this);
		spanishLocale = new Locale("es", "ES");
		catalanLocale = new Locale("ca", "ES");
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {		
		DebugLog.debug(TAG, "onDestroy()");
		if (tts != null) {
			DebugLog.debug(TAG, "shutdown()");
			tts.shutdown();
		}	
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {						
		DebugLog.debug(TAG, "onInit()=" + status);
		if (status == TextToSpeech.SUCCESS) {	
			try {
		        if (tts == null) return;
				tts.setLanguage(Locale.getDefault());
			} catch (Exception ex) {
				DebugLog.error(TAG, "setLanguage() failed...");				
			}	
			// ready is set even when setLanguage threw, so the pending text is still spoken.
			ready = true;
			if (pendingText != null) {
				String pending = pendingText;
				pendingText = null;
				// pendingText is cleared before the replay, and since ready is now true a refused
				// replay is not kept again.
				speakWords2(pending);
			}
		} else if (status == TextToSpeech.ERROR) {
			DebugLog.error(TAG, "Sorry! Text To Speech failed...");				
		}  			
	}
	
	@Override	
	public int onStartCommand(Intent intent, int flags, int startId) {	 	
		DebugLog.debug(TAG, "onStartCommand() startId=" + startId + " flags=" + flags);				

		if (intent != null) {		

			String textToSpeech	= intent.getStringExtra("TTS");
			String tryConnecting = intent.getStringExtra("STOP");
	        String checkEvery = intent.getStringExtra("CHECK");

	        // Extras run in a fixed order, STOP, then TTS, then CHECK, so a stop and new text in
	        // one intent silence old speech before the new text is posted.
	        if (tryConnecting != null && tryConnecting.length() > 0) {
	        	if (tryConnecting.equals("1")) {
	        		stopSpeaking();
	        	}
	        }	

	        if (textToSpeech != null && textToSpeech.length() > 0) {
	        	speakWords2(textToSpeech);
	        }
	        
	        // CHECK=1 clears the speaking flag once the engine is quiet; it never sets it.
	        if (checkEvery != null && checkEvery.length() > 0) {
	        	if (checkEvery.equals("1")) {
	        		if (tts != null) {
	        			if (!tts.isSpeaking()) {
	    					setSpeaking2(false);    				
	        			}
	        		}	
	        	}
	        }
		}
		
		super.onStartCommand(intent, flags, startId);	
		// START_REDELIVER_INTENT asks the system to restart the service with the last intent if it
		// is killed.
		return Service.START_REDELIVER_INTENT;
	}

}
