/*
 * Binds a list of drawer items to drawer rows, each showing the item's icon and title, one row per
 * entry in list order. It holds the list reference it is given rather than a copy.
 */
package com.lorsalia.whitelabel.carsharing.activity.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;

import java.util.List;

/**
 * Shows DrawerItems as drawer rows, one per list entry, in list order.
 */
public class NavigationDrawerAdapter extends BaseAdapter {

    /**
     * Current context
     */
    private Context context;

    /**
     * List of {@link DrawerItem}s
     */
    private List<DrawerItem> items;

    public NavigationDrawerAdapter(final Context _context,
                                   final List<DrawerItem> _items) {

        // Save local variables
        context = _context;
        items = _items;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get Views objects
        if (convertView == null) {
            // A recycled row is reused as is; only a missing row is inflated, and with no parent,
            // so the list's layout params are not applied at inflation.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_item, null);
        }
        // Both ids come from the com.viewpagerindicator R class, so the row layout must declare
        // views under those ids.
        ImageView imageView = (ImageView) convertView.findViewById(com.viewpagerindicator.R.id.icon);
        TextView textView = (TextView) convertView.findViewById(com.viewpagerindicator.R.id.title);

        // Initialize Views
        imageView.setImageResource(items.get(position).getIconRes());
        textView.setText(items.get(position).getTitle());

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so a row's id shifts when a row before it is removed.
        return position;
    }
}
