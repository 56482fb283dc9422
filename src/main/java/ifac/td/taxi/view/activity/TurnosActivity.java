/*
 * Lists entries parsed from the "SUBASTA" extra and returns the chosen one's leading id as
 * "DESPACHO". The text is split on "#", and the first idSize characters of each part (6 by
 * default) go into despachos while the rest is shown through TurnosAdapter. Because both are
 * filled in the same order, a list position indexes straight into despachos. The back key may be
 * consumed by BravoService instead of closing the screen.
 */
package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;

import ifac.td.taxi.R;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.view.adapter.TurnosAdapter;

import java.util.ArrayList;

public class TurnosActivity extends Activity implements OnItemClickListener {

	
	public static final String SEPARATOR = "#";
	private static String logTag = "TurnosActivity";

	protected ListView turnosList;
	protected TurnosAdapter turnosAdapter;
	private ArrayList<String> despachos;
	
	void setScreenLayout(int layout)
	{
		setContentView(layout);
		
		// evitar que la pantalla se vaya a repose
		if (TDActivity.getPendingCount() == 0 || 
            TDActivity.getPendingCount() == 1)
		{
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else if (TDActivity.getPendingCount() == 2)
		{
			// liberar la pantalla para que pueda ir a reposo
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DebugLog.debug(logTag, "onCreate()");		
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setScreenLayout(R.layout.turnos);
		
		// getExtras() must not be null, because the intent has to carry extras.
		String turnos = getIntent().getExtras().getString("SUBASTA");
        int idSize = getIntent().getExtras().getInt("IDSIZE", 6);
		
		// Crear la lista de datos...
		turnosList = (ListView)findViewById(R.id.listViewTurnos);
		// Hook an item click listener on the turnos list.
		turnosList.setOnItemClickListener(this);
		
		turnosAdapter = new TurnosAdapter(this);
		turnosList.setAdapter(turnosAdapter);

		turnosAdapter.clear();

		despachos = new ArrayList<String>();

		TurnosParser parser = new TurnosParser();
		parser.setText(turnos);
		// Stops at the first part no longer than idSize, including the "" that getPart returns
		// past the end. With idSize 6, "ABC123Main St#XYZ789Plaza" gives ids ABC123 and XYZ789 and
		// shows "Main St" and "Plaza", but a short part ends the loop and drops everything after
		// it.
		for (int i = 0; ; i++) {
			// Use our parser to get each part.
			String part = parser.getPart(i);
			if (part.length() > idSize)	{
                despachos.add(part.substring(0, idSize));
                turnosAdapter.addItem(part.substring(idSize));
            }
			if (part.length() <= idSize) {
				break;
			}
		}
		turnosList.setAdapter(turnosAdapter);

        ConversionUtils.applyScreenOrientation(this);
	}
	
	@Override
	public void onDestroy() {
		DebugLog.debug(logTag, "onDestroy()");
		super.onDestroy();
		finish();
	}
	
	@Override
	public void onPause() {
		DebugLog.debug(logTag, "onPause()");
		super.onPause();
	}
	
	@Override
	public void onResume() {
		DebugLog.debug(logTag, "onResume()");
		super.onResume();
	}
	
	@Override
	public void onStart() {
		DebugLog.debug(logTag, "onStart()");
		super.onStart();
	}
	
	@Override
	public void onStop() {
		DebugLog.debug(logTag, "onStop()");
		super.onStop();
		// Finishing on stop closes the list once it is hidden.
		finish();
	}

	class TurnosParser {
	
		String[] parts;
		
		public String getPart(int index) {
			// Returning "" past the end is what lets the open-ended loop in onCreate stop.
			return index < parts.length ? parts[index] : "";
		}
		
		public void setText(String text) {
			// split drops trailing empty strings, so a text ending in "#" adds no extra part.
			parts = text.split(SEPARATOR);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
		Intent i = getIntent();
		// pos matches despachos because items were added to the adapter and the list together.
		i.putExtra("DESPACHO", despachos.get(pos));
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
		      // When BravoService.setBackPressed returns true, the key is consumed and the
		      // activity stays open.
		      if (BravoService.setBackPressed()) {
				return true;
			}
		  }
		  return super.onKeyDown(keyCode, event);
	}
	
}
