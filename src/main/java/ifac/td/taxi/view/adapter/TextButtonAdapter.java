/*
 * Supplies up to fourteen cells, each a fresh Button or, with useButtons off, an ImageView. Slots
 * are filled by setItem and counted by setItemCount. getView reads the background, icon and label
 * for the position and sizes buttons from TDActivity.defaultWidth() and the orientation. Empty
 * slots are drawn invisible and report -1 from getItemId; every cell shares one click listener and
 * carries its position as view id.
 */
package ifac.td.taxi.view.adapter;

import android.content.Context;
import android.content.res.Configuration;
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
import ifac.td.taxi.view.activity.TDActivity;

public class TextButtonAdapter extends BaseAdapter {

    public static final int MAX_ITEMS = 14;
    /**
     * Position of the most recent getView call, used as the view id.
     */
    int currentPosition;

    View.OnClickListener clickListener = null;
    public boolean useButtons = true;
    private Context context;

    private int itemCount = MAX_ITEMS;
    /**
     * Minimum height for newly created ImageViews; a maxImageHeight of 0 means no maximum is
     * applied.
     */
    private int imageHeight = 114;
    private int maxImageHeight = 0;

    private Integer[] resourceIds = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private StateListDrawable[] backgrounds = {null, null, null, null, null, null, null, null, null, null, null, null, null, null};
    private String[] labels = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};

    public TextButtonAdapter(Context c, View.OnClickListener clickListener) {
        context = c;
        this.clickListener = clickListener;

        // Both branches assign the same values, so imageHeight is 114 and maxImageHeight 0 for any
        // density.
        if(TDActivity.density >= 1.3 && TDActivity.density <= 1.6){
            imageHeight = 114;
            maxImageHeight = 0;
        }else{
            imageHeight = 114;
            maxImageHeight = 0;
        }
    }

    public void setItemCount(int count) {
        // Counts above 14 are ignored and keep the previous value.
        if (count <= resourceIds.length) itemCount = count;

    }

    /**
     * The option text is stored as the slot's label; positions of 14 or more are ignored.
     */
    public void setItem(int position, StateListDrawable background, int resource, String option) {
        // set item's background, image and label
        if (position < MAX_ITEMS) {
            if (position < backgrounds.length) backgrounds[position] = background;
            if (position < resourceIds.length) resourceIds[position] = resource;
            if (position < labels.length) labels[position] = option;
        }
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
            // Positions past the last slot are logged and drawn as slot 13.
            position = MAX_ITEMS - 1;
        }

        currentPosition = position;
        StateListDrawable bkg = backgrounds[position];

        if (useButtons) {
            Button button = new Button(context);
            retValue = button;
            button.setBackgroundDrawable(bkg);
            button.setText(labels[position]);
            button.setTextColor(Color.WHITE);
            button.setSingleLine(true);

            // Text-only items get 32 dip text; items with an icon use 18 with autoPrint and 11
            // without.
            if (resourceIds[position] == 0 && labels[position] != null && labels[position].length() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32f);

            } else {
                if (TDActivity.autoPrint) button.setTextSize(18f); else button.setTextSize(11f);
            }
            int height;
            if (App.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                height = TDActivity.defaultWidth();
            } else if (App.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && itemCount > 2) {
                // Landscape with more than two items shrinks the height by a third, e.g. 150 px
                // becomes 100 px.
                height = (int) (TDActivity.defaultWidth() / 1.5);
            }else{
                // Landscape with at most two items, or any other orientation, keeps the default
                // height and adds 16 px of bottom padding.
                height = TDActivity.defaultWidth();
                button.setPadding(0,0,0,16);
            }

            button.setHeight(height);
            button.setFocusable(false);
            button.setClickable(true);
            button.setId(currentPosition);
            button.setOnClickListener(clickListener);
            button.setFocusable(false);
            try {
                if (labels[position].length() == 0 && resourceIds[position] == 0) {
                    button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aceptar, 0, 0); // hace invisibles las imágenes de los botones vacíos
                    button.setVisibility(View.INVISIBLE);
                } else {
                    // A text-only item has resource id 0, which Resources rejects with
                    // NotFoundException, so the catch below leaves it without an icon.
                    Drawable pic = context.getResources().getDrawable(resourceIds[position]);
                    if (TDActivity.autoPrint) {
                        // The autoPrint offset is an eighth of the default width, not of the
                        // height chosen above, e.g. 18 px for 150 px.
                        pic.setBounds(0, TDActivity.defaultWidth() / 8,  pic.getIntrinsicWidth(), pic.getIntrinsicHeight() + TDActivity.defaultWidth() / 8);
                        button.setCompoundDrawables(null, pic, null, null);
                        button.setVisibility(View.VISIBLE);
                    } else {
                        pic.setBounds(0, 0, (int) ((float) pic.getIntrinsicWidth() * .75), (int) ((float) pic.getIntrinsicHeight() * .75));
                        // setPadding replaces all four sides, so the 16 px bottom padding set
                        // above becomes 0 here; e.g. a default of 150 px gives a 16 px top
                        // padding.
                        button.setPadding(0,(int) ((float) TDActivity.defaultWidth() / 9.0),0,0);
                        button.setCompoundDrawables(null, pic, null, null);
                        button.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Resources.NotFoundException ex) {
                // With a resource id of 0, this leaves the button without any compound drawable.
                button.setCompoundDrawablesWithIntrinsicBounds(0, resourceIds[position], 0, 0);
                ex.printStackTrace();
            }
        } else {
            ImageView imageView;
            // A new ImageView is built first; a given convertView replaces it below, and the new
            // one is discarded.
            imageView = new ImageView(context);
            imageView.setBackgroundDrawable(bkg);

            imageView.setImageResource(resourceIds[position]);
            imageView.setId(currentPosition);
            imageView.setOnClickListener(clickListener);
            imageView.setFocusable(false);
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                // Only views created here get the scale type and the size limits.
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setMinimumHeight(imageHeight);
                retValue = imageView;

                if(maxImageHeight > 0){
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
            // Visibility is reset on new and recycled views alike, so a reused hidden view shows
            // again when its slot has content.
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
