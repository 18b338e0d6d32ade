/*
 * Binds installed-tab rows from MainActivity.instance state. getView splits the allAppsTab1 entry
 * for the position and chooses a thumbnail from backupIconCache by package. It sets the name and a
 * detail line by viewMode and sortMode, recolors selected rows, and shows the marker when the
 * package is installed on the device. Each bind calls isPackageInstalled, so every visible row
 * costs one PackageManager lookup.
 */
package roid.spikesroid.apk_app_share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

/**
 * Rows come from MainActivity.instance.allAppsTab1. getCount returns shownCountTab1, which must not
 * exceed that array's length.
 */
public class InstalledAppAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    int layoutId;

    /**
     * True when PackageManager finds the package, false when it throws NameNotFoundException;
     * getView calls this once per bound row.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = this.context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * context serves package lookups and activity supplies the inflater. The layout must hold
     * thumbImage, archiveMarker, filename, filedetails and apkSize.
     */
    public InstalledAppAdapter(Context context, Activity activity, int layoutId, int iconId) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
        this.context = context;
    }

    class ViewHolder {
        TextView apkSize;
        TextView fileDetails;
        TextView fileName;
        int position;
        ImageView archiveMarker;
        ImageView thumbnail;

        ViewHolder() {
        }
    }

    @Override
    public int getCount() {
        return MainActivity.instance.shownCountTab1;
    }

    @Override
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Bitmap bitmap;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(this.layoutId, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbImage);
            holder.archiveMarker = (ImageView) convertView.findViewById(R.id.archiveMarker);
            holder.fileName = (TextView) convertView.findViewById(R.id.filename);
            holder.fileDetails = (TextView) convertView.findViewById(R.id.filedetails);
            holder.apkSize = (TextView) convertView.findViewById(R.id.apkSize);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The thumbnail's id becomes the row position, so after the first bind it is reached only
        // through the holder, not by thumbImage.
        holder.thumbnail.setId(position);
        // Entry format: label*!@path**package***date@size*@versionName*@@versionCode
        String entry = MainActivity.instance.allAppsTab1[position];
        // Example: "A*!@/x/a.apk**p.q***d@s*@2.1*@@21" gives label A, path /x/a.apk, package p.q,
        // date d, size s, version name 2.1 and version code 21. A label or path containing a
        // marker shifts every field.
        String appName = entry.substring(0, entry.indexOf("*!@"));

        // The path is used as stored, unlike the archived tab, which drops its first character.
        String apkPath = entry.substring(entry.indexOf("*!@") + 3, entry.indexOf("**"));
        String appPackage = entry.substring(entry.indexOf("**") + 2, entry.indexOf("***"));
        String fileInfo = entry.substring(entry.indexOf("***") + 3, entry.indexOf("*@"));
        String versionName = entry.substring(entry.indexOf("*@") + 2, entry.indexOf("*@@"));

        // fileInfo must contain "@", or substring is given -1 and throws.
        String dateText = fileInfo.substring(0, fileInfo.indexOf("@"));
        // Example: fileInfo "d@s" gives date d and size s; a second "@" would stay inside
        // sizeText.
        String sizeText = fileInfo.substring(fileInfo.indexOf("@") + 1, fileInfo.length());

        // A missing file, or an existing path with ".apk" or ".APK", takes the backupIconCache
        // lookup and falls back to droid. Any other existing file gets ic_launcher.
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            if (MainActivity.instance.backupIconCache == null) {
                holder.thumbnail.setImageResource(R.drawable.droid);
            } else {
                bitmap = MainActivity.instance.backupIconCache.get(appPackage);
                if (bitmap == null) {
                    holder.thumbnail.setImageResource(R.drawable.droid);
                } else {
                    holder.thumbnail.setImageBitmap(bitmap);
                }
            }
        } else if (apkPath.contains(".apk") || apkPath.contains(".APK")) {
            if (MainActivity.instance.backupIconCache == null) {
                holder.thumbnail.setImageResource(R.drawable.droid);
            } else {
                bitmap = MainActivity.instance.backupIconCache.get(appPackage);
                if (bitmap == null) {
                    holder.thumbnail.setImageResource(R.drawable.droid);
                } else {
                    holder.thumbnail.setImageBitmap(bitmap);
                }
            }
        } else {
            holder.thumbnail.setImageResource(R.drawable.ic_launcher);
        }
        holder.fileName.setText(appName);
        // Default colors are set before the selection check so a recycled view does not keep
        // another row's highlight.
        convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        holder.fileName.setTextColor(Color.parseColor("#333333"));
        // viewMode 1 shows the version and "date (size)". Otherwise sortMode 2, 1 or 3 picks the
        // version, date or size, and other sortModes leave fileDetails as it was.
        if (MainActivity.instance.viewMode == 1) {
            holder.fileDetails.setText("v" + versionName);
            holder.apkSize.setText(dateText + " (" + sizeText + ")");
        } else if (MainActivity.instance.sortMode == 2) {
            holder.fileDetails.setText("v" + versionName);
        } else if (MainActivity.instance.sortMode == 1) {
            holder.fileDetails.setText(dateText);
        } else if (MainActivity.instance.sortMode == 3) {
            holder.fileDetails.setText(sizeText);
        }
        if (MainActivity.instance.selectedIndicesTab1 != null) {
            // A position listed more than once is simply recolored again.
            for (int w = 0; w < MainActivity.instance.selectedIndicesTab1.length; w++) {
                if (MainActivity.instance.selectedIndicesTab1[w] == position) {
                    holder.fileName.setTextColor(Color.parseColor("#0080FF"));
                    convertView.setBackgroundColor(Color.parseColor("#E7E7E7"));
                }
            }
        }
        // The marker tracks whether the package is installed now, not the backupVersions list the
        // archived tab checks.
        if (isPackageInstalled(appPackage)) {
            // INVISIBLE keeps the marker's space in the layout.
            holder.archiveMarker.setVisibility(View.VISIBLE);
        } else {
            holder.archiveMarker.setVisibility(View.INVISIBLE);
        }
        // Highlighting runs only for tab 1, with both name and query lowered in the default
        // locale.
        if (MainActivity.instance.highlightSearch == 1 && MainActivity.instance.currentTab == 1) {
            int start = appName.toLowerCase(Locale.getDefault()).indexOf(MainActivity.instance.searchQuery.toLowerCase(Locale.getDefault()));
            if (MainActivity.instance.searchQuery.length() != 0) {
                SpannableString spannableWordtoFind = new SpannableString(appName);
                spannableWordtoFind.setSpan(new ForegroundColorSpan(Color.parseColor("#FF00FF")), start, start + MainActivity.instance.searchQuery.length(), 0);
                holder.fileName.setText(spannableWordtoFind);
            }
        }
        // Records which row this view last showed.
        holder.position = position;
        return convertView;
    }
}
