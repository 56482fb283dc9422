/*
 * Shows the tickets passed in the launching intent and returns the user's choice through that same
 * intent as the result. The "TICKETS" extra holds strings with display text before "||$$" and a
 * buffer after it, and "TICKETS_TRIP_IDS" holds the trip ids in the same order. Tapping a row
 * returns TICKET_BUFF and TICKET_POS. The toggle button rebuilds the screen with every row checked
 * or unchecked. The delete button asks for confirmation, then returns the checked tickets' trip
 * ids in IDX with DELETE set to 1.
 */
package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class TicketsListActivity extends Activity {
    private static String logTag = TicketsListActivity.class.getSimpleName();
    /**
     * These ids serve as slot indices in setItem and as the values the click listener compares
     * against sender.getId().
     */
    private int backButtonId = 0;
    private int toggleButtonId = 1;
    private int deleteButtonId = 2;

    private SwitchableButtonAdapter buttonGridAdapter = null;
    private ArrayList<String> tickets;
    private ArrayList<String> tripIds;
    private TicketAdapter ticketAdapter;
    private GridView buttonGrid = null;
    private ListView ticketList;

    private boolean selectionMode = false;

    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View sender) {
            int sId = sender.getId();
            if (sId == toggleButtonId) {
                toggleSelection();
            } else if (sId == deleteButtonId) {
                // The isFinishing check keeps a dialog from being shown on an activity that is
                // already closing.
                if (hasSelectedTickets() && !isFinishing()) {
                    showConfirmDialog(getString(R.string.strConfirmarBorradoMensajeMultiple), getString(R.string.strBorrar));
                }
            } else if (sId == backButtonId) {
                onBackPressed();
            }
        }
    };

    private AdapterItemListener ticketClickListener = new AdapterItemListener();
    private class AdapterItemListener implements OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

            TicketItem item = (TicketItem)parent.getItemAtPosition(pos);
            // Keeps only the buffer after the marker, so "Fare 12||$$ABC" gives "ABC".
            String itemBuf = item.text.substring(item.text.indexOf("||$$") + 4);
            // The launching intent is reused as the result, so the caller gets back its own extras
            // plus these.
            Intent i = getIntent();
            i.putExtra("TICKET_BUFF", itemBuf);
            // pos counts only the non-empty tickets on screen, so it can differ from the item's
            // ticketId when empty strings were skipped.
            i.putExtra("TICKET_POS", pos);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    /**
     * The title is confirmText. Only the positive button returns a result; the negative one just
     * dismisses the dialog and leaves the screen open.
     */
    private void showConfirmDialog (String message, String confirmText) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(confirmText);
        dialogBuilder.setMessage(message);

        dialogBuilder.setPositiveButton(getString(R.string.strAceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = getIntent();

                ArrayList<String> ids = new ArrayList<String>();

                // Each item's ticketId is its index in the ticket extra, which is used as the index
                // into tripIds, so both lists must follow the same order.
                for (int t = 0; t <= ticketAdapter.getCount() - 1; t++) {
                    if (((TicketItem) ticketAdapter.getItem(t)).selected) {
                        ids.add(tripIds.get(Integer.parseInt(((TicketItem) ticketAdapter.getItem(t)).ticketId)));
                    }
                }

                // An ArrayList of trip id strings, in the order the checked rows appear.
                i.putExtra("IDX", ids);
                i.putExtra("DELETE", 1);

                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });

        dialogBuilder.setNegativeButton(getString(R.string.strCancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialogBuilder.show();
    }

    /**
     * Replaces the whole content view, so the list, its adapter and the button grid are all
     * rebuilt on each call. The selectable flag becomes every item's initial selected state.
     */
    private void populateList (boolean selectable) {
        setScreenLayout(R.layout.list_msg);

        ticketList = (ListView)findViewById(R.id.listViewMsgList);
        ticketList.setOnItemClickListener(ticketClickListener);

        // Read once; later rebuilds reuse the same lists.
        if (tickets == null)
            tickets = getIntent().getStringArrayListExtra("TICKETS");

        if (tripIds == null)
            tripIds = getIntent().getStringArrayListExtra("TICKETS_TRIP_IDS");

        ArrayList<TicketItem> dataList = new ArrayList<TicketItem>();
        int i = 0;
        // Empty ticket strings are skipped. i counts every ticket and becomes each kept item's
        // id.
        for (String ticket : tickets) {
            if (ticket.length() > 0) {
                dataList.add(new TicketItem(String.valueOf(i), ticket, selectable));
            }
            i++;
        }
        TicketItem[] dataArray = dataList.toArray(new TicketItem[dataList.size()]);

        ticketAdapter = new TicketAdapter(this, dataArray);
        ticketList.setAdapter(ticketAdapter);

		buttonGrid = new GridView(getApplicationContext());
		buttonGrid = (GridView)findViewById(R.id.gridviewmsgs);
		
		buttonGridAdapter = new SwitchableButtonAdapter(getApplicationContext(), buttonClickListener);
		buttonGridAdapter.useButtons = true;
		// Three columns hold the three buttons in one row.
		buttonGrid.setNumColumns(3);
		buttonGridAdapter.setItemCount(3);
		// The number passed to buttonBackground picks the drawable through
		// AppUtils.getButtonDrawable.
		buttonGridAdapter.setItem(backButtonId, buttonBackground(2), R.drawable.back, getString(R.string.strBack));
		buttonGridAdapter.setItem(toggleButtonId, buttonBackground(0), R.drawable.aceptar, getString(R.string.strToggleSelection));
		buttonGridAdapter.setItem(deleteButtonId, buttonBackground(1), R.drawable.cerrar, getString(R.string.strBorrar));

		buttonGrid.setAdapter(buttonGridAdapter);

    }

    /**
     * Stops at the first checked item and returns false for an empty list.
     */
    private boolean hasSelectedTickets () {
        boolean selected = false;
        for (int t = 0; t <= ticketAdapter.getCount() - 1; t++) {
            if (((TicketItem) ticketAdapter.getItem(t)).selected) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    private StateListDrawable buttonBackground (int id) {
        return AppUtils.getButtonDrawable(id, this);
    }

    /**
     * Because the rebuild sets selected to the new mode, switching it on checks every ticket and
     * switching it off clears them all, discarding any single checks.
     */
    private void toggleSelection () {
        selectionMode = !selectionMode;
        populateList(selectionMode);
    }

    /**
     * Keeps the screen on while TDActivity.getPendingCount() is 0 or 1 and releases it at 2. Any
     * other count leaves the flag as it was.
     */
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before populateList, because populateList calls setContentView and Android
        // rejects window features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.populateList(false);
		ConversionUtils.applyScreenOrientation(this);
	}
	
	@Override
	public void onDestroy() {
		DebugLog.debug(logTag, "onDestroy()");	
		super.onDestroy();
        finish();
	}
	
	@Override
	public void onPause()
	{
		DebugLog.debug(logTag, "onPause()");	
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		DebugLog.debug(logTag, "onResume()");
		super.onResume();
	}	
	
	@Override
	public void onStart()
	{
		DebugLog.debug(logTag, "onStart()");			
		super.onStart();
	}	
	
	@Override
	public void onStop()
	{
		DebugLog.debug(logTag, "onStop()");	
		super.onStop();
        // Finishing on stop means the screen closes once it is hidden and never comes back from
        // the background.
        finish();
	}

    /**
     * ticketId is the item's index in the ticket list extra. selected is changed by the row
     * checkbox.
     */
    private class TicketItem {
        public String ticketId;
        /**
         * Display text, then "||$$", then the buffer that a tap returns; getView needs the marker
         * to be present.
         */
        public String text;
        public boolean selected;

        public TicketItem (String ticketId, String text, boolean selected) {
            this.ticketId = ticketId;
            this.text = text;
            this.selected = selected;
        }
    }

    private class TicketAdapter extends ArrayAdapter<TicketItem> {
        public TicketAdapter(Context context, TicketItem[] tickets) {
            super(context, R.layout.simplerow, R.id.rowTextView, tickets);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row every call rather than reusing convertView, so each checkbox
            // listener is always bound to the current position.
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.simplerow, parent, false);
            TextView textView = (TextView) rowView.findViewById(R.id.rowTextView);
            CheckBox check = (CheckBox) rowView.findViewById(R.id.CheckBox01);

            String ticketText = ((TicketItem)getItem(position)).text.substring(0, ((TicketItem)getItem(position)).text.indexOf("||$$"));

            textView.setText(ticketText);
            check.setChecked(((TicketItem)getItem(position)).selected);
            // Writes the check state back into the item, so it survives scrolling and is what
            // hasSelectedTickets and the delete dialog read.
            check.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View checkBox) {
                    ((TicketItem)getItem(position)).selected = ((CheckBox)checkBox).isChecked();
                }
            });

            return rowView;
        }
    }
}
