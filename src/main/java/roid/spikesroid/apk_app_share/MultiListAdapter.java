/*
 * Adapter for a short action list whose icons depend on mode: 0 uses setInstalledIcon and 2 uses
 * setArchivedIcon. Each maps a fixed row position to a drawable, and both modes then set the row
 * title from items. Rows are inflated from multi_list_row, and only the title view is cached in
 * the holder.
 */
package roid.spikesroid.apk_app_share;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MultiListAdapter extends BaseAdapter {
    ArrayList<String> items = null;
    private LayoutInflater inflater = null;
    int mode;

    private static class ViewHolder {
        TextView titleView;

        private ViewHolder() {
        }
    }

    public MultiListAdapter(Activity context, ArrayList<String> items, int mode) {
        this.inflater = context.getLayoutInflater();
        this.items = items;
        this.mode = mode;
    }

    /**
     * Maps positions 0 to 5 to six drawables, for example 3 to ic_delete_48dp; any other position
     * returns without touching the image.
     */
    public void setInstalledIcon(View view, int position) {
        ImageView iconView = (ImageView) view.findViewById(R.id.list_image);
        int iconId;
        if (position == 0) {
            iconId = R.drawable.ic_backup_black_40dp;
        } else if (position == 1) {
            iconId = R.drawable.ic_share_48dp;
        } else if (position == 2) {
            iconId = R.drawable.ic_launch_48dp;
        } else if (position == 3) {
            iconId = R.drawable.ic_delete_48dp;
        } else if (position == 4) {
            iconId = R.drawable.ic_info_48dp;
        } else {
            if (position != 5) {
                return;
            }
            iconId = R.drawable.ic_store_48dp;
        }
        iconView.setImageResource(iconId);
    }

    /**
     * Maps positions 0 to 4 to five drawables, here 1 to ic_delete_48dp. The order differs from
     * setInstalledIcon, so the same position means a different icon in mode 2.
     */
    public void setArchivedIcon(View view, int position) {
        ImageView iconView = (ImageView) view.findViewById(R.id.list_image);
        int iconId;
        if (position == 0) {
            iconId = R.drawable.ic_install_48dp;
        } else if (position == 1) {
            iconId = R.drawable.ic_delete_48dp;
        } else if (position == 2) {
            iconId = R.drawable.ic_share_48dp;
        } else if (position == 3) {
            iconId = R.drawable.ic_info_48dp;
        } else {
            if (position != 4) {
                return;
            }
            iconId = R.drawable.ic_store_48dp;
        }
        iconView.setImageResource(iconId);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Returns null and id 0 for every position; getView reads items by position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (this.mode == 0 || this.mode == 1 || this.mode == 2) {
                convertView = this.inflater.inflate(R.layout.multi_list_row, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.textView_titllename);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icons are set on every bind, recycled or not, so each row shows its own position's icon.
        if (this.mode == 0) {
            setInstalledIcon(convertView, position);
        } else if (this.mode == 2) {
            setArchivedIcon(convertView, position);
        } else {
            return convertView;
        }
        String titleText = this.items.get(position);
        holder.titleView.setText(titleText);
        return convertView;
    }
}
