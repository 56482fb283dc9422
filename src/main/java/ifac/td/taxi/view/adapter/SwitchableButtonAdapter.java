/*
 * Supplies up to fourteen cells, each a fresh Button or, with useButtons off, an ImageView, and
 * lets callers disable single items. Slots are filled by setItem and counted by setItemCount.
 * getView reads the background, icon, label and enabled flag for the position, and a disabled item
 * is drawn with a different background and with setEnabled(false). Button height comes from
 * TDActivity.defaultWidth() and is reduced in landscape when the adapter was built without full
 * height. Empty slots are drawn invisible and report -1 from getItemId; every cell shares one
 * click listener and carries its position as view id.
 */
package ifac.td.taxi.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.td.taxi.DebugLog;

import ifac.td.taxi.R;
import ifac.td.taxi.app.App;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.display.DisplayUtils;
import ifac.td.taxi.view.activity.TDActivity;

public class SwitchableButtonAdapter extends BaseAdapter {

    public static final int MAX_ITEMS = 14;
    /**
     * Holds the position of the most recent getView call; the views take their id from it.
     */
    int currentPosition;

    View.OnClickListener clickListener = null;
    public boolean useButtons = true;
    private Context context;

    private int itemCount = MAX_ITEMS;
    /**
     * Minimum height for newly created ImageViews; a maxImageHeight of 0 means no maximum is set.
     */
    private int imageHeight = 114;
    private int maxImageHeight = 0;

    /**
     * When false, buttons in landscape are 80% of the default height.
     */
    private boolean fullHeight = true;

    private Integer[] resourceIds = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private StateListDrawable[] backgrounds = {null, null, null, null, null, null, null, null, null, null, null, null, null, null};
    private String[] labels = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    /**
     * Per-slot flags, all 14 entries long; every item starts enabled.
     */
    private boolean[] enabledStates = {true, true, true, true, true, true, true, true, true, true, true, true, true, true};

