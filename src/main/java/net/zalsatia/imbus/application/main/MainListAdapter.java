package net.zalsatia.imbus.application.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import net.zalsatia.imbus.application.R;

/**
 * Feeds the home screen's category list: each row shows an item's icon and text. A single enabled
 * flag, set in the constructor or through setEnabled, makes every row clickable or not and
 * switches its text colour. The colour lists are loaded once from resources in the constructor.
 */
public class MainListAdapter extends BaseAdapter {
    private Context context;
    private List<MainListItem> items;

    private ColorStateList primaryColorStateList;
    private ColorStateList secondaryColorStateList;
    private ColorStateList tertiaryColorStateList;

    /**
     * Applies to all rows at once; isEnabled ignores the position.
     */
    private boolean enabled;

    public MainListAdapter(Context context, List<MainListItem> items, boolean enabled) {
        this.items = items;
        this.context = context;
        this.enabled = enabled;

        primaryColorStateList = ContextCompat.getColorStateList(this.context, R.color.primary_text);
        secondaryColorStateList = ContextCompat.getColorStateList(this.context, R.color.secondary_text);
        tertiaryColorStateList = ContextCompat.getColorStateList(this.context, R.color.tertiary_text);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MainListItem item = items.get(position);

        if (null == convertView)
            convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_list_row, null);

        // A null entry leaves a reused row showing whatever it held before.
        if (null != item)
        {
            ImageView img = (ImageView)convertView.findViewById(R.id.ImageViewMainListItem);
            img.setImageResource(item.getDrawableResourceId());

            TextView txt = (TextView)convertView.findViewById(R.id.TextViewMainListItem);
            txt.setText(item.getText());
            // Enabled rows use the secondary text colour, disabled rows the tertiary one.
            txt.setTextColor(enabled
                    ? secondaryColorStateList
                    : tertiaryColorStateList);
        }

        return convertView;
    }

    public Object getItem(int position) {
        // A null list yields null items and a count of zero.
        return null != items ? items.get(position) : null;
    }

    public int getCount() {
        return null != items ? items.size() : 0;
    }

    /**
     * Returning the flag tells the ListView whether it may treat every row as clickable without
     * asking row by row.
     */
    public boolean areAllItemsEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled(int position) {
        return enabled;
    }

    public long getItemId(int position) {
        // Row ids are simply the positions.
        return position;
    }
}
