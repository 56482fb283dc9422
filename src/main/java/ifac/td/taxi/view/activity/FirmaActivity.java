/*
 * Builds a full-screen signature screen: onCreate inserts a DrawView into the viewdraw container
 * and a two-column SwitchableButtonAdapter grid whose items use createButtonDrawable styles 0 and
 * 1. Taps come back to onClick keyed by view id: id 0 crops and hands off the drawn area, and id 1
 * clears the canvas. onDestroy resets TDActivity.firmaShown when the screen goes away.
 */
package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.td.taxi.DrawView;

import ifac.td.taxi.R;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;

/**
 * Captures a signature drawn on a DrawView and passes the cropped bitmap to PinPadLorlavan. It
 * finishes with RESULT_OK on success and RESULT_CANCELED if the crop fails.
 */
public class FirmaActivity 
extends 
Activity 
implements 
View.OnClickListener
 {

	private static final String TAG = "FirmaActivity";
	private GridView gridView = null;

	/**
	 * Holds the strokes; it stays null when the layout has no viewdraw container.
	 */
	DrawView signatureView = null;
	private SwitchableButtonAdapter adapter = null;

	/**
	 * Builds a StateListDrawable for a style number: 0 uses btn_verde, 1 btn_rojo, 2 btn_azul, 3
	 * btn_naranja, 4 btn_gris and 6 btn_groc, each with its _push image for the pressed state. Any
	 * other number, or a resource failure, returns null, the latter after logging. States are
	 * added as pressed, focused, then the empty set, because StateListDrawable uses the first
	 * match and the empty set matches every state.
	 */
	private StateListDrawable createButtonDrawable(int i) {

		switch( i ) {
		case 0:
			try {  
				StateListDrawable localStateListDrawable2 = new StateListDrawable();  
				localStateListDrawable2.addState(new int[] { 
						android.R.attr.state_pressed },  
						getResources().getDrawable(R.drawable.btn_verde_push));  
				localStateListDrawable2.addState(new int[] { 
						android.R.attr.state_focused },  
						getResources().getDrawable(R.drawable.btn_verde));  
				localStateListDrawable2.addState(new int[0],  
						getResources().getDrawable(R.drawable.btn_verde));  
				return localStateListDrawable2;  
			} catch (Exception localException2) { 
				Log.e(TAG, "Exception in getState()" +localException2.getMessage());  
				return null; 
			}  

		case 3:
			try {  
				StateListDrawable localStateListDrawable4 = new StateListDrawable();  
				localStateListDrawable4.addState(new int[] { 
						android.R.attr.state_pressed },  
						getResources().getDrawable(R.drawable.btn_naranja_push));  
				localStateListDrawable4.addState(new int[] { 
						android.R.attr.state_focused },  
						getResources().getDrawable(R.drawable.btn_naranja));  
				localStateListDrawable4.addState(new int[0],  
						getResources().getDrawable(R.drawable.btn_naranja));  
				return localStateListDrawable4;  
			} catch (Exception localException4) { 
				Log.e(TAG, "Exception in getState()" +localException4.getMessage());  
				return null; 
			}

		case 1:
			try {  
				StateListDrawable localStateListDrawable5 = new StateListDrawable();  
				localStateListDrawable5.addState(new int[] { 
						android.R.attr.state_pressed },  
						getResources().getDrawable(R.drawable.btn_rojo_push));  
				localStateListDrawable5.addState(new int[] { 
						android.R.attr.state_focused },  
						getResources().getDrawable(R.drawable.btn_rojo));  
				localStateListDrawable5.addState(new int[0],  
						getResources().getDrawable(R.drawable.btn_rojo));  
				return localStateListDrawable5; 
			} catch (Exception localException5) { 
				Log.e(TAG, "Exception in getState()" +localException5.getMessage());  
				return null; 
			}

		case 2:
			try {  
				StateListDrawable localStateListDrawable6 = new StateListDrawable();  
				localStateListDrawable6.addState(new int[] {
						android.R.attr.state_pressed },  
						getResources().getDrawable(R.drawable.btn_azul_push));  
				localStateListDrawable6.addState(new int[] {
						android.R.attr.state_focused },  
						getResources().getDrawable(R.drawable.btn_azul));  
				localStateListDrawable6.addState(new int[0],  
						getResources().getDrawable(R.drawable.btn_azul));  
				return localStateListDrawable6;  
			} catch (Exception localException6) { 
				Log.e(TAG, "Exception in getState()" +localException6.getMessage());  
				return null; 
			}

		case 6:
			try {  
				StateListDrawable localStateListDrawable3 = new StateListDrawable();  
				localStateListDrawable3.addState(new int[] {  
						android.R.attr.state_pressed },  
						getResources().getDrawable(R.drawable.btn_groc_push));  
				localStateListDrawable3.addState(new int[] {  
						android.R.attr.state_focused },  
						getResources().getDrawable(R.drawable.btn_groc));  
				localStateListDrawable3.addState(new int[0],  
						getResources().getDrawable(R.drawable.btn_groc));  
				return localStateListDrawable3;  
			} catch (Exception localException3) {  
				Log.e(TAG, "Exception in getState()" +localException3.getMessage());  
				return null; 
			}

		case 4:
			try {  
				StateListDrawable localStateListDrawable7 = new StateListDrawable();  
				localStateListDrawable7.addState(new int[] { 
						android.R.attr.state_pressed },  
						getResources().getDrawable(R.drawable.btn_gris_push));  
				localStateListDrawable7.addState(new int[] {
						android.R.attr.state_focused },  
						getResources().getDrawable(R.drawable.btn_gris));  
				localStateListDrawable7.addState(new int[0],  
						getResources().getDrawable(R.drawable.btn_gris));  
				return localStateListDrawable7; 
			} catch (Exception localException7) {  
				Log.e(TAG, "Exception in getState()" +localException7.getMessage());  
				return null; 
			} 

		default:
			return null;
		}
	}

	/**
	 * Only logs, so back does not close the screen.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed()");
	}


	/**
	 * Id 0 saves the signature and finishes; id 1 clears the canvas and keeps the screen open.
	 */
	@Override
	public void onClick(View v) {

		int i = v.getId();
	
		Log.d(TAG, "EN onClick " + i );
		
		
		if( i == 0 && signatureView != null ) {
			// The dirty bounds are inclusive, hence the +1: left 10 and right 109 give a width of
			// 100.
			int width = signatureView.getDirtyRight() + 1 - signatureView.getDirtyLeft();
			int height = signatureView.getDirtyBottom() + 1 - signatureView.getDirtyTop();

			Log.d(TAG, "Original size Width="+width+" Heigth="+height);
			
			// The drawing cache must be enabled for getDrawingCache to supply the bitmap that
			// createBitmap crops.
			signatureView.setDrawingCacheEnabled(true);
			try {
				// createBitmap throws when the rectangle goes outside the cached bitmap or has a
				// non-positive size, and that exception lands in the catch below.
				PinPadLorlavan.setSignatureBitmap(Bitmap.createBitmap( signatureView.getDrawingCache(),
						signatureView.getDirtyLeft(),signatureView.getDirtyTop(), width, height));
				signatureView.setDrawingCacheEnabled(false);
				setResult(RESULT_OK, getIntent() );
				finish();

			} catch (Exception ex) {
				ex.printStackTrace();
				signatureView.setDrawingCacheEnabled(false);
				setResult(RESULT_CANCELED, getIntent() );
				finish();
			}

		} else if( i == 1 ) {
			signatureView.clear2();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FULLSCREEN
			  );
		setContentView(R.layout.firma);

		LinearLayout layout = (LinearLayout) findViewById(R.id.viewdraw);
		
		if (layout != null) {
			// Created in code and added to the container so the signature can be read back from
			// its drawing cache.
			signatureView = new DrawView(this);
			layout.addView(signatureView);
			signatureView.setDrawingCacheEnabled(true);
			signatureView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		}

		gridView = new GridView(getApplicationContext());
		gridView = (GridView) findViewById(R.id.gridviewfirma);
		adapter = new SwitchableButtonAdapter(this.getApplicationContext(), this);
		adapter.useButtons = true;
		gridView.setNumColumns(2);
		adapter.setItemCount(2);
		// Item 0 uses style 0 (btn_verde) and item 1 style 1 (btn_rojo); onClick tests ids 0 and
		// 1.
		adapter.setItem(0, createButtonDrawable(0), 
				R.drawable.aceptar, 
				getString(R.string.strAceptar));
		adapter.setItem(1, createButtonDrawable(1), 
				R.drawable.cerrar, 
				getString(R.string.strCancelar));
		gridView.setAdapter(adapter);
	}


	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onDestroy() {

		Log.d(TAG, "onDestroy()");
		// Resets TDActivity.firmaShown as the screen is torn down.
		TDActivity.firmaShown = false;
		super.onDestroy();
		finish();
	}
}
