/*
 * Lists the archived APK backups as a list or grid, lets the user select entries by tapping, and
 * acts on them from a long-press menu or the bottom bar: install, delete, send as files or store
 * links, show file info, or open the store page. Each entry is one string in
 * MainActivity.sharedState.allAppsTab1, with a name before "*!@", a path up to "**", a store id up
 * to "***", and a date and size up to "*@". Every action cuts those fields out with indexOf. The
 * selection lives in shared state as a list of positions mirrored into an int array, and
 * handleItemClick, updateSelection, isSelected and setSelectionMode keep both in step with the
 * bottom bar and the action bar. Creating the view builds the views, listeners and adapter, then
 * checkPermissions reloads the archive only when storage access is already granted or the platform
 * predates runtime permissions.
 */
package roid.spikesroid.apk_app_share;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * View, context and flag fields stay on the instance, while the selection, adapter and list views
 * go into MainActivity.sharedState, where other code reads and writes them.
 */
public class ArchivedAppsFragment extends android.support.v4.app.g {

    View rootView;
    SharedPreferences prefs;
    Context context;
    Activity activity;
    /**
     * Holds the entries taken by the last bottom-bar delete and is overwritten on each use.
     */
    String[] selectedItems = null;
    /**
     * Written by isSelected as a side channel: it is the slot in selectedIndicesTab1 of the last
     * match, which handleItemClick reads to remove that slot.
     */
    int selectedIndex;
    Vibrator vibrator;
    /**
     * Index 0 and index 1 are each tested in checkPermissions and in both bar handlers, and both
     * must be granted.
     */
    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set by checkPermissions; runPendingAction reloads the archive only when it is 1.
     */
    int pendingAction = 0;
    /**
     * A field separate from the local dialogs the other methods create; refreshList dismisses it
     * only when dismissOnRefresh is 1.
     */
    Dialog dialog;
    /**
     * A value of 1 makes the next refreshList reset this to 0 and dismiss dialog, so only one
     * refresh closes it.
     */
    int dismissOnRefresh = 0;
    /**
     * Built once per view creation; showItemMenu, shareFiles and reloadArchive build their own
     * AppBackupManager instead.
     */
    AppBackupManager archiveManager;

    public ArchivedAppsFragment() { }


