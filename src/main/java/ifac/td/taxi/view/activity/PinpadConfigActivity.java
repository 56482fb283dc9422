/*
 * Lets the user edit the payment gateway user name and password and returns them to the caller,
 * together with the AMOUNT and FUNCTION values this activity received. onCreate reads USUARIO,
 * PASSWORD, AMOUNT and FUNCTION from the launching intent, prefills the two fields and builds an
 * accept and cancel grid. On accept, onClick writes the edited fields and the unchanged amount and
 * function back into that same intent as the result. The back key is first offered to
 * BravoService, and the screen finishes as soon as it stops.
 */
package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;

import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;

import ifac.td.taxi.R;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;

/**
 * Actividad que gestiona el usuario y la contraseña de la pasarela de pagos Lorlavan
 *
 */
public class PinpadConfigActivity extends Activity implements View.OnClickListener {
	private static String TAG = "PinpadConfigActivity";
	private GridView gridView = null;
	private SwitchableButtonAdapter actionGrid = null;
	private String user = "";
	private String password = "";
	/**
	 * Not editable here; carried from the input extras to the result unchanged.
	 */
	private int amount = 0;
	private int function = 0;

	private Context getAppContext() {
		return this.getApplicationContext();
	}

	private StateListDrawable buildButtonDrawable(int colorId) {
		return AppUtils.getButtonDrawable(colorId, getAppContext());
	}

	/**
	 * Static, so it is shared by all instances and outlives each of them; it is set in onCreate.
	 */
	static Context appContext;
	static Handler handler = new Handler();

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		DebugLog.debug(TAG, "EN onClick");
		// A null view counts as cancel. Ids 0 and 1 are the accept and cancel grid positions set
		// in onCreate.
		int id = ((v != null) ? v.getId() : 1);
		if (id == 1) {
			Intent data = getIntent();
			setResult(RESULT_CANCELED, data);
			finish();
		} else if (id == 0) {
			Intent data = getIntent();
			EditText editText = findViewById(R.id.editTextUsuarioLorlavan);
			if (editText != null) {
				user = editText.getText().toString();
				// No checks are made here, so empty fields are returned as empty strings.
				data.putExtra("USUARIO", user);
			}
			editText = findViewById(R.id.editTextPasswordLorlavan);
			if (editText != null) {
				password = editText.getText().toString();
				data.putExtra("PASSWORD", password);
			}
			// Amount and function are sent back so the caller receives them along with the
			// credentials.
			data.putExtra("AMOUNT", amount);
			data.putExtra("FUNCTION", function);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.pinpadcfg);
		appContext = getApplicationContext();

		Bundle b = getIntent().getExtras();
		if (b != null) {
			user = b.getString("USUARIO");
			password = b.getString("PASSWORD");
			// Bundle.getInt gives 0 when the key is missing.
			amount = b.getInt("AMOUNT");
			function = b.getInt("FUNCTION");
		}

		EditText editText = findViewById(R.id.editTextUsuarioLorlavan);
		if (editText != null) {
			editText.setText(user);
		}
		editText = findViewById(R.id.editTextPasswordLorlavan);
		if (editText != null) {
			editText.setText(password);
		}

		gridView = new GridView(getApplicationContext());
		gridView = findViewById(R.id.gridviewokcancel);

		actionGrid = new SwitchableButtonAdapter(getApplicationContext(), this);
		actionGrid.useButtons = true;
		actionGrid.setItemCount(2);
		// Set gridview items to button layout
		actionGrid.setItem(0, buildButtonDrawable(0), R.drawable.aceptar,
				getString(R.string.strAceptar));
		actionGrid.setItem(1, buildButtonDrawable(1), R.drawable.cerrar,
				getString(R.string.strCancelar));
		gridView.setAdapter(actionGrid);
		ConversionUtils.applyScreenOrientation(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		DebugLog.debug(TAG, "onDestroy()");
		super.onDestroy();
		finish();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BravoService.setBackPressed is only called for the back key. When it returns true the
		// key is consumed and the screen stays; otherwise the default key handling applies.
		if ((keyCode != KeyEvent.KEYCODE_BACK) || !BravoService.setBackPressed()) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		DebugLog.debug(TAG, "onStop()");
		super.onStop();
		// Closing on stop means this screen never stays in the back stack; without an accepted
		// result the caller gets RESULT_CANCELED.
		finish();
	}
}
