/*
 * Supplies the views for a grid of up to twelve action buttons. Each button's background, icon and
 * label sit in parallel arrays that setButton fills before the grid is shown. getView reads those
 * arrays by position and, depending on the public enabled flag, builds either a Button with text
 * and a top icon or an ImageView with the icon alone. Every view gets its position as its id and
 * shares one click listener, so the listener tells buttons apart by id. Slots with neither a label
 * nor an icon are still laid out but hidden, which keeps the grid's shape.
 */
package ifac.td.taxi.view.shiftsummarydetail.view;

import android.content.Context;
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
import ifac.td.taxi.view.activity.TDActivity;

/**
 * Adapter for the grid of buttons. When {@link #enabled} is set, each item is a {@link Button}
 * with a label and an icon, otherwise an {@link ImageView}.
 */

public class ShiftButtonGridAdapter extends BaseAdapter {

    private static final int DEFAULT_ROWS = 4;
    private static final int DEFAULT_COLUMNS = 2;
    /**
     * Upper bound for setButton indexes and for getView positions; getView logs any larger
     * position and draws the last slot (index 11) instead.
     */
    public static final int MAX_BUTTONS = 12;
    private static final float ICON_PADDING_DP = 2;

    private Context context;
    /**
     * Number of cells reported to the GridView; it stays at twelve unless setCount changes it.
     */
    private int count = MAX_BUTTONS;
    /**
     * Icon resource ids by position, where 0 means no icon; this array's length of twelve is also
     * the cap that setCount checks against.
     */
    private int iconResIds[] = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private StateListDrawable backgrounds[] = new StateListDrawable[]{null, null, null, null, null, null, null, null, null, null, null, null, null, null};
    private String labels[] = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    /**
     * Divisor for the icon height when autoPrint is off: with a parent 200 px high, the icon is
     * drawn 200 px wide and 94 px high (200 / 2.109589041 ≈ 94.8, truncated by the int cast).
     */
    private final double HEIGHT_RATIO = 2.109589041;
    private final double WIDTH_RATIO = 2.0263;
    private final double SCREEN_RATIO = 2.1388888;
    View.OnClickListener clickListener = null;
    /**
     * Read on each getView call, so a change only affects views built afterwards: true gives
     * Buttons with text, false gives icon-only ImageViews.
     */
    public boolean enabled = true;
    /**
     * Overwritten with the parent's height on every Button built in getView, and used in the same
     * call to size the icon.
     */
    private int buttonHeight;
    private float iconPadding;

    public ShiftButtonGridAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        iconPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_PADDING_DP, App.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * A count larger than the twelve icon slots is ignored and the previous count is kept;
     * ShiftDetailActivity sets 3.
     */
    public void setCount(int count) {
        if (count <= iconResIds.length)
            this.count = count;
    }

