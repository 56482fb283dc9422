/*
 * Shows the messages packed into the SUBASTA extra as a checkable list and returns the user's
 * choice as an activity result. onCreate splits the extra on '#'. It cuts each part into a
 * fixed-width dispatch id (IDSIZE, default 6) followed by its text, and builds the MessageItem
 * array. loadItems wraps those same objects in a MessageAdapter, so checkbox clicks in the rows
 * change the array that hasCheckedItems and the delete dialog read. Tapping a row returns that one
 * message with DELETE 0. The delete button, after confirmation, returns the ids of all checked
 * messages with DELETE 1.
 */
package ifac.td.taxi.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;

import ifac.td.taxi.R;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Actividad de la UI que muestra en forma de lista los mensajes recibidos en el extra SUBASTA
 *
 */
public class MsgListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static String TAG = "MsgListActivity";
	private ArrayAdapter<MessageItem> adapter;
	/**
	 * Parsed messages in the order they appear in SUBASTA; null until onCreate fills it. The
	 * adapter list holds the very same objects, so check state is shared between them.
	 */
	private MessageItem[] items = null;
	private ListView listView;

	/**
	 * Pide confirmación antes de devolver los mensajes marcados para borrar
	 */
	private void showDeleteConfirm(String title, String note) {
		// The dialog uses the second argument as its title and the first as its body, so callers
		// pass the long confirmation text first.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(note);
		alertDialogBuilder.setMessage(title);

		alertDialogBuilder.setPositiveButton(getString(R.string.strAceptar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The launching intent is reused as the result, so its original extras go back to
				// the caller together with the ones added here.
				Intent intent = getIntent();
				String numsRemoved = "";
				if (items != null) {
					// Checked ids are joined with no separator, and each one is exactly idSize
					// characters long. With idSize 6, checked items 123456 and 654321 give
					// 123456654321, and IDSIZE is sent with that width.
					for (int n = 0; n < items.length; n++) {
						// Index n is valid in the adapter because the adapter list was built from
						// items in the same order.
						MessageItem item = (MessageItem) adapter.getItem(n);
						numsRemoved += item.isChecked() ? item.getDispatchId() : "";
					}
				}
				// An empty TEXTO and DELETE 1 mark this result as a deletion, as opposed to the
				// single pick returned by onItemClick.
				intent.putExtra("DESPACHO", numsRemoved);
				intent.putExtra("TEXTO", "");
				intent.putExtra("IDSIZE", idSize);
				intent.putExtra("DELETE", 1);
				DebugLog.debug(TAG, "delete msgs=" + numsRemoved);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Cancel only closes the dialog; the current selection is kept.
		alertDialogBuilder.setNegativeButton(getString(R.string.strCancelar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		alertDialogBuilder.show();
	}

	/**
	 * Inicializa el contenido de la ListView de la UI con un array de items obtenido de la subasta
	 *
	 * @param toggle invierte la selección de todos los items antes de mostrarlos
	 */
	private void loadItems(boolean toggle) {
		// Each call replaces the whole content view, so the list, adapter and button grid are
		// rebuilt from scratch; this is how toggling refreshes the rows.
		setContentWithScreenFlags(R.layout.list_msg);

		listView = findViewById(R.id.listViewMsgList);
		listView.setOnItemClickListener(this);

		// Obtaining data
		ArrayList<MessageItem> sourceList = new ArrayList<>();
		if (items != null) {
			// Each item is inverted on its own rather than all being selected. Items that were
			// checked, unchecked become unchecked, checked.
			if (toggle) {
				for (int n = 0; n < items.length; n++) {
					items[n].toggle();
				}
			}
			// Only references are copied, so the adapter and items share the same MessageItem
			// objects.
			sourceList.addAll(Arrays.asList(items));
		}

		adapter = new MessageAdapter(this, sourceList);
		listView.setAdapter(adapter);

		gridView = new GridView(getApplicationContext());
		gridView = findViewById(R.id.gridviewmsgs);

		// The button positions reuse backButtonId, toggleButtonId and deleteButtonId, the same
		// numbers onClick compares with the clicked view's id.
		actionGrid = new SwitchableButtonAdapter(getApplicationContext(), this);
		actionGrid.useButtons = true;
		gridView.setNumColumns(3);
		actionGrid.setItemCount(3);
		actionGrid.setItem(backButtonId, buildButtonDrawable(2), R.drawable.back, getString(R.string.strBack));
		actionGrid.setItem(toggleButtonId, buildButtonDrawable(0), R.drawable.aceptar, getString(R.string.strToggleSelection));
		actionGrid.setItem(deleteButtonId, buildButtonDrawable(1), R.drawable.cerrar, getString(R.string.strBorrar));
		gridView.setAdapter(actionGrid);
	}
	
	private Context getAppContext() {
		return getApplicationContext();
	}

	private StateListDrawable buildButtonDrawable(int colorId) {
		return AppUtils.getButtonDrawable(colorId, getAppContext());
	}

	/**
	 * Rebuilds the screen with every item's check state inverted.
	 */
	private void toggleSelection() {
		loadItems(true);
	}

	/**
	 * @return true si hay al menos un item marcado
	 */
	private boolean hasCheckedItems() {
		boolean result = false;
		// Reads check state through the adapter, whose objects are those in items. Returns false
		// when nothing is loaded or the list is empty, and stops at the first checked item.
		if ((items != null) && (adapter != null)) {
			for (int n = 0; n < items.length; n++) {
				if (adapter.getItem(n).isChecked()) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Carga el layout y aplica el modo de pantalla encendida de la actividad principal
	 *
	 * @param resId
	 */
	void setContentWithScreenFlags(int resId) {
		setContentView(resId);
		// Modes 0 and 1 keep the screen on and mode 2 lets it turn off; any other mode leaves the
		// window flag as it is.
		if ((TDActivity.getKeepScreenOnMode() == 0) || (TDActivity.getKeepScreenOnMode() == 1)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else if (TDActivity.getKeepScreenOnMode() == 2) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		DebugLog.debug(TAG, "onBackPressed()");
		// Default back handling finishes with no result set, which the caller receives as
		// RESULT_CANCELED.
		super.onBackPressed();
	}

	public static final String SEPARATOR = "#";
	private GridView gridView = null;
	private SwitchableButtonAdapter actionGrid = null;

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int buttonPressed = v.getId();
		if (buttonPressed == toggleButtonId) {
			toggleSelection();
		} else if (buttonPressed == deleteButtonId) {
			// Nothing happens unless at least one message is checked. isFinishing keeps a dialog
			// from being shown while the activity is closing.
			if (hasCheckedItems() && !isFinishing()) {
				String title = getString(R.string.strConfirmarBorradoMensajeMultiple);
				showDeleteConfirm(title, getString(R.string.strBorrar));
			}
		} else if (buttonPressed == backButtonId) {
			onBackPressed();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.debug(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// Must run before any setContentView call, which happens later inside loadItems.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		items = null;
		String subasta = this.getIntent().getExtras().getString("SUBASTA");
		// Width of the dispatch id prefix on every message; 6 when IDSIZE is absent.
		idSize = this.getIntent().getExtras().getInt("IDSIZE", 6);

		// Example with idSize 6: 123456Hola#654321Adios splits into two parts, giving ids 123456
		// and 654321 with the texts Hola and Adios.
		MessageParser parser = new MessageParser();
		parser.parse(subasta);
		ArrayList<String> dispatchIds = new ArrayList<>();
		ArrayList<String> msgTexts = new ArrayList<>();
		String msg;
		int n = 0;
		// getPart returns an empty string past the end, which ends the loop. A part no longer than
		// idSize also ends it, so any parts after that one are never read.
		do {
			msg = parser.getPart(n++);
			if (msg.length() > idSize) {
				dispatchIds.add(msg.substring(0, idSize));
				msgTexts.add(msg.substring(idSize));
			}
		} while (msg.length() > idSize);

		items = new MessageItem[dispatchIds.size()];
		for (int i = 0; i < dispatchIds.size(); i++) {
			MessageItem msgItem = new MessageItem(msgTexts.get(i), dispatchIds.get(i));
			items[i] = msgItem;
		}

		// The UI is built only after items is filled, because loadItems copies from it.
		loadItems(false);
		ConversionUtils.applyScreenOrientation(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		DebugLog.debug(TAG, "onDestroy()");
		super.onDestroy();
		finish();
	}

    /* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns the tapped message alone with DELETE 0, reusing the launching intent as the
		// result as the delete path does. IDSIZE is sent as 6 here.
		if (adapter != null) {
			MessageItem item = adapter.getItem(position);
			if (item != null) {
				// prepare the result and return it to the parent Activity 
				Intent data = getIntent();
				data.putExtra("DESPACHO", item.getDispatchId());
				data.putExtra("TEXTO", item.getText());
				data.putExtra("IDSIZE", 6);
				data.putExtra("DELETE", 0);
				DebugLog.debug(TAG, "onItemClick position=" + position + " IDX=" + item.getDispatchId());
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		DebugLog.debug(TAG, "onPause()");
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		DebugLog.debug(TAG, "onResume()");
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		DebugLog.debug(TAG, "onStart()");
		super.onStart();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		DebugLog.debug(TAG, "onStop()");
		super.onStop();
		// The activity closes whenever it stops being visible, so it is not kept in the back
		// stack.
		finish();
	}

	/**
	 * Divide la subasta en sus mensajes
	 */
	class MessageParser {

		/**
		 * Filled by parse; getPart reads it, so parse must run first.
		 */
		String[] parts;

		/**
		 * @param index
		 * @return el mensaje en esa posición, o "" si no existe
		 */
		public String getPart(int index) {
			// Any index at or past the end yields an empty string, which the caller treats as the
			// stop signal.
			String result = "";
			if (index < parts.length) {
				result = parts[index];
			}
			return result;
		}

        /**
		 * @param subasta
		 */
		public void parse(String subasta) {
			// String.split takes a regular expression, and # has no special meaning in one.
			// Trailing empty parts are dropped, so a final # adds no item.
			parts = subasta.split(SEPARATOR);
		}
	}

    /**
	 * 
	 * Adaptador para las diferentes filas
	 *
	 */
	private static class MessageAdapter extends ArrayAdapter<MessageItem> {
		private LayoutInflater inflater;

		public MessageAdapter(Context context, List<MessageItem> msgItems) {
			// The layout and text view ids given here serve ArrayAdapter's own row building, which
			// getView replaces completely.
			super(context, R.layout.simplerow, R.id.rowTextView, msgItems);
			// Cache the LayoutInflate to avoid asking for a new one each time.
			inflater = LayoutInflater.from(context);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			CheckBox checkBox = null;
			MessageItem item = getItem(position);
			// Inflate only once...
			if (convertView == null) {
				// Holder pattern...
				try {
					// A new row is inflated only when no recycled view is offered. The holder and
					// the checkbox listener are attached once here and then stay with that row
					// view.
					convertView = inflater.inflate(R.layout.simplerow, null);
					textView = convertView.findViewById(R.id.rowTextView);
					checkBox = convertView.findViewById(R.id.CheckBox01);

					if ((textView != null) && (checkBox != null)) {
						ViewHolder holder = new ViewHolder(textView, checkBox);
						convertView.setTag(holder);
						// Handle check event
						checkBox.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The item comes from the checkbox tag, which is set again on
								// every bind below. A recycled row therefore always updates the
								// message it currently shows.
								CheckBox cb = (CheckBox) v;
								MessageItem msgItem = (MessageItem) cb.getTag();
								DebugLog.debug(TAG, "setChecked() " + cb.isChecked());
								msgItem.setChecked(cb.isChecked());
							}
						});
					}
				} catch (InflateException e) {
					DebugLog.error(TAG, "InflateException: " + e.getMessage());
				}
			} else {
				// Cached view
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				// Recycled rows get their views from the holder, so findViewById is not repeated
				// on each bind.
				checkBox = viewHolder.getCheckBox();
				textView = viewHolder.getLabel();
			}

			if (checkBox != null) {
				// Tag and check state must be set on every bind, since a recycled checkbox still
				// carries the previous item's values.
				checkBox.setTag(item);
			}
			if (checkBox != null) {
				checkBox.setChecked(item.isChecked());
			}
			if (textView != null) {
				textView.setText(item.getText());
			}
			return convertView;
		}
	}

	/**
	 * 
	 * Holder with the UI elements inside each row
	 * 
	 */
	public static class ViewHolder {
		private TextView label;
		private CheckBox checkBox;

		public ViewHolder() {
			this.label = null;
			this.checkBox = null;
		}

		public ViewHolder(TextView label, CheckBox checkBox) {
			this.checkBox = checkBox;
			this.label = label;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public void setLabel(TextView label) {
			this.label = label;
		}

		public TextView getLabel() {
			return label;
		}
	}

	/**
	 * 
	 * Model class
	 * 
	 */
	public static class MessageItem {
		/**
		 * Text is what follows the id prefix, and dispatchId is the fixed-width prefix itself.
		 */
		private String text;
		private String dispatchId;
		/**
		 * Changed by the row checkbox and by toggle; read when building the delete result.
		 */
		private boolean checked;

		// Constructors
		public MessageItem() {
			super();
			this.text = "";
			this.dispatchId = "";
			this.checked = false;
		}

		public MessageItem(String text, String dispatchId) {
			this();
			this.setText(text);
			this.setDispatchId(dispatchId);
		}

		public MessageItem(String text, String dispatchId, boolean checked) {
			this();
			this.setText(text);
			this.setDispatchId(dispatchId);
			this.checked = checked;
		}

		// Getters/Setters
		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public String getDispatchId() {
			return dispatchId;
		}

		public void setDispatchId(String dispatchId) {
			this.dispatchId = dispatchId;
		}

		public boolean isChecked() {
			return checked;
		}

		public void toggle() {
			this.checked = !this.checked;
		}

		@Override
		public String toString() {
			// Returns the message text alone, without the dispatch id.
			return text;
		}
	}

	/**
	 * id dispatch length
	 */
	private int idSize = 6;

	/**
	 * Back button id
	 */
	private int backButtonId = 0;

	/**
	 * Toggle button id
	 */
	private int toggleButtonId = 1;

	/**
	 * Delete button id
	 */
	private int deleteButtonId = 2;

	protected boolean enabled = false;
}
