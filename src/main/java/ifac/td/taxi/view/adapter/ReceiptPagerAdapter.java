/*
 * Pages through a list of receipt strings. It inflates one monospaced text page per position when
 * the pager asks for it and removes that page when the pager discards it. The page count is set
 * from the list size at construction, but setPageCount can change it independently of the list.
 */
package ifac.td.taxi.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ifac.td.taxi.R;

import java.util.List;

public class ReceiptPagerAdapter extends PagerAdapter {

   private int pageCount;
   private final List<String> receipts;
   private final LayoutInflater inflater;

   public ReceiptPagerAdapter(List<String> receipts, Context context) {
      this.receipts = receipts;
      setPageCount(receipts.size());
      inflater = LayoutInflater.from(context);
   }

   // shows the receipt text that follows the "||$$" marker
   @NonNull
   private View createPage(ViewGroup parent, String receipt) {
      final View page = inflater.inflate(R.layout.recibo, parent, false);
      final TextView content = (TextView) page.findViewById(R.id.content);
      final Typeface typeface = Typeface.MONOSPACE;
      // Skips four characters past the marker and turns carriage returns into line breaks; if the
      // marker is missing, indexOf gives -1 and only the first three characters are dropped.
      final String content_text = receipt.substring(receipt.indexOf("||$$") + 4).replace("\r", "\n");

      content.setTypeface(typeface, Typeface.NORMAL);
      content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
      content.setText(content_text);
      return page;
   }

   public void setPageCount(int pageCount) {
      this.pageCount = pageCount;
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
   }

   @Override
   public int getCount() {
      return pageCount;
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      // Each page view is returned as its own key object, which is why isViewFromObject can
      // compare by identity.
      final View page = createPage(container, receipts.get(position));
      container.addView(page);
      return page;
   }

   @Override
   public boolean isViewFromObject(View view, Object object) {
      return view == object;
   }

}
