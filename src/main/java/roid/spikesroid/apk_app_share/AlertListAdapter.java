/*
 * List adapter that shows each string of items in an alert_list_row and picks the row icon by
 * mode: 2 and 3 show the launcher icon, and 4 calls setRowIcon for a per-position icon. Theme
 * colors are chosen once in the constructor from MainActivity.instance.themeMode, but only
 * setRowIcon applies them, so only mode 4 rows get themed.
 */
package roid.spikesroid.apk_app_share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AlertListAdapter extends BaseAdapter {
    Context context = null;
    ArrayList<String> items = null;
    private LayoutInflater inflater = null;
    int mode;
    /**
     * Both stay 0 when themeMode is not "1" to "5". setRowIcon then clears the row background and
     * sets color 0, which is fully transparent.
     */
    int rowBackground;
    int textColor;

    private static class ViewHolder {
        TextView titleView;

        private ViewHolder() {
        }
    }

    public AlertListAdapter(Activity context, ArrayList<String> items, int mode) {
        this.context = context;
        this.inflater = context.getLayoutInflater();
        this.items = items;
        this.mode = mode;
        // themeMode is compared as a string, so a value such as "01" matches neither branch.
        if (MainActivity.instance.themeMode.equals("1") || MainActivity.instance.themeMode.equals("2")) {
            this.rowBackground = R.drawable.list_selector_white;
            this.textColor = Color.parseColor("#57696F");
        } else if (MainActivity.instance.themeMode.equals("3") || MainActivity.instance.themeMode.equals("4") || MainActivity.instance.themeMode.equals("5")) {
            this.rowBackground = R.drawable.list_selector_black;
            this.textColor = Color.parseColor("#9D9D9D");
        }
    }

    /**
     * Positions 0 to 4 each get their own drawable. Any later position sets no image, so the view
     * keeps whatever it showed before.
     */
    public void setRowIcon(View view, int position) {
        TextView titleView = (TextView) view.findViewById(R.id.textView_titllename);
        RelativeLayout rlRow = (RelativeLayout) view.findViewById(R.id.alertList);
        ImageView iconView = (ImageView) view.findViewById(R.id.list_image);
        iconView.setVisibility(View.VISIBLE);
        if (position == 0) {
            iconView.setImageResource(R.drawable.sms);
        } else if (position == 1) {
            iconView.setImageResource(R.drawable.whatsapp);
        } else if (position == 2) {
            iconView.setImageResource(R.drawable.gmail);
        } else if (position == 3) {
            iconView.setImageResource(R.drawable.facebook);
        } else if (position == 4) {
            iconView.setImageResource(R.drawable.twitter);
        }
        titleView.setTextColor(this.textColor);
        rlRow.setBackgroundResource(this.rowBackground);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null and id 0 for every position; getView reads items directly by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView,  ViewGroup parent) {
        ViewHolder holder;
        // Only titleView is cached in the holder; list_image is looked up again on each call in
        // modes 2 to 4.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.alert_list_row, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.textView_titllename);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String title = this.items.get(position);
        holder.titleView.setText(title);
        // Modes other than 2, 3 and 4 leave the icon as the layout or a recycled row had it.
        if (this.mode == 2) {
            ((ImageView) convertView.findViewById(R.id.list_image)).setImageResource(R.mipmap.ic_launcher);
        }
        if (this.mode == 3) {
            ((ImageView) convertView.findViewById(R.id.list_image)).setImageResource(R.mipmap.ic_launcher);
        }
        if (this.mode == 4) {
            setRowIcon(convertView, position);
        }
        return convertView;
    }
}
