/*
 * Builds, caches, sorts and shows two lists of app entries kept in MainActivity.sharedState. Tab 0
 * holds installed packages, and tab 1 holds APK archives found in the external backup folder. Each
 * entry is one delimited string. Filtering, sorting and icon loading all locate fields by
 * searching for its separators, and installed paths carry a 0/1 flag that backup paths lack.
 * Loading runs in AsyncTasks: a type-1 task fills the entry arrays, and its onPostExecute notifies
 * the adapter and starts a type-2 task that fills a per-package icon cache. The installed list is
 * also cached in shared preferences under raw1 and checked against the package count and the files
 * on disk before reuse.
 */
package roid.spikesroid.apk_app_share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the activity and context used for package lookups, dialogs and UI-thread posts. The list
 * data lives in the shared state, so each method reads and replaces arrays there rather than
 * fields of this class.
 */
public class AppBackupManager {

    Activity activity;
    Context context;
    /**
     * Maps a file size or modification time to the entries with that value. sortApps clears and
     * replaces it on each size or date sort, so it holds only the last such sort's data.
     */
    Map<Long,String> entriesByKey = null;

    /**
     * Selects which URL branch getStoreLink and getAppInfo take; a value that matches no branch
     * leaves the link null.
     */
    String store = "google";
    /**
     * Folder names used by loadBackupVersions to build the backup path. loadBackups spells the
     * same path out directly, and clearBackups takes its names from the shared state, so changing
     * these two alone does not move all three.
     */
    String appFolder = "ApkAppShare";
    String backupFolder = "Backup";

    public AppBackupManager(Activity parentActivity, Context parentContext)
    {
        context = parentContext;
        activity = parentActivity;
    }

