/*
 * Collects a user name, the current password and a new password typed twice, and returns them to
 * the caller as extras on the launching intent. onCreate prefills the user and current password
 * from the incoming extras and builds a two-button grid. On accept, onClick checks the new
 * password's length and its mix of letters and digits, and checks that both copies match. Failures
 * are reported through a toast while the screen stays open. Toasts go through a main-looper
 * Handler, whose pending messages are dropped in onDestroy.
 */
package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;

import ifac.td.taxi.R;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;

/**
 * Actividad que permite cambiar la contraseña del usuario de la pasarela de cobro Lorlavan
 *
 */
public class PinpadChangePasswordActivity extends Activity implements View.OnClickListener {
	private static String TAG = "PinpadChangePasswordActivity";

	public static final String EXTRA_USER = "USUARIO";
	public static final String EXTRA_PASSWORD = "PASSWORD";
	public static final String EXTRA_NEW1 = "NEW1";

	private GridView gridView = null;
	private SwitchableButtonAdapter actionGrid = null;
	private String user = "";
	private String password = "";

	/**
	 * Bound to the main looper, so toasts sent through it are shown on the UI thread. Codes 1 and
	 * 2 both read the text stored under MSG_ID; other codes are ignored.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
			case 2: {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String text = bundle.getString("MSG_ID");
					if (text != null) {
						// 2 shows a long toast, 1 a short one
						Toast.makeText(PinpadChangePasswordActivity.this, text,
								msg.what == 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private Context getAppContext() {
		return this.getApplicationContext();
	}

	private StateListDrawable buildButtonDrawable(int colorId) {
		return AppUtils.getButtonDrawable(colorId, getAppContext());
	}

	/**
	 * Comprueba que la contraseña contenga al menos una letra y un dígito
	 *
	 * @param str
	 * @return
	 */
	private boolean isValidPassword(String str) {
		// Only ASCII letters and digits count, and other characters are allowed but ignored.
		// abc1234 passes; 1234567, abcdefg and null fail.
		boolean foundDigit = false;
		boolean foundLetter = false;
		if (str != null) {
			for (int n = 0; n < str.length(); n++) {
				char ch = str.charAt(n);
				if (((ch >= '0') && (ch <= '9'))) {
					foundDigit = true;
				} else if (((ch >= 'a') && (ch <= 'z'))
						|| ((ch >= 'A') && (ch <= 'Z'))) {
					foundLetter = true;
				}
				// Scanning stops as soon as both kinds have been seen.
				if (foundDigit & foundLetter) {
					break;
				}
			}
		}
		return foundDigit & foundLetter;
	}

	/**
	 * Muestra el texto en un toast largo
	 *
	 * @param text
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			DebugLog.debug(TAG, "showToast() " + text);
			// Code 2 selects the long toast in the handler.
			AppUtils.sendStringMessage(handler, text, "MSG_ID", 2);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		String newPassword1 = null;
		String newPassword2 = null;
		DebugLog.debug(TAG, "EN onClick");
		// A null view is handled like the cancel button.
		int id = ((v != null) ? v.getId() : 1);
		// 1 is the cancel button's grid position, and it returns RESULT_CANCELED.
		if (id == 1) {
			Intent data = getIntent();
			setResult(RESULT_CANCELED, data);
			finish();
		} else if (id == 0) {
			Intent data = getIntent();
			// User and current password are copied into the result before the new password is
			// checked, with no checks of their own.
			EditText editText = findViewById(R.id.editTextUsuarioLorlavan);
			if (editText != null) {
				user = editText.getText().toString();
				data.putExtra(EXTRA_USER, user);
			}
			editText = findViewById(R.id.editTextOldPasswordLorlavan);
			if (editText != null) {
				password = editText.getText().toString();
				data.putExtra(EXTRA_PASSWORD, password);
			}
			editText = findViewById(R.id.editTextPasswordNew1Lorlavan);
			if (editText != null) {
				newPassword1 = editText.getText().toString();
				// Checks run in this order: length, then the letter and digit mix, then the match.
				// With abc123 only the length error shows; with abcdefg only the mix error shows.
				if ((newPassword1 == null) || newPassword1.length() < 7) {
					showToast("ERROR:\rLA NUEVA CONTRASEÑA DEBE TENER AL MENOS 7 CARACTERES");
					// Returning here keeps the screen open so the user can correct the input.
					return;
				}
				if (!isValidPassword(newPassword1)) {
					showToast("ERROR:\rLA NUEVA CONTRASEÑA DEBE CONTENER AL MENOS UNA LETRA Y UN NúMERO");
					return;
				}
				data.putExtra(EXTRA_NEW1, newPassword1);
			}
			editText = findViewById(R.id.editTextPasswordNew2Lorlavan);
			if (editText != null) {
				newPassword2 = editText.getText().toString();
			}
			// This also fails when either new-password field is missing from the layout, since its
			// value then stays null.
			if ((newPassword1 != null) && (newPassword2 != null) && (newPassword1.length() > 0) && newPassword1.equals(newPassword2)) {
				setResult(RESULT_OK, data);
				finish();
			} else {
				showToast("ERROR: NUEVA CONTRASEÑA NO COINCIDE");
			}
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

		setContentView(R.layout.pinpad_change_password);

		// Without extras, the fields keep their empty defaults.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			user = b.getString(EXTRA_USER);
			password = b.getString(EXTRA_PASSWORD);
		}

		EditText editText = findViewById(R.id.editTextUsuarioLorlavan);
		if (editText != null) {
			editText.setText(user);
		}
		editText = findViewById(R.id.editTextOldPasswordLorlavan);
		if (editText != null) {
			editText.setText(password);
		}

		gridView = new GridView(getApplicationContext());
		gridView = findViewById(R.id.gridviewokcancel);

		actionGrid = new SwitchableButtonAdapter(getApplicationContext(), this);
		actionGrid.useButtons = true;
		// Position 0 is accept and 1 is cancel, matching the ids onClick checks.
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
		if (handler != null) {
			// Drops queued toast messages so none is handled after the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
		finish();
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
		// Leaving the foreground closes the screen; unless accept already set a result, the caller
		// gets RESULT_CANCELED.
		finish();
	}
}
