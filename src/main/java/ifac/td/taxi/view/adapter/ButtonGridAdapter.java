/*
 * Supplies up to twelve grid cells, each drawn as a fresh Button or, when useButtons is false, as
 * an ImageView that may be recycled. Callers fill slots with setItem and choose how many show with
 * setItemCount. getView then reads the slot's background, icon resource and label, and sizes
 * buttons from the parent height and the orientation. A slot with neither label nor icon stays in
 * the grid but is drawn invisible, and getItemId reports it as -1. Every cell shares one click
 * listener and takes its position as view id, so the listener can tell cells apart.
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

public class ButtonGridAdapter extends BaseAdapter {

   /**
    * Without autoPrint, icons are shrunk to 75% of their intrinsic size, and the top padding is
    * buttonHeight divided by PADDING_DIVISOR.
    */
   public static final double ICON_SCALE_WIDTH = 0.75;
   public static final double ICON_SCALE_HEIGHT = 0.75;
   public static final double PADDING_DIVISOR = 9.0;

   /**
    * Limit on positions: setItem ignores larger ones and getView clamps them to the last slot.
    */
   public static final int MAX_ITEMS = 12;

   private static final int PORTRAIT_COLUMNS = 2;
   private static final int LANDSCAPE_COLUMNS = 4;

   private static final float PADDING_DP = 2.0f;

   View.OnClickListener clickListener = null;
   public boolean useButtons = true;
   private Context context;

   private float paddingPx;

   /**
    * Starts at 12 so the whole grid shows until setItemCount is called; values above 12 are
    * ignored there.
    */
   private int itemCount = MAX_ITEMS;
   private int buttonHeight;

   /**
    * Slot storage indexed by position; resourceIds holds 12 entries while backgrounds and labels
    * hold 14, so only indexes 0 to 11 are ever written.
    */
   private int[] resourceIds = {0,0,0,0,0,0,0,0,0,0,0,0};
   private StateListDrawable[] backgrounds = {null,null,null,null,null,null,null,null,null,null,null,null,null,null};
   private String[] labels = {"","","","","","","","","","","","","",""};

   public ButtonGridAdapter(Context c,View.OnClickListener clickListener) {
      context = c;
      this.clickListener = clickListener;
      // Converts the 2 dp padding into pixels once; on a 1.5 density screen this is 3.0, later
      // truncated to 3 px.
      paddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP, App.getInstance().getResources().getDisplayMetrics());
   }

   public void setItemCount(int count) {
      if (count <= resourceIds.length) itemCount = count;
   }

   public void setItem(int position,StateListDrawable background,int resource,String label) {
      // set item's background, image and label
      if (position < MAX_ITEMS) {
         if (position < backgrounds.length) backgrounds[position] = background;
         if (position < resourceIds.length) resourceIds[position] = resource;
         if (position < labels.length) labels[position] = label;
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
      // A slot with an empty label and no icon id is reported as -1; otherwise the id is the
      // icon's resource id, which is 0 for a text-only slot.
      if (labels[position].length() == 0 && resourceIds[position] == 0) return -1;
      return resourceIds[position];
   }

   // create a new view for each item referenced by the Adapter
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View retValue;
      if (position >= MAX_ITEMS) {
         DebugLog.error("ImageAdapter","ERROR: position=" + position);
         // Out-of-range positions are logged and drawn as the last slot rather than indexing past
         // the arrays.
         position = MAX_ITEMS - 1;
      }

      StateListDrawable bkg = backgrounds[position];

      // Alternativa con buttons
      if (useButtons) {
         // convertView is not reused here, so each call builds a new Button.
         Button button = new Button(context);
         retValue = button;
         button.setText(labels[position]);
         button.setTextColor(Color.WHITE);
         button.setSingleLine(true);

         // The divisor is really the row count: 12 items in portrait give 6 rows, so a 600 px
         // parent with 3 px padding yields 97 px. Fewer items than one full row count as one
         // row. Any other orientation reuses the last
         // buttonHeight kept in the field.
         if (App.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int columns = Math.max(1, itemCount / PORTRAIT_COLUMNS);
            buttonHeight = (parent.getHeight()/columns) - (int) paddingPx;
         } else if (App.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape example: 12 items over 4 columns give 3 rows, so a 600 px parent with 3 px
            // padding yields 197 px.
            int columns = Math.max(1, itemCount / LANDSCAPE_COLUMNS);
            buttonHeight = (parent.getHeight()/columns) - (int)paddingPx;
         }

         button.setBackgroundDrawable(bkg);
         button.setHeight(buttonHeight);
         // Passes the height just computed on to TDActivity on every call.
         TDActivity.setButtonHeight(buttonHeight);
         // A label with no icon gets large 32 dip text; buttons with an icon use 18 or 11
         // depending on TDActivity.autoPrint.
         if (resourceIds[position] == 0 && labels[position] != null && labels[position].length() > 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32f);
         } else {
             if (TDActivity.autoPrint) button.setTextSize(18f); else button.setTextSize(11f);
         }
         button.setFocusable(false);
         button.setClickable(true);
         button.setId(position);
         button.setOnClickListener(clickListener);
         button.setFocusable(false);
         try {
            if (labels[position].length() == 0 && resourceIds[position] == 0) {
               button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aceptar, 0, 0); // hace invisibles las imágenes de los botones vacíos
               button.setVisibility(View.INVISIBLE);
            } else {
               // A text-only slot has resource id 0, which Resources rejects with
               // NotFoundException, so it ends in the catch below without an icon.
               Drawable pic = context.getResources().getDrawable(resourceIds[position]);
               // With autoPrint the icon keeps its intrinsic size but is shifted down by an eighth
               // of the height, e.g. 12 px for a 97 px button.
               if (TDActivity.autoPrint) pic.setBounds(0, buttonHeight / 8,  pic.getIntrinsicWidth(), pic.getIntrinsicHeight() + buttonHeight / 8);
               else{
                  // Otherwise the icon is drawn at 75% size and the top padding is a ninth of the
                  // height, e.g. 10 px for a 97 px button.
                  pic.setBounds(0, 0, (int) ((float) pic.getIntrinsicWidth() * ICON_SCALE_WIDTH), (int) ((float) pic.getIntrinsicHeight() * ICON_SCALE_HEIGHT));
                  button.setPadding(0, (int)((float)buttonHeight / PADDING_DIVISOR),0,0);
               }
               button.setCompoundDrawables(null,pic,null,null);
               button.setVisibility(View.VISIBLE);
            }
         } catch (Resources.NotFoundException ex) {
            button.setCompoundDrawablesWithIntrinsicBounds(0, resourceIds[position], 0, 0);
            ex.printStackTrace();
         }
      } else {
         ImageView imageView;
         // A recycled convertView is reused and receives all settings made below.
         if (convertView == null) {  // if it's not recycled, initialize some attributes
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
         } else {
            imageView = (ImageView) convertView;
         }
         retValue = imageView;
         imageView.setBackgroundDrawable(bkg);

         imageView.setImageResource(resourceIds[position]);
         imageView.setId(position);
         imageView.setOnClickListener(clickListener);
         imageView.setFocusable(false);
         if (labels[position].length() == 0 && resourceIds[position] == 0) {
            imageView.setImageResource(R.drawable.aceptar); // hace invisibles las imágenes de los botones vacíos

            imageView.setVisibility(View.INVISIBLE);
         } else {
            imageView.setVisibility(View.VISIBLE);
         }
      }

      return retValue;
   }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to BaseAdapter; call it after setItem or setItemCount so the grid
        // redraws.
        super.notifyDataSetChanged();
    }
}
