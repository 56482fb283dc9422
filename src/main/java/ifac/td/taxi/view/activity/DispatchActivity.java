/*
 * Shows a full-screen dispatch offer with a grid of buttons and reports the chosen action back to
 * the launching activity. onCreate copies the offer from the intent extras into static fields, and
 * setupButtons fills the grid from them. onStart then starts a one-second Timer whose ticks are
 * posted to the main thread and handled by onTimerTick, which may rebuild the grid or finish the
 * screen on its own. Both onClick and onTimerTick end through finishWithResult, which copies the
 * static state into the result intent. The static fields outlive each instance and are exposed
 * through static accessors, so they still hold the last dispatch after the screen closes.
 */
package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;

import ifac.td.taxi.R;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.view.adapter.TextButtonAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class DispatchActivity 
extends 
Activity 
implements  
View.OnClickListener 
{
	private static String TAG = "DispatchActivity";
	
	/**
	 * Static, so these outlive the activity; onDestroy clears them only when they still point at
	 * this instance's grid.
	 */
	private static GridView gridView = null;
	private static TextButtonAdapter adapter = null;

	private static String dispatchNumber = "000000";
	private static int 	predispatch = 0;		
	/**
	 * Compared with "1" to auto-accept after five counted ticks, and with "0" to allow the time
	 * grid and to let the acceptButtonId slot finish; null is stored as "0".
	 */
	private static String  autoAccept = "0";		
	/**
	 * Only the character code of the first character is used, as a bit mask in setupButtons; null
	 * is stored as "1".
	 */
	private static String canReject="1";		
	/**
	 * Holds the last code passed to finishWithResult: -1 (Activity.RESULT_OK) or 0
	 * (Activity.RESULT_CANCELED).
	 */
	private static int		resultCode = -1;
	/**
	 * Sent back as the TIEMPO extra. It is set to 255 on reject, auto-accept and timeout, and to a
	 * grid value or 60 when a time button is tapped. onCreate does not reset it.
	 */
	private static int 	time = 255;
	private static boolean	finished = true;
	/**
	 * Counts timer ticks since onCreate, or since onStart created a new Timer; ticks that arrive
	 * while TDActivity setup is pending are not counted.
	 */
	private static int tickCount = 0;
	private TextView text2View = null;
	private TextView text3View = null;
	private TextView text4View = null;
	/**
	 * Grid positions compared with the clicked view's id in onClick; setupButtons rewrites both
	 * fields and sets acceptButtonId to -1 when that slot is blanked.
	 */
	private static int cancelButtonId = 0;
	private static int acceptButtonId = 1;
	/**
	 * Updated only in the time-grid branch of setupButtons; onClick reads it to decide whether
	 * landscape positions need remapping.
	 */
	private static int orientation = Configuration.ORIENTATION_PORTRAIT;

	private Timer timer = null;
	private TimerTask timerTask = null;
	private Handler handler = null;
	/**
	 * Set by the first tick that arrives while TDActivity setup is pending, so the second such
	 * tick cancels the screen.
	 */
	private static boolean fallbackSent = false; 

		
	public static String getDispatchNumber() {
		return dispatchNumber;
	}

	/**
	 * Null becomes "000000", so the DISP_NUMBER extra is never null.
	 */
	public static void setDispatchNumber(String string) {
		if( string == null )
			string = "000000";

		DebugLog.debug(TAG, "set_dispatchNumber="+string);
		DispatchActivity.dispatchNumber = string;
	}

	public static void setFinished(boolean b) {
		DebugLog.debug(TAG, "set_finished="+b);
		DispatchActivity.finished = b;
	}

	public static int getPredispatch() {
		return predispatch;
	}

	public static void setPredispatch(int i) {
		DebugLog.debug(TAG, "set_predespacho="+i);
		DispatchActivity.predispatch = i;
	}

	public static void setAutoAccept(String string) {
		if( string == null)
			string = "0";

		DebugLog.debug(TAG, "set_autoaccept="+string);
		DispatchActivity.autoAccept = string;
	}

	public static String getAutoAccept() {
		return autoAccept;
	}

	public static void setTime(int i) {

		DebugLog.debug(TAG, "tiempo="+i);
		DispatchActivity.time = i;
	}

	public static void setCanReject(String string) {
		if( string == null)
			string = "1";

		DebugLog.debug(TAG, "set_canReject="+string);
		DispatchActivity.canReject = string;
	}

	public static int getTime() {

		return time;
	}

	public static void setResultCode(int i) {
		DebugLog.debug(TAG, "set_resultCode="+i);
		DispatchActivity.resultCode = i;
	}

	public static int getResultCode() {

		return resultCode;
	}

	/**
	 * Style numbers are passed to AppUtils unchanged.
	 */
	private StateListDrawable getButtonDrawable(int style) {

		return AppUtils.getButtonDrawable(style, getAppContext());
	}

	public static boolean isFinished() {

		return finished;
	}

	public static String getCanReject() {

		return canReject;
	}

	private int getOrientation() {

		return getResources().getConfiguration().orientation;
	}
	private Context getAppContext() {

		return getApplicationContext();
	}

	
		/**
		 * Runs once a second on the main thread. While TDActivity setup is pending, the first tick
		 * rebuilds the grid with style 4 for both button kinds and the second tick finishes with
		 * RESULT_CANCELED and time 255. Otherwise, with auto-accept on, the screen finishes with
		 * RESULT_OK on tick 6 (tickCount > 5). Without auto-accept, tick 1 rebuilds the grid with
		 * vertical style 1, and from then on tickCount >= 1 lets the acceptButtonId slot finish in
		 * onClick.
		 */
		private void onTimerTick() {
			
			if(! TDActivity.isSetupDone() ) {
				if( ! fallbackSent ) {
					setupButtons(4, 4);
					fallbackSent = true;
				} else {
					setTime(255);
					finishWithResult(0);
				}
				return;
			}
			
			++tickCount;
			if( autoAccept.equals("1") ) {
				if( tickCount > 5)  {
					setTime(255); 
					finishWithResult(-1);
				}
			} else {
				if( tickCount == 1) {	
					setupButtons(1, 0);					
				}
			}
		}

	    
	/**
	 * Reuses the launching intent as the result data and adds DISP_NUMBER, PREDISPATCH, AUTOACCEPT
	 * and TIEMPO from the static fields. It marks the dispatch finished and clears TDActivity's
	 * dispatch-started flag before calling finish.
	 */
	public void finishWithResult(int result) {

		DebugLog.debug(TAG, "finishDispatchActivity() "+ result);
		Intent intent = getIntent();
		intent.putExtra("DISP_NUMBER", getDispatchNumber());
		intent.putExtra("PREDISPATCH", getPredispatch());
		intent.putExtra("AUTOACCEPT", getAutoAccept());
		intent.putExtra("TIEMPO", getTime());
		setResultCode(result);
		setResult(result, intent);
		setFinished(true);
		TDActivity.setDispatchStarted(false);
		finish();
	}

	
	/**
	 * Builds a fresh adapter on each call, so earlier items are dropped. When
	 * TDActivity.tiempoFlag is set and auto-accept is off, it lays out the eight intArray8 values
	 * plus an optional 60 button, with no cancel slot. Otherwise it shows a single strAceptar
	 * button at position 0. The last slot is then shown or blanked according to the canReject
	 * mask. canReject and autoAccept must be set before this is called.
	 */
	public void setupButtons(int vertStyle, int horizStyle) {

		gridView = new GridView(getApplicationContext());
		gridView = (GridView) findViewById(R.id.gridviewokcancel);

		adapter = new TextButtonAdapter(getApplicationContext(), this);
		adapter.useButtons = true;
	
		if( TDActivity.tiempoFlag && 
				DispatchActivity.autoAccept.equals("0")) {

			orientation = getOrientation();

			// Set to -1, so the cancel branch in onClick matches only a view whose id is -1; in
			// this layout a value is chosen through the time branch instead.
			cancelButtonId = -1;

			if( orientation == Configuration.ORIENTATION_LANDSCAPE ) {

				// Twelve slots in four columns: the values go in 0..7, the optional 60 in 8,
				// positions 9 and 10 are left to the adapter, and slot 11 holds the reject button.
				acceptButtonId	 = 11;
				gridView.setNumColumns(4);

				adapter.setItemCount(acceptButtonId + 1);
				
				// Each pair of values shares a style and a column: intArray8[0] goes at 0 and [1]
				// at 4, [2] at 1 and [3] at 5, and so on. When horizStyle is 0 the pairs get
				// styles 0, 2, 6 and 3; any other horizStyle is applied to all eight.
				adapter.setItem(0,
						getButtonDrawable(horizStyle),
						0,
						String.valueOf(TDActivity.intArray8[0]) );

				adapter.setItem(4,
						getButtonDrawable(horizStyle),
						0,
						String.valueOf(TDActivity.intArray8[1]) );
				
				adapter.setItem(1,
						getButtonDrawable((horizStyle==0 ? 2 : horizStyle)),
						0,
						String.valueOf(TDActivity.intArray8[2]) );

				adapter.setItem(5,
						getButtonDrawable((horizStyle==0 ? 2 : horizStyle)),
						0,
						String.valueOf(TDActivity.intArray8[3]) );
				
				adapter.setItem(2,
						getButtonDrawable((horizStyle==0 ? 6 : horizStyle)),
						0,
						String.valueOf(TDActivity.intArray8[4]) );

				adapter.setItem(6,
						getButtonDrawable((horizStyle==0 ? 6 : horizStyle)),
						0,
						String.valueOf(TDActivity.intArray8[5]) );
				
				adapter.setItem(3,
						getButtonDrawable((horizStyle==0 ? 3 : horizStyle)),
						0,
						String.valueOf(TDActivity.intArray8[6]) );

				adapter.setItem(7,
						getButtonDrawable((horizStyle==0 ? 3 : horizStyle)),
						0,
						String.valueOf(TDActivity.intArray8[7]) );
				// The extra 60 button is added only when the last value is below 60; onClick maps
				// position 8 to time 60.
				if( TDActivity.intArray8[7] < 60 )
					adapter.setItem(8,
							getButtonDrawable((horizStyle==0 ? 1 : horizStyle)),
							0,
							"60");

			} else {

				// Ten slots in two columns: the values in order at 0..7, the optional 60 at 8, and
				// the reject slot at 9.
				acceptButtonId = 9;
				gridView.setNumColumns(2);

				adapter.setItemCount(acceptButtonId + 1);
				
				adapter.setItem(0,
						getButtonDrawable(horizStyle),
						0,
						String.valueOf(TDActivity.intArray8[0]) );
				
				adapter.setItem(1,
						getButtonDrawable(horizStyle),
						0,
						String.valueOf(TDActivity.intArray8[1]) );
				
				adapter.setItem(2,
						getButtonDrawable((horizStyle==0 ? 2 : horizStyle)),
						0,
						String.valueOf(TDActivity.intArray8[2]) );
				
				adapter.setItem(3,
						getButtonDrawable((horizStyle==0 ? 2 : horizStyle)),
						0,
						String.valueOf(TDActivity.intArray8[3]) );
				
				adapter.setItem(4,
						getButtonDrawable((horizStyle==0 ? 6 : horizStyle)),
						0,
						String.valueOf(TDActivity.intArray8[4]) );

				adapter.setItem(5,
						getButtonDrawable((horizStyle==0 ? 6 : horizStyle)),
						0,
						String.valueOf(TDActivity.intArray8[5]) );
				
				adapter.setItem(6,
						getButtonDrawable((horizStyle==0 ? 3 : horizStyle)),
						0,
						String.valueOf(TDActivity.intArray8[6]) );

				adapter.setItem(7,
						getButtonDrawable((horizStyle==0 ? 3 : horizStyle)),
						0,
						String.valueOf(TDActivity.intArray8[7]) );
				if( TDActivity.intArray8[7] < 60 )
					adapter.setItem(8,
							getButtonDrawable((horizStyle==0 ? 1 : horizStyle)),
							0,
							"60");
			}
		} else {
			// Position 0 is the strAceptar button; position 1 is filled by the mask step below.
			adapter.setItemCount(2);
			adapter.setItem(0,
					getButtonDrawable(horizStyle),
					R.drawable.aceptar,
					getString(R.string.strAceptar) );
			// In this layout, position 0 finishes with RESULT_OK in onClick and position 1 with
			// RESULT_CANCELED.
			acceptButtonId = 1;
			cancelButtonId = 0;
		}

		// The mask is the character code, not the digit value. Example: "1" is 49 (binary 110001),
		// so bit 0 is set and the slot is shown with vertStyle. "3" is 51 (110011), so bits 0 and
		// 1 are set and style 1 becomes 2. "0" is 48 and "2" is 50, so bit 0 is clear, the slot is
		// blanked and acceptButtonId becomes -1. An empty value leaves 0, which also blanks the
		// slot.
		int cr = 0;
		if( getCanReject() != null && getCanReject().length() > 0 ) {
			cr = getCanReject().charAt(0);
		}

		if( (cr & 1) == 0 )  {
			adapter.setItem(acceptButtonId, null, 0, "");
			acceptButtonId = -1;
		} else {
			
			if((cr & 2) == 2 && vertStyle == 1)
				vertStyle = 2;
			// This slot shows the cerrar icon and the strCancelar label; in onClick it finishes
			// with RESULT_CANCELED.
			adapter.setItem(acceptButtonId, getButtonDrawable(vertStyle),
					R.drawable.cerrar,
					getString(R.string.strCancelar) );
		}
		gridView.setAdapter(adapter);
	}

	/**
	 * Only logs, so the default back handling never closes this screen.
	 */
	@Override
	public void onBackPressed() {
		DebugLog.debug(TAG, "onBackPressed()");
	}

	/**
	 * Treats the view id as a grid position. The acceptButtonId slot always resets time to 255,
	 * but it finishes only after the first counted tick and only with auto-accept off; before
	 * that, the tap changes nothing else. Any other id chooses a time: positions below 8 take
	 * intArray8 at the remapped index and position 8 takes 60, both finishing with RESULT_OK.
	 */
	@Override
	public void onClick(View v) {

		int buttonIndex = v.getId();

		DebugLog.debug(TAG, "onClick() "+buttonIndex+" layout=ACEPTA_DESPACHO");

		if( acceptButtonId >= 0 && 
				buttonIndex == acceptButtonId ) {
			setTime(255);
			if( tickCount >= 1 && 
					DispatchActivity.autoAccept.equals("0")) {
				
				finishWithResult(0);
			}
		} else if( buttonIndex == cancelButtonId ) {
			setTime(255); 
			finishWithResult(-1);
		} else {
			// Example: tapping position 5 maps to index 3, so time becomes intArray8[3]; positions
			// 0 and 7 keep their own index.
			if( orientation == Configuration.ORIENTATION_LANDSCAPE ) {
				// the 4-column grid is filled column by column; map the position back to the value index
				if( buttonIndex == 4 ) buttonIndex = 1; else
					if( buttonIndex == 1 ) buttonIndex = 2; else
						if( buttonIndex == 5 ) buttonIndex = 3; else
							if( buttonIndex == 2 ) buttonIndex = 4; else
								if( buttonIndex == 6 ) buttonIndex = 5; else
									if( buttonIndex == 3 ) buttonIndex = 6;

				// Redraws the eight value buttons with the fixed styles 0, 2, 6 and 3 before the
				// screen finishes.
				adapter.setItem(0,
						getButtonDrawable(0),
						0,
						String.valueOf(TDActivity.intArray8[0]) );

				adapter.setItem(4,
						getButtonDrawable(0),
						0,
						String.valueOf(TDActivity.intArray8[1]) );

				adapter.setItem(1,
						getButtonDrawable(2),
						0,
						String.valueOf(TDActivity.intArray8[2]) );

				adapter.setItem(5,
						getButtonDrawable(2),
						0,
						String.valueOf(TDActivity.intArray8[3]) );

				adapter.setItem(2,
						getButtonDrawable(6),
						0,
						String.valueOf(TDActivity.intArray8[4]) );

				adapter.setItem(6,
						getButtonDrawable(6),
						0,
						String.valueOf(TDActivity.intArray8[5]) );

				adapter.setItem(3,
						getButtonDrawable(3),
						0,
						String.valueOf(TDActivity.intArray8[6]) );

				adapter.setItem(7,
						getButtonDrawable(3),
						0,
						String.valueOf(TDActivity.intArray8[7]) );
			}

			// Positions above 8 fall through without finishing.
			if( buttonIndex < 8 ) { 
				setTime(TDActivity.intArray8[buttonIndex]);
				finishWithResult(-1);
			} else if( buttonIndex == 8 ) {
				setTime(60);
				finishWithResult(-1);
			}
		}
	}

	/**
	 * getExtras() is dereferenced without a null check, so the launching intent must carry a
	 * bundle.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		DebugLog.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);		

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FULLSCREEN
			  );
		// The time-grid layout is used only when TDActivity.tiempoFlag is set, matching the branch
		// in setupButtons.
		if(TDActivity.tiempoFlag)
			setContentView(R.layout.dispatch_italy);
		else
			setContentView(R.layout.dispatch);

		setFinished(false);
		
		Intent intent = getIntent();

		// Each text line is hidden with GONE when its extra is missing or empty, so the layout
		// closes up around it.
		String text2 = intent.getExtras().getString("TEXT2");
		text2View = (TextView) findViewById(R.id.TextView02);
		if(text2!=null && text2.length()>0) {
			text2View.setText(text2);
			text2View.setVisibility( View.VISIBLE );
		} else {
			text2View.setVisibility( View.GONE );
		}

		String text3 = intent.getExtras().getString("TEXT3");
		text3View = (TextView) findViewById(R.id.TextView03);
		if(text3!=null && text3.length()>0) {
			text3View.setText(text3);
			text3View.setVisibility( View.VISIBLE );
		} else {
			text3View.setVisibility( View.GONE );
		}

		String text4 = intent.getExtras().getString("TEXT4");
		text4View = (TextView) findViewById(R.id.TextView04);
		if(text4!=null && text4.length()>0) {
			text4View.setText(text4);
			text4View.setVisibility( View.VISIBLE );
		} else {
			text4View.setVisibility( View.GONE );
		}

		// These are stored before setupButtons runs, because setupButtons reads autoAccept and
		// canReject.
		setDispatchNumber(intent.getExtras().getString("DISP_NUMBER"));
		// Bundle.getInt returns 0 when the key is absent.
		setPredispatch(intent.getExtras().getInt("PREDISPATCH"));
		setAutoAccept(intent.getExtras().getString("AUTOACCEPT"));
		setCanReject(intent.getExtras().getString("CAN_REJECT"));

		// Reset for each instance because the static flag would otherwise carry over from the
		// previous dispatch.
		fallbackSent = false;
	    // The initial grid uses vertical style 4 until tick 1 rebuilds it.
	    setupButtons(4, 0);		
	    
		tickCount = 0;
		
		ConversionUtils.applyScreenOrientation(this);
	}

	@Override
	public void onDestroy() {

		DebugLog.debug(TAG, "onDestroy");
		// Clears the static views only when they still belong to this instance, so a newer
		// instance's grid is left alone.
		if( gridView != null && gridView == findViewById(R.id.gridviewokcancel) ) {
			gridView = null;
			adapter = null;
		}
		super.onDestroy();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed when BravoService.setBackPressed returns true; otherwise the default
		// key handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK &&
				BravoService.setBackPressed()) {

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {

		DebugLog.debug(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onRestart() {

		DebugLog.debug(TAG, "onRestart");
		super.onRestart();
	}

	@Override
	public void onResume() {

		DebugLog.debug(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onStart() {

		DebugLog.debug(TAG, "onStart");
		super.onStart();
		
		// A new Timer exists only after onStop has discarded the old one, and that is also when
		// the tick count restarts.
		if( timer == null ) {
			timer = new Timer();
			
			tickCount = 0;
		}

		if( handler == null ) {
			handler = new Handler();
		}

		// TimerTask runs on the Timer's background thread, so each tick is posted to this
		// main-thread Handler, where onTimerTick can touch views. The local copy means a tick that
		// is already queued still has its handler after onStop nulls the field.
		final Handler tickHandler = handler;
		timerTask = new TimerTask() {
			@Override
			public void run() {
				tickHandler.post( new Runnable() {

					@Override
					public void run() {
						onTimerTick();
					}
				});
			}
		};
		
		// The first tick comes after one second and then one arrives every second. A TimerTask can
		// be scheduled only once, so onStart builds a new one each time.
		timer.schedule(timerTask, 1000, 1000);
	}

	@Override
	public void onStop() {

		DebugLog.debug(TAG, "onStop");

		// Cancelling stops further ticks. The finish call below then ends the screen whenever it
		// stops, so it is never resumed from the background.
		if( timer != null ) {
			timer.cancel();
			timer = null;
		}
		handler = null;
		timerTask = null;
		
		super.onStop();
		finish();
	}
 }