    /**
     * Same as the three-argument constructor with fullHeight true.
     */
    public SwitchableButtonAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        imageHeight = 114;
        maxImageHeight = 0;
        this.fullHeight = true;
    }

    public SwitchableButtonAdapter(Context context, View.OnClickListener clickListener, boolean fullHeight) {
        this.context = context;
        this.clickListener = clickListener;
        imageHeight = 114;
        maxImageHeight = 0;
        this.fullHeight = fullHeight;
    }

    // disabled items get a different background
    private void applyBackground(Context context, Button button, int index) {
        // Called from getView for each button, so enable and disable changes show the next time
        // the cell is drawn.
        if (enabledStates[index]) {
            button.setBackgroundDrawable(backgrounds[index]);
        } else {
            button.setBackgroundDrawable(AppUtils.getButtonDrawable(4, context));
        }
    }

    public void setItemCount(int count) {
        // Counts above 14 are ignored and keep the previous value.
        if (count <= resourceIds.length) itemCount = count;

    }

    public void setItem(int position, StateListDrawable background, int resource, String label) {
        // set item's background, image and label
        if (position < MAX_ITEMS) {
            if (position < backgrounds.length) backgrounds[position] = background;
            if (position < resourceIds.length) resourceIds[position] = resource;
            if (position < labels.length) labels[position] = label;
        }
    }

    public String getLabel(int position) {
        // Returns an empty string for a slot with neither label nor icon; an index outside 0 to 13
        // throws ArrayIndexOutOfBoundsException, as it does in enableItem and disableItem.
        if (labels[position].length() == 0 && resourceIds[position] == 0) return "";
        return labels[position];
    }

    public void enableItem(int position) {
        enabledStates[position] = true;
    }

    public void disableItem(int position) {
        enabledStates[position] = false;
    }

    public boolean isItemEnabled(int position) {
        return enabledStates[position];
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Empty slots report -1; others report their icon resource id, which is 0 for a text-only
        // slot.
        if (labels[position].length() == 0 && resourceIds[position] == 0) return -1;
        return resourceIds[position];
    }

    // create a new view for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retValue;
        if (position >= MAX_ITEMS) {
            DebugLog.error("ImageAdapter", "ERROR: position=" + position);
            // Positions of 14 or more are logged and drawn as the last slot.
            position = MAX_ITEMS - 1;
        }

        currentPosition = position;
        StateListDrawable bkg = backgrounds[position];
        if (useButtons) {
            // A new Button is built on each call; convertView is ignored in this branch.
            Button button = new Button(context);
            retValue = button;
            applyBackground(context, button, position);
            button.setText(labels[position]);
            button.setTextColor(Color.WHITE);
            button.setSingleLine(true);

            // Text-only items get 32 dip text; items with an icon use 18 with autoPrint and 11
            // without.
            if (resourceIds[position] == 0 && labels[position] != null && labels[position].length() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32f);
            } else {
                if (TDActivity.autoPrint) {
                    button.setTextSize(18f);
                } else {
                    button.setTextSize(11f);
                }
            }
            int buttonHeight = TDActivity.defaultWidth();
            if (!fullHeight && DisplayUtils.isLandscape(App.getInstance())) {
                // Example: a default of 150 px becomes 120 px in landscape when fullHeight is
                // false.
                buttonHeight = 8 * buttonHeight / 10;
            }

            button.setHeight(buttonHeight);
            // Disabled items stay visible, but setEnabled(false) keeps them from reacting to
            // clicks.
            button.setEnabled(isItemEnabled(position));

            button.setFocusable(false);
            button.setClickable(true);
            button.setId(currentPosition);
            button.setOnClickListener(clickListener);
            button.setFocusable(false);
            try {
                if (labels[position].length() == 0 && resourceIds[position] == 0) {
                    button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aceptar, 0, 0); // hace invisibles las imágenes de los botones vacíos
                    button.setVisibility(View.INVISIBLE);
                } else if (resourceIds[position] == 0) {
                    button.setCompoundDrawablesWithIntrinsicBounds(0, resourceIds[position], 0, 0);
                } else {
                    Drawable pic = context.getResources().getDrawable(resourceIds[position]);
                    if (TDActivity.autoPrint) {
                        // With autoPrint the icon keeps its size and moves down by an eighth of
                        // the height, e.g. 15 px for a 120 px button.
                        pic.setBounds(0, buttonHeight / 8, pic.getIntrinsicWidth(), pic.getIntrinsicHeight() + buttonHeight / 8);
                        button.setCompoundDrawables(null, pic, null, null);
                        button.setVisibility(View.VISIBLE);
                    } else {
                        pic.setBounds(0, 0, (int) ((float) pic.getIntrinsicWidth() * .75), (int) ((float) pic.getIntrinsicHeight() * .75));
                        // Without autoPrint the icon is drawn at 75% size and the top padding is a
                        // ninth of the height, e.g. 13 px for 120 px.
                        button.setPadding(0, (int) ((float) buttonHeight / 9.0), 0, 0);
                        button.setCompoundDrawables(null, pic, null, null);
                        button.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Resources.NotFoundException ex) {
                button.setCompoundDrawablesWithIntrinsicBounds(0, resourceIds[position], 0, 0);
                ex.printStackTrace();
            }
        } else {
            ImageView imageView;
            // A new ImageView is built first; when convertView is given, it replaces this one
            // below and the new view is dropped.
            imageView = new ImageView(context);
            imageView.setBackgroundDrawable(bkg);

            imageView.setImageResource(resourceIds[position]);
            imageView.setId(currentPosition);
            imageView.setOnClickListener(clickListener);
            imageView.setFocusable(false);
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                // Scale type, minimum height and any maximum height are set only on views created
                // here.
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setMinimumHeight(imageHeight);
                retValue = imageView;

                if (maxImageHeight > 0) {
                    imageView.setMaxHeight(maxImageHeight);
                }
            } else {
                // A recycled view takes this position's background, image, id and listener; its
                // other attributes are kept.
                imageView = (ImageView) convertView;
                imageView.setBackgroundDrawable(bkg);
                imageView.setImageResource(resourceIds[position]);
                imageView.setId(currentPosition);
                imageView.setOnClickListener(clickListener);
                retValue = imageView;
            }
            // Visibility is set on new and recycled views alike, so a reused view that was hidden
            // becomes visible again when its slot has content.
            if (labels[position].length() == 0 && resourceIds[position] == 0) {
                imageView.setImageResource(R.drawable.aceptar); // hace invisibles las imágenes de los botones vacíos

                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
        }

        return retValue;
    }
}
