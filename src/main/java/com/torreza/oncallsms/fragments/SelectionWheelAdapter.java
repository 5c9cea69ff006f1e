/*
 * Supplies the pages of the mode wheel: each position is inflated fresh from the wheel layout and
 * labelled by position % 12, so the twelve modes repeat across the whole page range. Each page's
 * view doubles as its key object and carries its position as tag, which lets FragmentMain find the
 * selected page with findViewWithTag.
 */
package com.torreza.oncallsms.fragments;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreza.oncallsms.R;

public class SelectionWheelAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater layoutInflater;

    public SelectionWheelAdapter(Context context, LayoutInflater layoutInflater) {
        this.context = context;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Valid because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pagerView = layoutInflater.inflate(R.layout.wheel, container, false);

        // Set the Pager item's tag to its position; helps for adding on page change listener
        pagerView.setTag(position);

        ImageView selection_wheel_item_drawable = pagerView.findViewById(R.id.selection_wheel_item_drawable);
        TextView itemText = pagerView.findViewById(R.id.selection_wheel_item_text);
        // Labels come from position % 12; e.g. position 1073741823 gives 3 and shows "3". Pages
        // are inflated new each time, so only case 11 needs to change the default line drawable.
        switch (position % 12) {

            // Permanent Mode
            case 0:
                itemText.setText(R.string.permanent_mode);
                break;

            // Blink Modes
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                itemText.setText(Integer.toString(position%12));
                break;

            // SOS Mode
            case 11:
                itemText.setText(R.string.sos_mode);
                ImageView short_line_drawable = pagerView.findViewById(R.id.selection_wheel_item_drawable);
                short_line_drawable.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.short_line_red));
                break;
        }

        container.addView(pagerView);
        return pagerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view added in instantiateItem, since the object is that view.
        container.removeView((View) object);
    }

    // Setting the count value high allows for continuous looping left/right
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }
}
