/*
 * Binds archived-tab rows from state kept on MainActivity.instance. For each position, getView
 * splits the allAppsTab0 entry into name, path, package, date, size, version name and version
 * code. It then chooses a thumbnail from iconCache by package, colors the row for selection, shows
 * the backup marker and highlights the search match. Every value is read from
 * MainActivity.instance at bind time, so changes there appear only once the list rebinds its rows.
 */
package roid.spikesroid.apk_app_share;

import android.app.Activity;
import android.content.Context;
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

/**
 * Rows come from allAppsTab0 in the same entry format as the installed tab. getCount returns
 * shownCountTab0, which must not exceed that array's length.
 */
public class ArchivedAppAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    int layoutId;

    public ArchivedAppAdapter(Activity activity, int layoutId, int iconId) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must hold thumbImage, archiveMarker, filename, filedetails and apkSize, since
        // getView looks each one up by id.
        this.layoutId = layoutId;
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
        return MainActivity.instance.shownCountTab0;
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
        // After this the thumbnail's id is the row position rather than thumbImage, so a recycled
        // view is reached only through its holder.
        holder.thumbnail.setId(position);
        // Entry format: label*!@path**package***date@size*@versionName*@@versionCode
        String entry = MainActivity.instance.allAppsTab0[position];
        String appName = entry.substring(0, entry.indexOf("*!@"));


        String apkPath = entry.substring(entry.indexOf("*!@") + 3, entry.indexOf("**"));
        // Unlike the installed tab, the path field loses its first character before the File is
        // built.
        apkPath = apkPath.substring(1, apkPath.length());

        String appPackage = entry.substring(entry.indexOf("**") + 2, entry.indexOf("***"));
        String fileInfo = entry.substring(entry.indexOf("***") + 3, entry.indexOf("*@"));
        String versionName = entry.substring(entry.indexOf("*@") + 2, entry.indexOf("*@@"));
        // versionCode runs to the end of the entry and is used only in the backup marker check.
        String versionCode = entry.substring(entry.indexOf("*@@") + 3, entry.length());

        String dateText = fileInfo.substring(0, fileInfo.indexOf("@"));
        String sizeText = fileInfo.substring(fileInfo.indexOf("@") + 1, fileInfo.length());

        File apkFile = new File(apkPath);
        // Two cases take the iconCache lookup: a missing file, and an existing path containing
        // ".apk" or ".APK". Only an existing file with neither, such as one ending ".Apk", gets
        // ic_launcher.
        if (!apkFile.exists()) {
            if (MainActivity.instance.iconCache == null) {
                holder.thumbnail.setImageResource(R.drawable.droid);
            } else {
                bitmap = MainActivity.instance.iconCache.get(appPackage);
                if (bitmap == null) {
                    holder.thumbnail.setImageResource(R.drawable.droid);
                } else {
                    holder.thumbnail.setImageBitmap(bitmap);
                }
            }
        } else if (apkPath.contains(".apk") || apkPath.contains(".APK")) {
            if (MainActivity.instance.iconCache == null) {
                holder.thumbnail.setImageResource(R.drawable.droid);
            } else {
                bitmap = MainActivity.instance.iconCache.get(appPackage);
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
        // Reset to white and dark text first, because a recycled view may still carry another
        // row's selected colors.
        convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        holder.fileName.setTextColor(Color.parseColor("#333333"));
        // viewMode 1 fills both lines. Otherwise sortMode 2, 1 or 3 puts the version, date or size
        // in fileDetails. Any other sortMode leaves fileDetails unchanged, and apkSize is left as
        // it was.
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
        if (MainActivity.instance.selectedIndicesTab0 != null) {
            // Linear scan of the selected positions; a match anywhere recolors the row, and a
            // repeated entry just recolors it again.
            for (int w = 0; w < MainActivity.instance.selectedIndicesTab0.length; w++) {
                if (MainActivity.instance.selectedIndicesTab0[w] == position) {
                    holder.fileName.setTextColor(Color.parseColor("#0080FF"));
                    convertView.setBackgroundColor(Color.parseColor("#E7E7E7"));
                }
            }
        }
        // The marker shows only when backupVersions holds "package##versionCode@", e.g. "p.q##21@".
        // The package alone does not match.
        if (MainActivity.instance.backupVersions.contains(appPackage + "##" + versionCode + "@")) {
            holder.archiveMarker.setVisibility(View.VISIBLE);
        } else {
            holder.archiveMarker.setVisibility(View.INVISIBLE);
        }
        if (MainActivity.instance.highlightSearch == 1 && MainActivity.instance.currentTab == 0) {
            // Case-insensitive first match: name "Maps" with query "AP" gives start 1 and colors
            // characters 1 to 2.
            int start = appName.toLowerCase().indexOf(MainActivity.instance.searchQuery.toLowerCase());
            // An empty query or no match leaves the plain name set above.
            if (MainActivity.instance.searchQuery.length() != 0 && start != -1) {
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