    /**
     * Sums file lengths under a path recursively. A plain file gives its length and a directory
     * the total of its children. An unreadable path, or a directory whose listing comes back null,
     * adds 0.
     */
    public static long computeSize(File file) {
        long size=0;
        if (file.canRead()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files!=null)
                {
                    for (File f : files) {
                        size += computeSize(f);
                    }
                }
            }
            else {
                size=file.length();
            }
        }
        return size;
    }

    /**
     * Renders a drawable into a fresh ARGB bitmap of its intrinsic size, drawn with a 24-pixel
     * inset on every side; a 96x96 icon lands in the square from 24 to 72. Bitmap.createBitmap
     * throws for a zero or negative size, so a drawable with no intrinsic size cannot pass through
     * here.
     */
    private Bitmap toBitmap(Drawable drawable){
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(24, 24, canvas.getWidth() - 24, canvas.getHeight() - 24);
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Wipes this app's own data, through ActivityManager from KitKat on and through the package
     * manager's clear command on older releases. Shared preferences, including the raw1 list
     * cache, go with it. Any exception is printed and otherwise ignored.
     */
    private void clearAppData()
    {
        try {
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT)
            {
                ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
            }
            else {
                String packageName = context.getPackageName();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("pm clear " + packageName);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the start of a link for the configured store, to which the caller appends a package
     * name. One branch instead returns a complete URL built from appName, with each space turned
     * into an underscore. An unmatched store value returns null.
     */
    public String getStoreLink(int listMode, String appName)
    {
        String link = null;
        if(store.equals("google"))
        {
            link = "https://play.google.com/store/apps/details?id=";
        }
        else if(store.equals("slideme"))
        {
            link = "http://slideme.org/app/";
        }
        else if(store.equals("amazon"))
        {
            link = "http://www.amazon.com/gp/mas/dl/android?p=";
        }
        else if(store.equals("opera"))
        {
            link = "http://apps.opera.com/cs_us/" + appName.replaceAll(" ", "_") + ".html";
        }
        else if(store.equals("samsung"))
        {
            link = "http://www.samsungapps.com/appquery/appDetail.as?appId=";
        }

        return link;
    }

    /**
     * Formats a path's modification date as MMM dd, yyyy. For a regular file it appends @ and a
     * size in two-decimal Kb, Mb or Gb; for anything else, including a missing path, it returns
     * the date alone. Date and number formats follow the default locale.
     */
    public String getFileInfo(String listPath)
    {
        File file = new File(listPath);
        // lastModified is 0 for a missing file, so such a path shows the epoch start date.
        Date lastModDate = new Date(file.lastModified());
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
        String date_modify = formatter.format(lastModDate);
        String fileData =  "";

        if (file.isFile()) {
            // Thresholds are in Kb. A 5,242,880-byte file gives 5120 Kb, which is at least 1024
            // but below 1048576, so it reads 5.00 Mb.
            float sizeKb = computeSize(file) / 1024f;
            String sizeStr;

            if(sizeKb >= 1048576)
            {
                sizeStr = String.format("%.2f" , sizeKb/1048576) + " Gb";
            }
            else if (sizeKb >= 1024) {
                sizeStr = String.format("%.2f" , sizeKb/1024) + " Mb";
            }
            else {
                sizeStr = String.format("%.2f" , sizeKb) + " Kb";
            }

            fileData = date_modify + "@" + sizeStr;
        }
        else{
            fileData = date_modify;
        }

        return fileData;
    }

    /**
     * Scans the backup folder on the calling thread and rebuilds the tab-1 entries, one per file
     * the package manager can parse as an archive, then sorts them by the saved preference. If the
     * path is not a directory, the earlier arrays stay as they were.
     */
    public void loadBackups()
    {
        String backupDir = Environment.getExternalStorageDirectory().toString() + "/ApkAppShare/Backup";
        File f = new File(backupDir);

        if (f.isDirectory()) {
            String list[] = f.list();

            // The three arrays share one index per file in the backup folder; sortedAppsTab1 keeps
            // only the files that read as APKs, in the first backupCount slots.
            MainActivity.sharedState.backupPaths = new String[list.length];
            MainActivity.sharedState.sortedAppsTab1 = new String[MainActivity.sharedState.backupPaths.length];
            MainActivity.sharedState.backupLabels = new String[MainActivity.sharedState.backupPaths.length];
            int backupCount = 0;

            for (int i = 0; i < list.length; i++) {

                MainActivity.sharedState.backupPaths[i] = backupDir + "/" + list[i];

                PackageManager packageManager = context.getPackageManager();

                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(MainActivity.sharedState.backupPaths[i], 0);
                // Files the package manager cannot parse leave their backupLabels slot null and
                // take no entry slot.
                if (packageInfo == null) continue;

                ApplicationInfo applicationInfo = packageInfo.applicationInfo;

                // Pointing sourceDir and publicSourceDir at the archive lets getApplicationLabel
                // read the label from the archive's own resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    applicationInfo.sourceDir = MainActivity.sharedState.backupPaths[i];
                    applicationInfo.publicSourceDir = MainActivity.sharedState.backupPaths[i];
                }


                MainActivity.sharedState.backupLabels[i] = packageManager.getApplicationLabel(applicationInfo).toString();

                // Same field layout as installed entries, except the path has no 0/1 flag after
                // *!@. loadBackupIcons and sortApps both rely on that difference.
                MainActivity.sharedState.sortedAppsTab1[backupCount++] = MainActivity.sharedState.backupLabels[i] + "*!@" + MainActivity.sharedState.backupPaths[i] + "**" + packageInfo.packageName + "***" + getFileInfo(MainActivity.sharedState.backupPaths[i]) + "*@" + packageInfo.versionName + "*@@" + packageInfo.versionCode;

            }
            // Trims the unused tail so the length equals the number of parsed archives; with 10
            // files of which 7 parse, 7 entries remain.
            MainActivity.sharedState.sortedAppsTab1 = Arrays.copyOf(MainActivity.sharedState.sortedAppsTab1, backupCount);

            // Sorting reorders only sortedAppsTab1. After this, backupPaths and backupLabels no
            // longer line up with it by index.
            if( MainActivity.sharedState.sortedAppsTab1!=null && MainActivity.sharedState.sortedAppsTab1.length > 1) {
                MainActivity.sharedState.sortedAppsTab1 = sortByPreference(MainActivity.sharedState.sortedAppsTab1);
            }
        }
    }

    /**
     * Runs tab-1 work off the UI thread. Type 1 reloads the backup entries and points the filtered
     * and full lists at them; type 2 loads their icons. A finished type-1 task notifies the
     * adapter and then starts type 2, so icons load after the list exists. Any other type does
     * nothing.
     */
    @SuppressLint("NewApi")
    public void refreshBackupList(final int taskType)
    {
        AsyncTask<Void,Void,Void> loadTask = new AsyncTask<Void,Void,Void>()
        {
            @Override
            protected Void doInBackground(Void... params) {
                if(taskType == 1)
                {
                    loadBackups();
                    // Both fields point to the same array as sortedAppsTab1, not to copies.
                    MainActivity.sharedState.filteredAppsTab1 = MainActivity.sharedState.sortedAppsTab1;
                    MainActivity.sharedState.allAppsTab1 = MainActivity.sharedState.sortedAppsTab1;
                    // shownCountTab1 holds the backup entry count, or 0 when no backup folder was
                    // read.
                    MainActivity.sharedState.shownCountTab1 = (MainActivity.sharedState.backupPaths != null) ? MainActivity.sharedState.allAppsTab1.length: 0;
                }
                else if(taskType == 2)
                {
                    loadBackupIcons();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // A finishing activity gets no adapter update and no follow-up task.
                if(!activity.isFinishing()) {
                    if (taskType == 1) {
                        MainActivity.sharedState.appAdapterTab1.notifyDataSetChanged();
                        refreshBackupList(2);
                    } else if (taskType == 2) {
                        MainActivity.sharedState.appAdapterTab1.notifyDataSetChanged();
                    }
                }
            }
        };

        // From Honeycomb on, execute runs tasks one at a time, so the thread-pool executor is
        // named to let this task run beside others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        else
            loadTask.execute((Void)null);
    }

    /**
     * Builds sharedState.backupVersions as one string of package##versionCode@ pairs, one per
     * parseable archive, in File.list order, then notifies the tab-0 adapter. The string is reset
     * first, so it keeps no pairs from an earlier scan; two archives of one package add two pairs.
     */
    @SuppressLint("NewApi")
    public void loadBackupVersions(Context context)
    {
        AsyncTask<Void,Void,Void> loadTask = new AsyncTask<Void,Void,Void>()
        {
            @Override
            protected Void doInBackground(Void... params) {

                MainActivity.sharedState.backupVersions = "";
                String backupDir = Environment.getExternalStorageDirectory().toString() + "/"
                        + appFolder + "/" + backupFolder;
                File f = new File(backupDir);
                if(f.isDirectory())
                {
                    String[] list = f.list();
                    for(int i = 0; i<list.length; i++ )
                    {
                        // The context parameter shadows the field, so the field is reached through
                        // AppBackupManager.this.
                        PackageInfo packageInfo = AppBackupManager.this.context.getPackageManager().getPackageArchiveInfo(backupDir + "/"+ list[i], 0);
                        // A file that does not read as an APK adds nothing.
                        if (packageInfo != null) MainActivity.sharedState.backupVersions += (packageInfo.packageName + "##" + packageInfo.versionCode + "@");
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                if(!activity.isFinishing()) {
                    // The notify is skipped while the tab-0 adapter is still null.
                    if (MainActivity.sharedState.appAdapterTab0 != null) {
                        MainActivity.sharedState.appAdapterTab0.notifyDataSetChanged();
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        else
            loadTask.execute((Void)null);
    }

    /**
     * Shows a confirm dialog for deleting local backups. OK deletes the files in the backup folder
     * and then clears this app's data; Cancel only closes the dialog.
     */
    public void showDeleteDialog(Context context, final String listItemsAll[], final int index1Delete, final String listItems[], final int index2Delete)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.yes_no_dlg);

        // horizontal margin of the dialog
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float logicalDensity = metrics.density;
        // The dialog is the screen width minus 90 dp. At density 2.0 on a 1080-pixel screen, that
        // is 1080 - 180 = 900 pixels.
        int horizontalMargin = (int) (90 *  logicalDensity);


        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Copying the window's current attributes first keeps its other settings, so only the
        // width changes.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = display.getWidth()  - horizontalMargin;

        dialog.getWindow().setAttributes(layoutParams);

        // A transparent window background lets the layout's own white background show as the
        // dialog's shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        final RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.contact);
        final Button cancelBtn = (Button) dialog.findViewById(R.id.cancelbtn);
        final Button okBtn = (Button) dialog.findViewById(R.id.okbtn);
        final TextView faqText = (TextView) dialog.findViewById(R.id.faq);


        faqText.setText("- Local Backup taken by this app will be deleted." + "\n\n- App Cache will be cleared." + "\n\n- Google Drive Backup will be retained.");


        rl.setBackgroundColor(Color.parseColor("#FFFFFF"));
        faqText.setTextColor(Color.parseColor("#57696F"));


        cancelBtn.setTextColor(Color.parseColor("#008678"));

        okBtn.setTextColor(Color.parseColor("#008678"));




        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Backups are deleted before the data wipe, and both run on the UI thread before
                // the dismiss.
                clearBackups();
                clearAppData();
                dialog.dismiss();

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sets the action bar title and subtitle as grey spans whose relative size scales with screen
     * density. The activity must be of the type it is cast to below.
     */
    public void setTitles(String mainTitle, String subTitle)
    {
        int titleColor = Color.parseColor("#656565");
        int subtitleColor = Color.parseColor("#787878");

        float mainTitleRelSize;
        float subtitleRelSize;

        // Above density 2.4 the smaller factors apply. At 3.0 the title scales by 0.37 x 3 = 1.11
        // and the subtitle by 1.02; at 2.0 they scale by 0.90 and 0.82.
        float screenDensity = context.getResources().getDisplayMetrics().density;

        if (screenDensity > 2.4f) {
            mainTitleRelSize = 0.37f;
            subtitleRelSize = 0.34f;
        } else {
            mainTitleRelSize = 0.45f;
            subtitleRelSize = 0.41f;
        }


        SpannableString titleSpannable = new SpannableString(mainTitle);
        titleSpannable.setSpan(new RelativeSizeSpan(mainTitleRelSize * screenDensity), 0, mainTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSpannable.setSpan(new ForegroundColorSpan(titleColor), 0, mainTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((android.support.v7.app.e) activity).j().b(titleSpannable);

        SpannableString subtitleSpannable = new SpannableString(subTitle);
        subtitleSpannable.setSpan(new RelativeSizeSpan(subtitleRelSize * screenDensity), 0, subTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleSpannable.setSpan(new ForegroundColorSpan(subtitleColor), 0, subTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((android.support.v7.app.e) activity).j().a(subtitleSpannable);

    }

    /**
     * Updates the tab-0 selection list and copies it into sharedState.selectedIndicesTab0 as an
     * int array. Flag 0 appends addIndex. Flag 1 removes the element at position delIndex, since
     * remove with an int argument removes by position, not by value. Any other flag only rebuilds
     * the array.
     */
    public void updateSelection(ArrayList<Integer> selectedItemList, int addIndex, int delIndex, int updateFlag)
    {
        if(updateFlag==0)
        {
            selectedItemList.add(addIndex);

        }
        else if(updateFlag==1)
        {
            selectedItemList.remove(delIndex);
        }

        MainActivity.sharedState.selectedIndicesTab0 = new int[selectedItemList.size()];
        for(int j=0; j<selectedItemList.size(); j++)
        {
            MainActivity.sharedState.selectedIndicesTab0[j] = selectedItemList.get(j);
        }
    }

    /**
     * Keeps only entries whose character right after *!@ is 0, which loadInstalledApps writes for
     * apps without FLAG_SYSTEM. Kept entries are joined with | and split again, so an entry must
     * not contain | itself.
     */
    public String[] filterNonSystem(String[] entries)
    {
        int flagStart = -1;
        int flagEnd = -1;
        String filterText = "";

        for(int k = 0; k<entries.length; k++)
        {
            flagStart = entries[k].indexOf("*!@");
            flagEnd = flagStart + 4;
            // substring(flagStart + 3, flagStart + 4) is the single flag character after the
            // three-character separator.
            if(entries[k].substring(flagStart + 3, flagEnd).equals("0"))
            {
                filterText += (entries[k] + "|");
            }
        }

        return filterText.split("\\|");
    }

    /**
     * Sorts entries in place by label (0), file size (1) or modification date (2), ascending when
     * ascDsc is 0 and descending when it is 1, and returns the same array. Null or one-element
     * input, or another sortBy value, comes back unchanged.
     */
    public String[] sortApps(String[] listItemsSort, int sortBy, int ascDsc)
    {
        if(listItemsSort != null && listItemsSort.length > 1)
        {

            if(sortBy == 0)
            {
                // nameStart is -1, so substring(nameStart + 1, nameEnd) starts at 0 and takes the
                // label. Each entry becomes label|entry, so the comparison is driven by the label
                // first.
                int nameStart = -1;
                int nameEnd = -1;


                for(int i = 0; i< listItemsSort.length; i++)
                {
                    nameEnd = listItemsSort[i].indexOf("*!@");
                    listItemsSort[i] = (listItemsSort[i].substring(nameStart + 1, nameEnd) + "|" + listItemsSort[i]);
                }

                if(ascDsc==0)
                {
                    Comparator<String> sortByName = new Comparator<String>() {

                        @Override
                        public int compare(String a,String b) {
                            // Case is folded on both sides, so Zoom and apple sort as apple, Zoom.
                            return a.toLowerCase().compareTo(b.toLowerCase());
                        }
                    };

                    Arrays.sort(listItemsSort, sortByName);
                }
                else if(ascDsc == 1)
                {
                    Comparator<String> sortByName = new Comparator<String>() {

                        @Override
                        public int compare(String a,String b) {
                            return b.toLowerCase().compareTo(a.toLowerCase());
                        }
                    };

                    Arrays.sort(listItemsSort, sortByName);
                }

                for(int i = 0; i< listItemsSort.length; i++)
                {
                    // Strips the added label| prefix again by cutting at the first |.
                    listItemsSort[i] = (listItemsSort[i].substring(listItemsSort[i].indexOf("|") + 1, listItemsSort[i].length()));
                }
            }
            else if(sortBy==1)
            {
                if(entriesByKey != null)
                {
                    entriesByKey.clear();
                }

                // apkSizes keeps one key per entry, duplicates included, so its length matches the
                // input.
                Long[] apkSizes = new Long[listItemsSort.length];


                entriesByKey = new HashMap<Long,String>();

                for(int i = 0; i< listItemsSort.length; i++)
                {
                    // The path starts at the first "/" after "*!@", past the flag character
                    // of an installed-app entry; backup entries have none.
                    String apkPath = listItemsSort[i].substring(listItemsSort[i].indexOf("/", listItemsSort[i].indexOf("*!@")), listItemsSort[i].indexOf("**"));
                    File apkFile = new File(apkPath);

                    // File.length gives 0 for a missing path, so all missing archives share the 0
                    // key.
                    long key = (apkFile.length());

                    // Entries with the same size share one key, joined by ###
                    if (entriesByKey.get(key) != null) {
                        String joined = (entriesByKey.get(key));
                        entriesByKey.put(key, listItemsSort[i] + "###" + joined);
                    } else {
                        entriesByKey.put(key, listItemsSort[i]);
                    }

                    apkSizes[i] = key;
                }

                if(ascDsc==0)
                {
                    // Long[] sorts by natural order; Collections.reverseOrder puts the largest
                    // first.
                    Arrays.sort(apkSizes);
                }
                else if(ascDsc==1)
                {
                    Arrays.sort(apkSizes, Collections.reverseOrder());
                }

                // Each size in apkSizes appears once per entry, but a key shared by k entries is
                // expanded into k consecutive slots at once. Example: sizes [5,3,5] give the map
                // {5:"C###A", 3:"B"} and the sorted keys [3,5,5]. i=0 writes B, and i=1 writes C
                // and A into slots 1 and 2, so the second 5 is never looked up. Ties come out in
                // reverse input order because later entries are prepended.
                for(int i = 0; i < listItemsSort.length; i++)
                {
                    String joined = entriesByKey.get(apkSizes[i]);

                    if(!joined.contains("###"))
                    {
                        listItemsSort[i] = joined;
                    }
                    else
                    {
                        String[] tied = joined.split("###");
                        for(int j=0; j<tied.length; j++)
                        {
                            listItemsSort[i] = tied[j];
                            i++;
                        }
                        // i-- offsets the outer loop's i++, because the inner loop has already
                        // moved i past the tied run.
                        i--;
                    }
                }
            }
            else if(sortBy==2)
            {
                // Same bucketing as the size branch, keyed by lastModified, which is 0 for a
                // missing file. Ties again come out in reverse input order.
                if(entriesByKey != null)
                {
                    entriesByKey.clear();
                }

                Long[] apkModDates = new Long[listItemsSort.length];

                entriesByKey = new HashMap<Long,String>();
                for(int i = 0; i< listItemsSort.length; i++)
                {
                    // Uses the same path extraction as the size branch, so flagged installed paths
                    // and unflagged backup paths both resolve.
                    File apkFile = new File(listItemsSort[i].substring(listItemsSort[i].indexOf("/", listItemsSort[i].indexOf("*!@")), listItemsSort[i].indexOf("**")));
                    long key = (apkFile.lastModified());

                    // Entries with the same modification time share one key, joined by ###
                    if (entriesByKey.get(key) != null) {
                        String joined = (entriesByKey.get(key));
                        entriesByKey.put(key, listItemsSort[i] + "###" + joined);
                    } else {
                        entriesByKey.put(key, listItemsSort[i]);
                    }

                    apkModDates[i] = key;
                }

                if(ascDsc==0)
                {
                    Arrays.sort(apkModDates);
                }
                else if(ascDsc ==1)
                {
                    Arrays.sort(apkModDates, Collections.reverseOrder());
                }

                for(int i = 0; i < listItemsSort.length; i++)
                {
                    String joined = entriesByKey.get(apkModDates[i]);

                    if(!joined.contains("###"))
                    {
                        listItemsSort[i] = joined;
                    }
                    else
                    {
                        String[] tied = joined.split("###");
                        for(int j=0; j<tied.length; j++)
                        {
                            listItemsSort[i] = tied[j];
                            i++;
                        }
                        i--;
                    }
                }
            }


        }

        return listItemsSort;
    }

    /**
     * Looks up this app's own package and returns its store link (1), label (2) or package name
     * (3); any other request type returns null. The link is built like getStoreLink, but with the
     * package name already appended.
     */
    public String getAppInfo(int requestType)
    {
        String appName = null, packageName;
        String info = null;
        PackageInfo appInfo = null;

        try {
            // A NameNotFoundException is swallowed here, leaving appInfo null.
            appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        ApplicationInfo applicationInfo=appInfo.applicationInfo;

        String appLink = null;
        appName = applicationInfo.loadLabel(context.getPackageManager()).toString();

        packageName = appInfo.packageName;

        if(store.equals("google"))
        {
            appLink = "https://play.google.com/store/apps/details?id=" + packageName;
        }
        else if(store.equals("slideme"))
        {
            appLink = "http://slideme.org/app/" + packageName;
        }
        else if(store.equals("amazon"))
        {
            appLink = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
        }
        else if(store.equals("opera"))
        {
            appLink = "http://apps.opera.com/cs_us/" + appName.replaceAll(" ", "_") + ".html";
        }
        else if(store.equals("samsung"))
        {
            appLink = "http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName;
        }


        if(requestType==1)
        {
            info = appLink;
        }
        else if(requestType ==2)
        {
            info = appName;
        }
        else if(requestType ==3)
        {
            info = packageName;
        }

        return info;

    }

    /**
     * Reads the installed packages on the calling thread and builds one tab-0 entry per package.
     * It then sorts them by the saved preference and stores the result in prefs under raw1 for the
     * next start.
     */
    public void loadInstalledApps()
    {
        int index = 0;

        String apkPath, fullVersionName;
        long fullVersionCode;

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        // installedPaths, installedApps and installedAppLabels are parallel, with one slot per
        // installed package in getInstalledPackages order until the sort.
        MainActivity.sharedState.installedPaths = new String[packages.size()];
        MainActivity.sharedState.installedApps = new String[MainActivity.sharedState.installedPaths.length];
        MainActivity.sharedState.installedAppLabels = new String[MainActivity.sharedState.installedPaths.length];


        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;

            // "0" prefix marks a user app, "1" a system app
            if((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
            {
                MainActivity.sharedState.installedPaths[i] = "0" + applicationInfo.sourceDir;
            }
            else
            {
                MainActivity.sharedState.installedPaths[i] = "1" + applicationInfo.sourceDir;
            }

            MainActivity.sharedState.installedAppLabels[i] = applicationInfo.loadLabel(context.getPackageManager()).toString();


            apkPath = applicationInfo.sourceDir;
            String packageName = packageInfo.packageName;
            fullVersionName = packageInfo.versionName;
            fullVersionCode = packageInfo.versionCode;
            Log.d("KAKA", "apkPath:" + apkPath);


            // label*!@path**package***date@size*@versionName*@@versionCode
            MainActivity.sharedState.installedApps[i] = MainActivity.sharedState.installedAppLabels[i] + "*!@" + MainActivity.sharedState.installedPaths[i] + "**" + packageName + "***" + getFileInfo(applicationInfo.sourceDir) + "*@" + fullVersionName + "*@@" + fullVersionCode;
        }


        if( MainActivity.sharedState.installedApps!=null && MainActivity.sharedState.installedApps.length>1)
        {
            MainActivity.sharedState.installedApps = sortByPreference(MainActivity.sharedState.installedApps);
        }

        // The cache is each entry followed by |, so three entries give A|B|C|. split drops the
        // trailing empty piece when loadAppLists reads it back.
        String cachedList = "";
        for(index=0; index < MainActivity.sharedState.installedApps.length; index++)
        {
            cachedList = cachedList + MainActivity.sharedState.installedApps[index] + "|";
        }

        MainActivity.sharedState.prefsEditor.putString("raw1", cachedList);
        // commit writes synchronously and returns once stored; this method runs inside
        // doInBackground in loadAppLists.
        MainActivity.sharedState.prefsEditor.commit();
    }

    /**
     * Tab-1 counterpart of updateSelection, with the same flag meanings, writing
     * sharedState.selectedIndicesTab1.
     */
    public void updateArchiveSelection(ArrayList<Integer> selectedItemList, int addIndex, int delIndex, int updateFlag)
    {
        if(updateFlag==0)
        {
            selectedItemList.add(addIndex);
        }
        else if(updateFlag==1)
        {
            selectedItemList.remove(delIndex);
        }

        MainActivity.sharedState.selectedIndicesTab1 = new int[selectedItemList.size()];
        for(int j=0; j<selectedItemList.size(); j++)
        {
            MainActivity.sharedState.selectedIndicesTab1[j] = selectedItemList.get(j);
        }
    }

    /**
     * Maps the sorting_pref string (default 3) to sortApps arguments: 1-2 date, 3-4 name, 5-6
     * size, with odd values ascending and even values descending. For example, 6 gives sortBy 1
     * and ascDsc 1, largest file first. A value above 6, such as 7, falls back to name with the
     * same odd/even rule. A non-numeric preference makes parseInt throw.
     */
    public String[] sortByPreference(String[] listItemsSort)
    {
        int sortingPref;

        sortingPref = Integer.parseInt(MainActivity.sharedState.prefs.getString("sorting_pref", "3" ));

        int sortBy = 0;
        int ascDsc = sortingPref % 2;

        if(sortingPref==1 || sortingPref==2) // sortApps: 0 name, 1 size, 2 modification date
        {
            sortBy = 2;
        }
        else if(sortingPref==3 || sortingPref==4)
        {
            sortBy = 0;
        }
        else if(sortingPref==5 || sortingPref==6)
        {
            sortBy = 1;
        }

        if(sortingPref%2==1)
        {
            ascDsc = 0;
        }
        else if(sortingPref%2==0)
        {
            ascDsc = 1;
        }

        return sortApps(listItemsSort, sortBy, ascDsc);
    }

    /**
     * Deletes the files directly inside the backup folder named by the shared state. Subfolders
     * are not entered, and File.delete returns false without throwing for a non-empty directory.
     */
    public void clearBackups()
    {
        String appDir = Environment.getExternalStorageDirectory().toString()+"/"+MainActivity.sharedState.appFolderName;

        File backupFolder = new File(appDir, MainActivity.sharedState.backupFolderName);

        File[] files;

        if(backupFolder.exists())
        {
            files = backupFolder.listFiles();

            for(int j=0; j<files.length; j++)
            {
                File file= new File(String.valueOf(files[j].getAbsoluteFile()));
                if(file.exists())
                {
                    file.delete();
                }
            }
        }
    }

    /**
     * Runs tab-0 work off the UI thread. Type 1 fills installedApps from the prefs cache or by a
     * fresh scan, applies the user/system filter and sets the shown count; type 2 loads icons.
     * Each finished type-1 task starts a type-2 task, and a type-2 task restarts type 1 while
     * reloadPending is 1.
     */
    @SuppressLint("NewApi")
    public void loadAppLists(final int taskType)
    {
        AsyncTask<Void,Void,Void> appLoadTask = new AsyncTask<Void,Void,Void>()
        {

            @Override
            protected Void doInBackground(Void... params) {

                if (taskType == 1) {
                    boolean cacheValid = true;

                    // A fresh scan runs when there is no cache or a reload was flagged. The flag
                    // is cleared first, so the rebuild is not repeated.
                    if (MainActivity.sharedState.prefs.getString("raw1", "blank").equals("blank") || (MainActivity.sharedState.reloadPending == 1)) {
                        MainActivity.sharedState.reloadPending=0;
                        loadInstalledApps();
                    }
                    else // Prefs is already available
                    {
                        MainActivity.sharedState.installedApps = MainActivity.sharedState.prefs.getString("raw1", "").split("\\|");
                        // This array only supplies the current package count for the check below;
                        // its slots stay null.
                        MainActivity.sharedState.installedPaths = new String[context.getPackageManager().getInstalledPackages(0).size()];

                        // The cache is stale when its entry count differs from the number of
                        // installed packages, or when localeChanged is 1.
                        if(MainActivity.sharedState.installedApps.length>MainActivity.sharedState.installedPaths.length || MainActivity.sharedState.installedApps.length<MainActivity.sharedState.installedPaths.length || MainActivity.sharedState.localeChanged == 1) {
                            cacheValid = false;
                        }
                        else {
                            //Do an integrity check.
                            for(int i = 0; i < MainActivity.sharedState.installedApps.length; i++)
                            {
                                String entry = MainActivity.sharedState.installedApps[i];

                                // +4 skips the three separator characters and the 0/1 flag, so the
                                // path comes out without its flag.
                                int pathStart = entry.indexOf("*!@") +4;
                                int pathEnd = entry.indexOf("**");
                                File apkFile = new File(entry.substring(pathStart, pathEnd));
                                if(!apkFile.exists())
                                {
                                    cacheValid = false;
                                    break;
                                }
                            }
                        }



                        if (!cacheValid) // Cached list is stale; it is rebuilt on the next pass
                        {
                            // Task 1 still shows the cached list now. Task 2's onPostExecute sees
                            // reloadPending == 1 and starts task 1 again, which then takes the
                            // rebuild branch and resets the flag. This gives the order 1 → 2 → 1 →
                            // 2, after which the loop stops.
                            MainActivity.sharedState.reloadPending = 1;
                        }
                    }

                    // UserSys_pref 1, the default, shows only user apps; any other value shows all
                    // of them.
                    if(Integer.parseInt(MainActivity.sharedState.prefs.getString("UserSys_pref", "1")) == 1)
                    {
                        MainActivity.sharedState.filteredAppsTab0 = filterNonSystem(MainActivity.sharedState.installedApps);
                    }
                    else
                    {
                        MainActivity.sharedState.filteredAppsTab0 = MainActivity.sharedState.installedApps;
                    }

                    MainActivity.sharedState.allAppsTab0 = MainActivity.sharedState.filteredAppsTab0;
                    if(MainActivity.sharedState.installedPaths!=null)
                    {
                        // shownCountTab0 mirrors the number of shown entries, or 0 when there is no
                        // list.
                        MainActivity.sharedState.shownCountTab0 = MainActivity.sharedState.allAppsTab0.length;
                    }
                    else
                    {
                        MainActivity.sharedState.shownCountTab0 = 0;
                    }

                }
                else if (taskType == 2)
                {
                    loadInstalledIcons();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                if(!activity.isFinishing()) {
                    if (taskType == 1) {
                        MainActivity.sharedState.appAdapterTab0.notifyDataSetChanged();
                        updateTitle();
                        loadAppLists(2);
                    } else if (taskType == 2) {
                        MainActivity.sharedState.appAdapterTab0.notifyDataSetChanged(); //notify the data is changed
                        updateTitle();
                        if (MainActivity.sharedState.reloadPending == 1) {
                            loadAppLists(1);
                        }
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            appLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        else
            appLoadTask.execute((Void)null);
    }

    /**
     * Fills sharedState.iconCache with a 48 dp square bitmap per package in the shown tab-0 list,
     * skipping packages already cached. After each entry it posts an adapter refresh and title
     * update to the UI thread, so icons appear as they load.
     */
    public void loadInstalledIcons()
    {

            final float scale = context.getResources().getDisplayMetrics().density;
            // 48 dp is converted to pixels and rounded. At density 2.625, 48 x 2.625 + 0.5 =
            // 126.5, which is truncated to 126.
            MainActivity.sharedState.iconSizePx = (int) (48 * scale + 0.5f);

            if(MainActivity.sharedState.iconCache==null)
            {
                MainActivity.sharedState.iconCache = new HashMap<String,Bitmap>();
            }

            Drawable icon = null;

        if (!activity.isFinishing()) {
            for (int i = 0; i < MainActivity.sharedState.allAppsTab0.length; i++) {
                String entry = MainActivity.sharedState.allAppsTab0[i];

                int packageStart = entry.indexOf("**") + 2;
                int packageEnd = entry.indexOf("***");


                String appPackage = entry.substring(packageStart, packageEnd);
                if (MainActivity.sharedState.iconCache.get(appPackage) == null) {
                    Bitmap iconBitmap = null;
                    try {
                        // A failed lookup leaves no earlier package's icon behind
                        icon = null;
                        icon = context.getPackageManager().getApplicationIcon(appPackage);
                        // The cast throws for icons that are not BitmapDrawables; the catch then
                        // draws the drawable into a bitmap instead.
                        iconBitmap = ((BitmapDrawable) icon).getBitmap();

                        iconBitmap = Bitmap.createScaledBitmap(iconBitmap, MainActivity.sharedState.iconSizePx, MainActivity.sharedState.iconSizePx, false);

                    } catch (Exception e) {
                        // Each package's own icon is drawn into a bitmap of its own
                        if (icon != null) {
                            iconBitmap = Bitmap.createScaledBitmap(toBitmap(icon), MainActivity.sharedState.iconSizePx, MainActivity.sharedState.iconSizePx, false);
                        }
                    }

                    // A null bitmap is stored when both paths fail, and get then returns null
                    // again, so that package is retried on the next pass.
                    MainActivity.sharedState.iconCache.put(appPackage, iconBitmap);

                }

                // One refresh is posted per entry, whether or not its icon was already cached.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.sharedState.appAdapterTab0.notifyDataSetChanged();
                        updateTitle();
                    }
                });
            }
        }
    }

    /**
     * Tab-1 counterpart of loadInstalledIcons, reading each icon from the archive file itself into
     * sharedState.backupIconCache. The cache is keyed by package name, so two backups of one
     * package show the same icon.
     */
    public void loadBackupIcons()
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        MainActivity.sharedState.iconSizePx = (int) (48 * scale + 0.5f);

        if(MainActivity.sharedState.backupIconCache==null)
        {
            MainActivity.sharedState.backupIconCache = new HashMap<String,Bitmap>();
        }

        String appPath;
        int pathStart, pathEnd, packageStart, packageEnd;

        Drawable icon = null;
        Bitmap iconBitmap = null;

        if(!activity.isFinishing()) {
            for(int i = 0; i< MainActivity.sharedState.allAppsTab1.length; i++)
            {
                String entry = MainActivity.sharedState.allAppsTab1[i];
                // +3 here, not +4, because backup paths carry no flag character.
                pathStart = entry.indexOf("*!@") + 3;
                pathEnd = entry.indexOf("**");
                appPath = entry.substring(pathStart, pathEnd);

                packageStart = entry.indexOf("**") + 2;
                packageEnd = entry.indexOf("***");
                String appPackage = entry.substring(packageStart, packageEnd);

                if (MainActivity.sharedState.backupIconCache.get(appPackage) == null) {
                    try {
                        PackageManager pm = context.getPackageManager();
                        PackageInfo pi = pm.getPackageArchiveInfo(appPath, 0);
                        // Setting both source paths lets loadIcon resolve the icon from the
                        // archive's resources rather than from an installed copy.
                        pi.applicationInfo.sourceDir       = appPath;
                        pi.applicationInfo.publicSourceDir = appPath;

                        icon = pi.applicationInfo.loadIcon(pm);
                        Bitmap scaledSource = ((BitmapDrawable) icon).getBitmap();
                        iconBitmap = Bitmap.createScaledBitmap(scaledSource, MainActivity.sharedState.iconSizePx, MainActivity.sharedState.iconSizePx, false);
                    }
                    catch(Exception e)
                    {
                        // Each backup's own icon is drawn into a bitmap of its own
                        iconBitmap = Bitmap.createScaledBitmap(toBitmap(icon), MainActivity.sharedState.iconSizePx, MainActivity.sharedState.iconSizePx, false);
                    }

                    MainActivity.sharedState.backupIconCache.put(appPackage, iconBitmap);

                }

                // As in the installed-icon loop, one refresh is posted per entry.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.sharedState.appAdapterTab1.notifyDataSetChanged(); //notify the data is changed
                        updateTitle();
                    }
                });


            }
        }
    }

    /**
     * Drops the tab-0 selection, resets the search results to the filtered list, applies it, and
     * then starts a fresh empty selection with selectionMode 1. The selection fields are null
     * while applyInstalledList notifies the adapter.
     */
    public void resetInstalledList()
    {
        MainActivity.sharedState.selectedItemsTab0 = null;
        MainActivity.sharedState.selectedIndicesTab0 = null;

        //Reset list to unfiltered state
        MainActivity.sharedState.searchResultsTab0 = MainActivity.sharedState.filteredAppsTab0;
        applyInstalledList();

        MainActivity.sharedState.selectedItemsTab0 = new ArrayList<Integer>();
        MainActivity.sharedState.selectionMode = 1;
    }

    /**
     * Same reset for tab 1, leaving selectionMode untouched.
     */
    public void resetArchiveList()
    {
        MainActivity.sharedState.selectedItemsTab1 = null;
        MainActivity.sharedState.selectedIndicesTab1 = null;

        //Reset list to unfiltered state
        MainActivity.sharedState.searchResultsTab1 = MainActivity.sharedState.filteredAppsTab1;
        applyArchiveList();

        MainActivity.sharedState.selectedItemsTab1 = new ArrayList<Integer>();
    }

    /**
     * Builds the subtitle from the shown tab-0 count. UserSys_pref 1 gives User Apps (n), 2 gives
     * All Apps (n), and any other value gives an empty subtitle.
     */
    public void updateTitle()
    {
        String subtitle = "";
        int userMode = Integer.parseInt(MainActivity.sharedState.prefs.getString("UserSys_pref", "1"));

        switch(userMode)
        {
            case 1:
                subtitle = "User Apps (" + MainActivity.sharedState.allAppsTab0.length + ")";
                break;
            case 2:
                subtitle = "All Apps (" + MainActivity.sharedState.allAppsTab0.length + ")";
                break;
        }

        setTitles("By: Example Studio", subtitle);
    }

    /**
     * Points the shown tab-0 list at the filtered list when searchExpanded is 0, and at the search
     * results otherwise. It then updates the count and notifies the adapter, so it must run on the
     * UI thread.
     */
    public void applyInstalledList()
    {
        if(MainActivity.sharedState.searchExpanded == 0)
        {
            MainActivity.sharedState.allAppsTab0 = MainActivity.sharedState.filteredAppsTab0;
        }
        else
        {
            MainActivity.sharedState.allAppsTab0 = MainActivity.sharedState.searchResultsTab0;
        }

        // A null list gives a count of 0 rather than throwing.
        MainActivity.sharedState.shownCountTab0 = (MainActivity.sharedState.allAppsTab0 != null) ? MainActivity.sharedState.allAppsTab0.length:0;

        MainActivity.sharedState.appAdapterTab0.notifyDataSetChanged();
    }

    /**
     * Tab-1 counterpart of applyInstalledList, choosing between the filtered backups and the tab-1
     * search results.
     */
    public void applyArchiveList()
    {
        if(MainActivity.sharedState.searchExpanded == 0)
        {
            MainActivity.sharedState.allAppsTab1 = MainActivity.sharedState.filteredAppsTab1;
        }
        else
        {
            MainActivity.sharedState.allAppsTab1 = MainActivity.sharedState.searchResultsTab1;
        }

        // shownCountTab1 mirrors the shown backup count, or 0 when the list is null.
        MainActivity.sharedState.shownCountTab1 = (MainActivity.sharedState.allAppsTab1 != null) ? MainActivity.sharedState.allAppsTab1.length:0;

        MainActivity.sharedState.appAdapterTab1.notifyDataSetChanged();
    }

}