    /**
     * Sets the background, icon and label of a button.
     *
     * @param buttonNumber position within the grid starting from 0
     * @param drawable     button background
     * @param resId        icon shown above the label
     * @param label        button text
     */
    public void setButton(int buttonNumber, StateListDrawable drawable,
                  int resId, String label) {
        // Indexes of twelve or more are dropped without notice; each array gets its own length
        // check because the three arrays do not all have the same length.
        if (buttonNumber < MAX_BUTTONS) {
            if (buttonNumber < backgrounds.length)
                backgrounds[buttonNumber] = drawable;
            if (buttonNumber < iconResIds.length)
                iconResIds[buttonNumber] = resId;
            if (buttonNumber < labels.length)
                labels[buttonNumber] = label;
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // An empty slot reports -1; otherwise the icon resource id serves as the item id, so a
        // slot with a label but no icon reports 0.
        return (labels[position].length() == 0 && iconResIds[position] == 0) ? -1 : iconResIds[position];
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    // create a button, or an image view, for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View addView = null;
        if (position >= MAX_BUTTONS) {
            DebugLog.error("ImageAdapter", "ERROR: position=" + position);
            position = MAX_BUTTONS - 1;
        }
        StateListDrawable d = backgrounds[position];
        if (enabled) {
            Button button = new Button(context);
            addView = button;
            button.setText(labels[position]);
            button.setTextColor(Color.WHITE);
            button.setSingleLine(true);
            // Each button is made as tall as the whole grid view, and the icon below is sized from
            // this same height.
            buttonHeight = parent.getHeight();
            button.setBackgroundDrawable(d);
            button.setHeight(buttonHeight);
            // A text-only button gets large 32 dp text; a button with an icon, or with neither
            // label nor icon, gets a smaller size chosen from TDActivity state.
            if (iconResIds[position] == 0 && labels[position] != null && labels[position].length() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32.0f);
            } else {
                // The checks run in order, so autoPrint wins and gives 18; otherwise pauseLimit
                // 480 with screenHeight 800 gives 11, pauseLimit 768 with screenHeight 1184 gives
                // 15, and any other pair gives 9.
                if (TDActivity.autoPrint) {
                    button.setTextSize(18.0f);
                } else if (TDActivity.pauseLimit <= 480 && TDActivity.screenHeight <= 800) {
                    button.setTextSize(11.0f);
                } else if (TDActivity.pauseLimit == 768 && TDActivity.screenHeight == 1184) {
                    button.setTextSize(15.0f);
                } else {
                    button.setTextSize(9.0f);
                }
            }
            button.setFocusable(false);
            button.setClickable(true);
            // The grid position becomes the view id, and that id is what ShiftDetailActivity's
            // click listener switches on.
            button.setId(position);
            button.setOnClickListener(clickListener);
            button.setFocusable(false);
            // An empty slot still gets a placeholder top icon, so it takes the same space as a
            // real button, and is then made invisible.
            if (labels[position].length() == 0 && iconResIds[position] == 0) {
                button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aceptar, 0, 0);
                button.setVisibility(View.INVISIBLE);
            } else if (iconResIds[position] == 0) {
                button.setVisibility(View.VISIBLE);
            } else {
                Drawable drawable = context.getResources().getDrawable(iconResIds[position]);
                if (TDActivity.autoPrint) {
                    // With autoPrint the icon keeps its intrinsic size but is moved down by an
                    // eighth of the button height, for example 25 px on a 200 px button.
                    drawable.setBounds(0, buttonHeight / 8, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight() + buttonHeight / 8);
                } else {
                    // Otherwise the icon is stretched to the button height in width and to that
                    // height divided by HEIGHT_RATIO in height.
                    drawable.setBounds(0, 0, buttonHeight, (int) (buttonHeight / HEIGHT_RATIO));
                }
                // setCompoundDrawables uses the bounds set just above, whereas the empty-slot case
                // uses the intrinsic-bounds variant.
                button.setCompoundDrawables(null, drawable, null, null);
                button.setVisibility(View.VISIBLE);
            }
        } else {
            ImageView imageView = new ImageView(context);
            addView = imageView;
            imageView.setBackgroundDrawable(d);
            imageView.setImageResource(iconResIds[position]);
            imageView.setId(position);
            imageView.setOnClickListener(clickListener);
            imageView.setFocusable(false);
            // When a recycled view is passed in, that view is returned instead of the new one, and
            // its background, image, id, listener and visibility are updated.
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                // Only a newly created view gets CENTER_INSIDE; a recycled view keeps the scale
                // type it already had.
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                imageView = (ImageView) convertView;
                addView = convertView;
                imageView.setBackgroundDrawable(d);
                imageView.setImageResource(iconResIds[position]);
                imageView.setId(position);
                imageView.setOnClickListener(clickListener);
            }
            // As with buttons, an empty slot shows a placeholder image but stays invisible, so the
            // cell keeps its size.
            if (labels[position].length() == 0 && iconResIds[position] == 0) {
                imageView.setImageResource(R.drawable.aceptar);
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
        }
        return addView;
    }
}