    /**
     * Packs the three values into a Bundle under the keys param1, param2 and param3 and hands it
     * to the new fragment; nothing in this class reads them back.
     */
    public static ArchivedAppsFragment newInstance(int param1, int param2, String param3) {
        ArchivedAppsFragment fragment = new ArchivedAppsFragment();
        Bundle args = new Bundle();
        args.putInt("param1", param1);
        args.putInt("param2", param2);
        args.putString("param3", param3);
        fragment.m(args);
        return fragment;  }


    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.archived_layout, container, false);
        // activity and context must be set before AppBackupManager and initViews, since both read
        // them.
        activity = d();
        context = d().getApplicationContext();
        archiveManager = new AppBackupManager(activity, context);
        initViews();
        // Passing 1 means that when storage access is already granted, reloadArchive runs at once;
        // otherwise pendingAction is left at 1 and nothing more happens here.
        checkPermissions(1);
        return rootView;
    }


    /**
     * Converts bytes to kilobytes first and picks the unit from that: 5,000,000 bytes is 4882.81
     * Kb, which is at least 1024, so it prints "4.77 Mb". Mb starts at 1024 Kb and Gb at 1024*1024
     * Kb. String.format uses the default locale, so the decimal separator can differ between
     * devices.
     */
    public String formatSize(long size) {
        float kb = (float) size / 1024;
        if (kb >= 1024 * 1024) { String gb=String.format("%.2f", (kb/(1024*1024))); return gb+ " Gb"; }
        else if (kb >= 1024) { String mb=String.format("%.2f", (kb/1024));    return mb+ " Mb"; }
        else return String.format("%.2f", (kb)) + " Kb"; }


    /**
     * Shows one archive entry's name, path, date and size in a dialog without a title bar. It is
     * shown only while the activity is not finishing, so no window is opened for an activity on
     * its way out.
     */
    public void showAppInfo(Context context, final String name, final String path, final String date, final String size){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.app_info_dlg);
        int hMargin = (int) (50 * context.getResources().getDisplayMetrics().density); // 50dp margin left right
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The whole margin is taken off the display width once: at density 2.0 on a
        // 1080-pixel-wide display the dialog is 1080 - 100 = 980 pixels wide.
        lp.width = display.getWidth() - hMargin;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelbtn);
        TextView tvname = (TextView)dialog.findViewById(R.id.name);
        TextView tvpath = (TextView)dialog.findViewById(R.id.path);
        TextView tvsize = (TextView)dialog.findViewById(R.id.size);
        TextView tvdate = (TextView)dialog.findViewById(R.id.date);
        tvname.setText(name);
        tvpath.setText("Path: " + path);
        tvsize.setText("Size: " + size);
        tvdate.setText("Date: " + date);
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v){  dialog.dismiss(); }  });
        if(!activity.isFinishing()){ dialog.show(); }   }


    /**
     * Sends the given backups as APK attachments, with content as the message text. selectedFiles
     * is changed in place: after the background step each element holds only its path, so a
     * caller's array no longer has the full entries.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public void shareApps(final Context connt, final String from, final String password, final String toEmailList, final String content, final String[] selectedFiles) {
        // Each entry is rewritten to its bare path on a background task. The share intent is
        // then built on the UI task.
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute(){
            }
            @Override
            protected Void doInBackground(final Void... args) {
                for(int i = 0; i< selectedFiles.length; i++) {
                    String str = selectedFiles[i];
                    // Keeps the text between "*!@" and the first "**": for
                    // "Foo*!@/x/a.apk**com.foo***..." the result is /x/a.apk. An entry missing
                    // either marker makes substring throw on the background task.
                    int start = str.indexOf("*!@") + 3;
                    int end = str.indexOf("**");
                    str = str.substring(start, end);
                    selectedFiles[i] = str;
                }
                return null;
            }
            @Override
            protected void onPostExecute(final Void unused) {
                // Activity available
                if(!activity.isFinishing()) {
                    // ACTION_SEND_MULTIPLE with an EXTRA_STREAM list lets one chooser carry every
                    // selected APK, and the read-URI grant lets the receiving app open provider
                    // URIs.
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "\"" + t().getString(R.string.app_name) + "\" sent app attachments");
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                    String packageName = context.getPackageName();
                    ArrayList<Uri> files = new ArrayList<Uri>();
                    for(String path : selectedFiles) {
                        File file = new File(path);
                        Uri uri = null;
                        // The Uri comes from FileProvider.a with the authority "<package
                        // name>.provider". If that call throws, Uri.fromFile is used instead, so
                        // no file drops out of the list.
                        try { uri = FileProvider.a(context, packageName + ".provider", file); } catch (Exception ignored) { uri = Uri.fromFile(file); }
                        files.add(uri); }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    a(Intent.createChooser(intent, "Share via..."), 2000); }
            } };
        // Now run it
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null); }
        else task.execute((Void)null); }


    /**
     * Toggles the tapped position in the selection, then brings the bottom bar and action bar in
     * line with the new count. A vibrator setting of "2" skips the 80 ms buzz.
     */
    public void handleItemClick(AdapterView<?> parent, View v, int position, long id) {
        if(!MainActivity.sharedState.vibratorSetting.equals("2")) { vibrator.vibrate(80); }
        // Comparing the counts before and after tells the cases apart. Going from 0 to 1 enters
        // selection mode and animates the bar labels in. Ending at 0 leaves selection mode. Any
        // other change only retitles, for example "3 selected" with the summed size.
        int countBefore = MainActivity.sharedState.selectedItemsTab1.size();
        // isSelected returns a found flag and stores the matching slot in selectedIndex as
        // a side effect. It must run before updateSelection reads that field.
        if (isSelected(position) == 0) { updateSelection(MainActivity.sharedState.selectedItemsTab1, position, 0, 0); }
        else { updateSelection(MainActivity.sharedState.selectedItemsTab1, position, selectedIndex, 1); }
        int countAfter =  MainActivity.sharedState.selectedItemsTab1.size();
        MainActivity.sharedState.appAdapterTab1.notifyDataSetChanged();
        // The bar is looked up from this fragment's root on every tap, so shared state points at
        // this bar before it is shown or hidden.
        MainActivity.sharedState.selectionBarTab1 = (RelativeLayout)rootView.findViewById(R.id.bottomMenu);
        TextView tv1 = (TextView)rootView.findViewById(R.id.unInstall);
        TextView tv2 = (TextView)rootView.findViewById(R.id.share);
        if(countAfter == 0) {
            MainActivity.sharedState.selectionBarTab1.setVisibility(View.INVISIBLE);
            setSelectionMode(false); }
        else if(countBefore == 0 && countAfter == 1) {
            setSelectionMode(true);
            MainActivity.sharedState.selectionBarTab1.setVisibility(View.VISIBLE);
            tv1.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_out));
            tv2.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_out)); }
        // Example title: "3 selected   (12.40 Mb)".
        if(countAfter > 0) { setActionBarTitle(countAfter + " selected" + "   (" + getSelectedSizeText() + ")"); }
        // While selecting, an expanded search is collapsed and the sorting item stays hidden.
        if(MainActivity.sharedState.searchExpanded == 1) {
            MainActivity.sharedState.searchMenuItem.collapseActionView();
            MainActivity.sharedState.sortingMenuItem.setVisible(false); }  }

    @SuppressWarnings("deprecation")
    public void shareLink(String msg, int type){
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "\"" + t().getString(R.string.app_name) + "\" sent app links");
        // Only type 1 sets a MIME type and the message text. Any other type sends a chooser
        // carrying only the subject.
        if(type==1) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, msg);   }
        Intent dIntent = Intent.createChooser(intent, "Share via");
        a(dIntent);
    }


    public void setTitles(String title, String subtitle) {
        int color1 = Color.parseColor("#656565");
        int color2 = Color.parseColor("#787878");
        final float scale = this.context.getResources().getDisplayMetrics().density;
        final float titleSize;
        final float subtitleSize;
        // Relative text size is scaled by screen density, with smaller factors above 2.4. At
        // density 3.0 the title is 0.37*3.0 = 1.11 times normal and the subtitle 1.02. At 2.0 they
        // are 0.90 and 0.82.
        if(scale > 2.4F) { titleSize = 0.37F; subtitleSize = 0.34F; }
        else { titleSize = 0.45F; subtitleSize = 0.41F; }
        SpannableString styledTitle = new SpannableString(title);
        styledTitle.setSpan(new RelativeSizeSpan(titleSize*scale), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledTitle.setSpan(new ForegroundColorSpan(color1), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((android.support.v7.app.e)d()).j().b(styledTitle);
        SpannableString styledSubtitle = new SpannableString(subtitle);
        styledSubtitle.setSpan(new RelativeSizeSpan(subtitleSize*scale), 0, subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledSubtitle.setSpan(new ForegroundColorSpan(color2), 0, subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((android.support.v7.app.e)d()).j().a(styledSubtitle);    }


    /**
     * An operation of 0 appends the position. An operation of 1 removes by slot, since
     * remove(int) takes an index and not the stored value.
     */
    public void updateSelection(ArrayList<Integer> selectedList, final int position, int index, int operation) {
        if(operation == 0) { selectedList.add(Integer.valueOf(position)); }
        else if(operation == 1) {  selectedList.remove(index); }
        // The int array is rebuilt from the list after each call, so it holds the same positions
        // in the same order, which isSelected, getSelectedItems and getSelectedPaths rely on. For
        // example, [4, 7, 2] with a removal at slot 1 becomes [4, 2], and the array becomes {4,
        // 2}.
        int j = selectedList.size();
        MainActivity.sharedState.selectedIndicesTab1 = new int[j];
        for (int i = 0; i < j; i++) { MainActivity.sharedState.selectedIndicesTab1[i] = selectedList.get(i).intValue(); } }


    /**
     * Asks whether to send the entries as APK files or as store links. Both choices build the same
     * message text, then leave selection mode and close the dialog.
     */
    public void shareFiles(final String[] selectedFiles) {
        final AppBackupManager appManager = new AppBackupManager(activity, context);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_dialog);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Here the width is the display width minus a fixed 314 pixels, not a density-scaled
        // margin as in showAppInfo.
        lp.width = display.getWidth() - 314;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView apkButton = (TextView)dialog.findViewById(R.id.appApk);
        apkButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v){
                String content = "Download below apps from Google Play Store\n\n";
                String name; String id;
                for(int i = 0;i<selectedFiles.length;i++) {
                    // For each entry, the name is the text before "*!@" and the id runs from just
                    // after the first "**" up to "***". For "Foo*!@/x/a.apk**com.foo***..." that
                    // gives Foo and com.foo, and adds a quoted name line plus getStoreLink(0,
                    // name) followed by the id.
                    String str = selectedFiles[i];
                    int start = str.indexOf("*!@");
                    int end = str.indexOf("**");
                    name = str.substring(0, start);
                    id = str.substring(end+2, str.indexOf("***"));
                    content = content + "\"" + name + "\"" + "\n" + appManager.getStoreLink(0, name) + id + "\n\n"; }
                // A footer naming this app and appManager.getAppInfo(1) closes the message.
                content = content + "\n\n\n" + "Courtesy App:  " + "\"" + t().getString(R.string.app_name) + "\"" + "\n" + appManager.getAppInfo(1);
                // shareApps rewrites selectedFiles to bare paths in place, so the names can no
                // longer be parsed from this array after this call.
                shareApps(context, "contact@mail.example", "contact@mail.example", "subject", content, selectedFiles);
                // Selection mode ends as soon as the share starts, before the background task has
                // finished.
                MainActivity.sharedState.selectionBarTab1.setVisibility(View.INVISIBLE);
                setSelectionMode(false);
                dialog.dismiss();
            }   });
        TextView linkButton = (TextView)dialog.findViewById(R.id.appLink);
        linkButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String content = "Download below apps from Google Play Store\n\n";
                String name; String id;
                for(int i = 0;i<selectedFiles.length;i++) {
                    String str = selectedFiles[i];
                    int start = str.indexOf("*!@");
                    int end = str.indexOf("**");
                    name = str.substring(0, start);
                    id = str.substring(end+2, str.indexOf("***"));
                    content = content + "\"" + name + "\"" + "\n" + appManager.getStoreLink(0, name) + id + "\n\n"; }
                content = content + "\n\n\n" + "Courtesy App:  " + "\"" + t().getString(R.string.app_name) + "\"" + "\n" + appManager.getAppInfo(1);
                // The link choice sends text only; no files are attached.
                shareLink(content, 1);
                MainActivity.sharedState.selectionBarTab1.setVisibility(View.INVISIBLE);
                setSelectionMode(false);
                dialog.dismiss();       }   });
        dialog.show();  }



    public void handleItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // The click position is used as an index into allAppsTab1 with no mapping in between.
        showItemMenu(MainActivity.sharedState.allAppsTab1[position]);
    }


    /**
     * Opens a menu for one entry. The path and store id are cut out once, up front, and captured
     * by the click handler.
     */
    public void showItemMenu(final String item){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.multi_custom_dialog);
        ListView list = (ListView) dialog.findViewById(R.id.list);
        String[] options = { "Install", "Delete", "Send", "File Info", "Search Store" };
        // The path lies between "*!@" and the first "**", and the store id between that "**" and
        // "***".
        int start = item.indexOf("*!@") + 3; int end = item.indexOf("**");
        final String apkPath = item.substring(start, end);
        start = item.indexOf("**") + 2; end = item.indexOf("***");
        final String storeId = item.substring(start, end);
        ArrayList<String> elementsList = new ArrayList<String>(Arrays.asList(options));
        list.setAdapter(new MultiListAdapter(activity, elementsList, 2));
        list.setSelector(R.drawable.list_selecter123);
        // resize
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The menu is as wide as the display minus a fixed 100 pixels.
        lp.width = display.getWidth() - 100;
        dialog.getWindow().setAttributes(lp);
        final Button dialogButton = (Button) dialog.findViewById(R.id.canbtn);
        dialogButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v){ dialog.dismiss(); }  });
        dialog.show();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onItemClick(AdapterView<?> parent, View row, final int position, long id) {
                if(!MainActivity.sharedState.vibratorSetting.equals("2")) { vibrator.vibrate(80); }
                // Positions follow options: 0 Install, 1 Delete, 2 Send, 3 File Info, 4 Search
                // Store.
                if(position==0) {
                    // From Android N on, the APK is passed as a provider Uri built with the
                    // "<package>.provider" authority and a read grant. Older versions get a file
                    // Uri plus FLAG_ACTIVITY_NEW_TASK.
                    String authority = context.getPackageName();
                    File file = new File(apkPath);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uri= FileProvider.a(context,authority + ".provider",file);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    a(intent);
                }
                else if(position == 1) {
                    // Delete removes the file, then calls refreshBackupList(1) on a fresh manager
                    // and rebuilds the adapter through refreshList.
                    File file = new File(apkPath);
                    file.delete();
                    AppBackupManager manager = new AppBackupManager(activity, context);
                    manager.refreshBackupList(1);
                    refreshList();
                }
                else if(position==2 ) {
                    // Appending "<<!@" and splitting on it wraps the single entry in a one-element
                    // array, because split drops the trailing empty string. This lets shareFiles
                    // take it like a multi-selection.
                    String[] items = (item + "<<!@").split("<<!@");
                    shareFiles(items);
                }
                else if(position==3){
                    // The file info lies between "***" and "*@" as date, "@", size. For a segment
                    // "***D@S*@" the date is D and the size is S, split at the first "@".
                    int first = item.indexOf("*!@");
                    int last = item.indexOf("**");
                    String name = item.substring(0, first);
                    String path = item.substring(first+3, last);
                    String fileInfo = item.substring(item.indexOf("***")+3, item.indexOf("*@"));
                    int at = fileInfo.indexOf("@");
                    String date = fileInfo.substring(0, at);
                    String size = fileInfo.substring(at+1, fileInfo.length());
                    showAppInfo(context, name, path, date, size); }
                else if(position==4) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage("com.android.vending");
                        intent.setData(Uri.parse("market://details?id=" + storeId));
                        a(intent);
                    } catch (ActivityNotFoundException ex) {
                        a(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + storeId))); } }
                // Every menu choice closes the menu afterwards, delete and send included.
                dialog.dismiss(); } });
    }



    /**
     * Calls refreshBackupList(1) on a new AppBackupManager; no adapter or view is updated here.
     */
    public void reloadArchive(){
        final AppBackupManager manager = new AppBackupManager(activity, context);
        manager.refreshBackupList(1);
    }


    /**
     * Returns 1 if itemIndex is in selectedIndicesTab1 and 0 otherwise, including when the array
     * is null after clearSelection. For {5, 9} and itemIndex 9 it returns 1 and sets selectedIndex
     * to 1. On a miss, selectedIndex keeps its old value.
     */
    public int isSelected(final int itemIndex) {
        if(MainActivity.sharedState.selectedIndicesTab1 != null) {
            int found = 0;
            // the last matching position wins
            for (int i = 0; i < MainActivity.sharedState.selectedIndicesTab1.length; i++) {
                if (itemIndex == MainActivity.sharedState.selectedIndicesTab1[i]) { selectedIndex = i; found = 1; } }
            return found;
        }    return 0;   }


    @Override
    public void c(Bundle savedInstanceState) { super.c(savedInstanceState); }

    /**
     * Draws the title at 0.9 relative size in a fixed color and sans-serif face; unlike setTitles
     * it does not scale with density.
     */
    public void setActionBarTitle(String title) {
        SpannableString styledTitle = new SpannableString(title);
        styledTitle.setSpan(new RelativeSizeSpan(0.90F), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#57696F")), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledTitle.setSpan(new TypefaceSpan("sans-serif"), 0, styledTitle.length(), 0);
        ((android.support.v7.app.e)d()).j().b(styledTitle);    }


    public void initViews() {
        // The views of this layout are stored in shared state, and every later handler reaches
        // them through it.
        MainActivity.sharedState.selectionBarTab1 = (RelativeLayout)rootView.findViewById(R.id.bottomMenu);
        MainActivity.sharedState.animatedLabel1Tab1 = (TextView)rootView.findViewById(R.id.unInstall);
        MainActivity.sharedState.animatedLabel2Tab1 = (TextView)rootView.findViewById(R.id.share);
        MainActivity.sharedState.listViewTab1 = (ListView)rootView.findViewById(R.id.list_archive);
        MainActivity.sharedState.gridViewTab1 = (GridView)rootView.findViewById(R.id.grid_archive);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // The selection is cleared before the listeners attach and the adapter is built, so the
        // first render shows nothing selected.
        clearSelection();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screens wider than 1800 pixels get 5 columns and others get 4. Each column is its share
        // of the width less 10dp: at 1080 pixels and density 3.0 that is 270 - 30 = 240 pixels.
        int width = dm.widthPixels;
        int columns = 4;
        if(width > 1800) { columns = 5; }
        MainActivity.sharedState.gridViewTab1.setNumColumns(columns);
        float px = 10 * this.context.getResources().getDisplayMetrics().density;
        int colWidth = width/columns - (int)px;
        MainActivity.sharedState.gridViewTab1.setColumnWidth(colWidth);
        setupListeners();
        refreshList();  }


    /**
     * A null indices array means no selection and is handled by isSelected.
     */
    public void clearSelection() { MainActivity.sharedState.selectedItemsTab1 = new ArrayList<Integer>();  MainActivity.sharedState.selectedIndicesTab1 = null;    }


    /**
     * Returns the path field of each selected entry, in selection order. Backup entries have no
     * flag character before the path.
     */
    public String[] getSelectedPaths() {
        String temp = ""; String str; int start, end;
        for(int i = 0; i< MainActivity.sharedState.selectedItemsTab1.size(); i++) {
            // The i-th selected position comes from selectedIndicesTab1, which updateSelection
            // keeps the same length and order as selectedItemsTab1.
            str=MainActivity.sharedState.allAppsTab1[ MainActivity.sharedState.selectedIndicesTab1[i]];
            start = str.indexOf("*!@");
            end =  str.indexOf("**");
            str=str.substring(start+3, end);
            // Paths are joined with "|" and split back. With nothing selected the result is one
            // empty string, not an empty array.
            temp = temp + str + "|"; }
        return temp.split("\\|"); }


    public String[] getSelectedItems() {
        String temp = "";
        for(int i = 0; i< MainActivity.sharedState.selectedItemsTab1.size(); i++) {
            // Same join-and-split as getSelectedPaths, but it keeps whole entries in selection
            // order.
            temp = temp + MainActivity.sharedState.allAppsTab1[ MainActivity.sharedState.selectedIndicesTab1[i]] + "|"; }
        return temp.split("\\|"); }


    public String getSelectedSizeText() {
        String[] paths = getSelectedPaths();
        long sum = 0;
        // Adds up File.length() of each selected path; a path with no file behind it counts as 0
        // bytes.
        for(int i=0;i<paths.length;i++) { sum = sum + new File(paths[i]).length(); }
        return formatSize(sum);
    }



    public void refreshList() {
        // The list_or_grid_pref preference defaults to "2", the grid. A value of 1 shows the list,
        // and 2 shows the grid. Any other number leaves the views and adapter as they were, and a
        // non-numeric value makes parseInt throw.
        MainActivity.sharedState.viewMode = Integer.parseInt(prefs.getString("list_or_grid_pref", "2"));
        int viewMode = MainActivity.sharedState.viewMode;
        if(viewMode==1) {
            MainActivity.sharedState.listViewTab1.setVisibility(View.VISIBLE);
            MainActivity.sharedState.gridViewTab1.setVisibility(View.GONE);
            // Each refresh replaces the shared adapter with a new InstalledAppAdapter using the
            // row layout for the mode, so handleItemClick later notifies this adapter.
            MainActivity.sharedState.appAdapterTab1 = new InstalledAppAdapter(context, activity, R.layout.galleryitem, R.drawable.ic_launcher);
            MainActivity.sharedState.listViewTab1.setAdapter(MainActivity.sharedState.appAdapterTab1);
            MainActivity.sharedState.appAdapterTab1.notifyDataSetChanged();
        }
        else if(viewMode==2) {
            MainActivity.sharedState.listViewTab1.setVisibility(View.GONE);
            MainActivity.sharedState.gridViewTab1.setVisibility(View.VISIBLE);
            MainActivity.sharedState.appAdapterTab1 = new InstalledAppAdapter(context, activity, R.layout.galleryitem_grid, R.drawable.ic_launcher);
            MainActivity.sharedState.gridViewTab1.setAdapter(MainActivity.sharedState.appAdapterTab1);
            MainActivity.sharedState.appAdapterTab1.notifyDataSetChanged();   }
        rootView.findViewById(R.id.bar1).setVisibility(View.VISIBLE);
        // The flag is cleared before the dismiss, so a later refresh leaves dialog alone.
        if(dismissOnRefresh == 1) { dismissOnRefresh = 0; dialog.dismiss(); }
    }



    /**
     * With on true, it locks the drawer closed, hides the sort and search items and passes
     * drawerToggle.a an OnClickListener that hides the bar and leaves selection mode. With on
     * false, it unlocks the drawer, passes null instead, shows the items again, rebuilds the
     * subtitle and sets the select icon back to an empty box.
     */
    public void setSelectionMode(boolean on) {
        if (on) {
            Log.d("KAKA", "enableViews(True)>>");
            MainActivity.sharedState.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            MainActivity.sharedState.drawerToggle.a(false);     // drawerToggle
            ((android.support.v7.app.e)d()).j().d(true);
            // drawerListenerAttached stops repeat calls from attaching a second listener; the off
            // branch clears it so the next selection attaches one again.
            if(!MainActivity.sharedState.drawerListenerAttached) {
                MainActivity.sharedState.drawerToggle.a(new OnClickListener() { public void onClick(View v){   // drawerToggle
                    MainActivity.sharedState.selectionBarTab1.setVisibility(View.INVISIBLE);
                    setSelectionMode(false);
                    Log.d("KAKA", "KANJAR CALLED..>>");
                } });
                MainActivity.sharedState.drawerListenerAttached = true;   }
            MainActivity.sharedState.sortingMenuItem.setVisible(false);
            MainActivity.sharedState.searchMenuItem.setVisible(false);
            ((android.support.v7.app.e)d()).j().a(null); }
        else {
            Log.d("KAKA", "enableViews(False)>>");
            MainActivity.sharedState.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ((android.support.v7.app.e)d()).j().d(false);
            MainActivity.sharedState.drawerToggle.a(true);
            MainActivity.sharedState.drawerToggle.a((View.OnClickListener)null);
            MainActivity.sharedState.drawerListenerAttached = false;
            MainActivity.sharedState.sortingMenuItem.setVisible(true);
            MainActivity.sharedState.searchMenuItem.setVisible(true);
            // The archive's own selection is reset only if something was selected.
            if(MainActivity.sharedState.selectedItemsTab1.size() > 0) { archiveManager.resetArchiveList(); }
            // updateSubtitle counts allAppsTab0, not the entries of this archive.
            updateSubtitle();
            MainActivity.sharedState.selectMenuItem.setIcon(R.drawable.ic_check_box_outline_40dp);     }
    }


    /**
     * Only action 1 exists, which reloads the archive. Any other value does nothing.
     */
    public void runPendingAction() { if(pendingAction == 1) { reloadArchive(); } }



    public void setupListeners() {
        TextView tv = (TextView)rootView.findViewById(R.id.unInstall);
        tv.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Both bar handlers return silently unless both storage permissions are granted
                // and at least one entry is selected.
                if (android.support.v4.content.a_2.a(context, permissions[0]) != PackageManager.PERMISSION_GRANTED
                        || android.support.v4.content.a_2.a(context, permissions[1]) != PackageManager.PERMISSION_GRANTED) { return; }
                if(MainActivity.sharedState.selectedItemsTab1.size() == 0) { return; }
                // The entries are copied before setSelectionMode(false) runs, which calls
                // resetArchiveList while the selection is still non-empty. The deletes then use
                // these copies.
                selectedItems = getSelectedItems();
                MainActivity.sharedState.selectionBarTab1.setVisibility(View.INVISIBLE);
                setSelectionMode(false);
                for(int i = 0; i<selectedItems.length; i++) {
                    String item = selectedItems[i];
                    int sub_start = item.indexOf("*!@")+3;
                    int sub_end = item.indexOf("**");
                    item = item.substring(sub_start, sub_end);
                    File file = new File(item);
                    // Only regular files are deleted; a path naming a directory or nothing at all
                    // is skipped.
                    if(file.isFile()) { file.delete(); }    }
                String[] list = null;
                // After the deletes, the number of names left in the Backup folder on external
                // storage goes into shownCountTab1. The backup list is then reloaded and the
                // adapter rebuilt.
                String backupDir = Environment.getExternalStorageDirectory().toString() + "/ApkAppShare/Backup";
                File backupFolder = new File(backupDir);
                list = backupFolder.list();
                MainActivity.sharedState.shownCountTab1 = list.length;
                archiveManager.refreshBackupList(1);
                refreshList();
                archiveManager.loadBackupVersions(context);    }} );
        tv = (TextView)rootView.findViewById(R.id.share);
        tv.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (android.support.v4.content.a_2.a(context, permissions[0]) != PackageManager.PERMISSION_GRANTED
                        || android.support.v4.content.a_2.a(context, permissions[1]) != PackageManager.PERMISSION_GRANTED) { return; }
                if(MainActivity.sharedState.selectedItemsTab1.size() == 0) { return; }
                String[] items = getSelectedItems();
                shareFiles(items); } });
        // The list and grid get the same handlers, so both view modes behave alike. The long-click
        // returns true, which consumes the press so no plain click follows it.
        MainActivity.sharedState.listViewTab1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { @Override
        public boolean onItemLongClick(AdapterView<?> p, View v, int i, long id) { handleItemLongClick(p, v, i, id); return true; }  });
        MainActivity.sharedState.gridViewTab1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { @Override
        public boolean onItemLongClick(AdapterView<?> p, View v, int i, long id) { handleItemLongClick(p, v, i, id); return true; }  });
        MainActivity.sharedState.listViewTab1.setOnItemClickListener(new AdapterView.OnItemClickListener() { @SuppressLint("ResourceAsColor")
        @Override public void onItemClick(AdapterView<?> p, View v, int i, long id) {  handleItemClick(p, v, i, id); } });
        MainActivity.sharedState.gridViewTab1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> p, View v, int i, long id) {  handleItemClick(p, v, i, id); } });
    }




    /**
     * Stores op first, then runs it only below Android M or when both storage permissions are
     * already granted. Otherwise it logs and returns with op still stored. It requests no
     * permission itself.
     */
    public void checkPermissions(int op) {
        pendingAction = op;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("KAKA", "ARCHIVED: permissionsStuff");
            if (android.support.v4.content.a_2.a(context, permissions[0]) != PackageManager.PERMISSION_GRANTED
                    || android.support.v4.content.a_2.a(context, permissions[1]) != PackageManager.PERMISSION_GRANTED) { Log.d("KAKA", "ARCHIVED: NO PERMISSION");  return; } }
        runPendingAction();
    }


    public void updateSubtitle() {
        // The UserSys_pref preference picks the label: 1 gives "User Apps (n)" and 2 gives "All
        // Apps (n)", where n is the length of allAppsTab0. Any other value leaves the subtitle
        // empty.
        int listPreference = Integer.parseInt(prefs.getString("UserSys_pref", "1"));
        String subtitle = "";
        if(listPreference==1){subtitle = "User Apps (" + (MainActivity.sharedState.allAppsTab0.length) + ")";}
        else if(listPreference==2){ subtitle = "All Apps (" + (MainActivity.sharedState.allAppsTab0.length) + ")"; }
        setTitles("By: appmaker", subtitle);    }

}
