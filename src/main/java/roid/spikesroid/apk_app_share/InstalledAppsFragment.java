/*
 * Shows the installed-app list in a list or grid, keeps a multi-selection in
 * MainActivity.sharedState, and runs backup, share and uninstall on the selected entries or on one
 * long-pressed entry. Taps go through handleItemClick, which toggles positions in
 * selectedItemsTab0 and its int[] mirror and switches selection mode and the bottom bar on and
 * off; the bar's buttons read the selection back through getSelectedItems. Backup first passes
 * checkPermissionsThenRun, which stores pendingAction so the permission callback can resume it,
 * then copies APKs on a background task that reports into the backup dialog's views. Sharing
 * copies APKs through ShareAppsTask into a temp folder behind a wait dialog, and uninstall walks a
 * queue one package at a time, each step continued by the result handler for request code 5000.
 */
package roid.spikesroid.apk_app_share;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists installed apps and runs backup, share and uninstall for the current selection. Each app
 * entry is one string: label, "*!@", a path whose first character is skipped, "**", package name,
 * "***", date "@" size, then "*@" version name and "*@@" version code at the end. Every parser
 * here cuts at the first occurrence of these markers, so labels must not contain them.
 */
public class InstalledAppsFragment extends android.support.v4.app.g {

	/**
	 * Every findViewById in this class searches this view, so it must be inflated before
	 * setupViews or any handler runs.
	 */
	View rootView = null;
	Activity activity;
	Context appContext;
	AppBackupManager appListManager;
	SharedPreferences prefs;
	Vibrator vibrator;
	/**
	 * Slot in the selection where isSelected last found a match; handleItemClick passes it to
	 * updateSelection to remove that slot, so isSelected must run first.
	 */
	int selectedIndex;

	// back up dialog
	String[] backupItems;
	/**
	 * Bound by showBackupProgressDialog and written by UI-thread code in updateProgress and in the
	 * backup task's finish step; they stay null until that dialog is built.
	 */
	ProgressBar progressBar;
	TextView progressText, messageView, doneView;
	String progressLabel, backupPath, totalSizeText;
	/**
	 * Shared by the backup task and ShareAppsTask: completedCount is written on the background
	 * thread and read by the UI-thread runnable that turns it into progressPercent and
	 * progressLabel.
	 */
	double progressPercent = 0;
	int dotIndex = 0, completedCount = 0;

	/**
	 * Opened by showWaitDialog; closed by the back key, by ShareAppsTask when it finishes, or by
	 * refreshList after an uninstall result.
	 */
	Dialog waitDialog;
	TextView waitTimeView;

	/**
	 * The permission callback reacts only to this code, so a request sent with any other code
	 * would never resume pendingAction.
	 */
	int permissionRequestCode = 1;
	String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * 1 sets up the folders and loads backup versions, and 2 backs up backupItems. It is stored
	 * before asking so the permission callback can resume the action.
	 */
	int pendingAction = 0;

	// for uninstall
	String[] uninstallQueue = null;
	/**
	 * uninstallIndex is the 1-based position of the item being uninstalled, so the current entry
	 * is uninstallQueue[uninstallIndex - 1]. uninstallPending tells refreshList to close the wait
	 * dialog, if one was opened.
	 */
	int uninstallIndex = 0, uninstallPending = 0;

	// creates the fragment with its arguments
	public static InstalledAppsFragment newInstance(int sectionNumber, int secondParam, String thirdParam) {
		InstalledAppsFragment fragment = new InstalledAppsFragment();
		Bundle args = new Bundle();
		args.putInt("param1", sectionNumber);
		args.putInt("param2", secondParam);
		args.putString("param3", thirdParam);
		fragment.m(args);
		return fragment;
	}

	/**
	 * Inflates installed_layout, resets this tab's entries in MainActivity.sharedState, binds the
	 * bottom bar and its three labels, then hands over to setupViews, which needs rootView,
	 * activity and appContext to be set already.
	 */
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.installed_layout, container, false);

		activity = d();
		appContext = d().getApplicationContext();
		appListManager = new AppBackupManager(activity, appContext);

		// sharedState is reached through the MainActivity class, so values left from an earlier
		// view of this tab would otherwise stay; resetSelection later replaces the null selection
		// list before any tap can read it.
		MainActivity.sharedState.selectionMode = 1;
		MainActivity.sharedState.selectedIndicesTab0 = null;
		MainActivity.sharedState.selectedItemsTab0 = null;
		MainActivity.sharedState.searchExpanded = 0;
		MainActivity.sharedState.filteredAppsTab0 = null;
		MainActivity.sharedState.reloadPending = 0;

		MainActivity.sharedState.sortedAppsTab0 = null;
		MainActivity.sharedState.installedPaths = null;
		MainActivity.sharedState.spareAppsB = null;
		MainActivity.sharedState.localeChanged = 0;
		MainActivity.sharedState.iconCache = null;
		MainActivity.sharedState.iconSizePx = 0;
		MainActivity.sharedState.drawerListenerAttached = false;

		MainActivity.sharedState.selectionBarTab0 = (RelativeLayout) rootView.findViewById(R.id.bottomMenu);

		MainActivity.sharedState.animatedLabel1Tab0 = (TextView) rootView.findViewById(R.id.backUp);
		MainActivity.sharedState.animatedLabel2Tab0 = (TextView) rootView.findViewById(R.id.unInstall);
		MainActivity.sharedState.animatedLabel3Tab0 = (TextView) rootView.findViewById(R.id.share);

		MainActivity.sharedState.backupVersions = "";

		setupViews();
		return rootView;
	}

	/**
	 * Takes a byte count; sizeMB holds kilobytes, and the thresholds pick the unit. For example
	 * 1,500,000 bytes is 1464.84 KB, which is at least 1024, so it becomes 1464.84 / 1024 = 1.43
	 * and the result is "1.43 Mb"; 1048576 KB and above show as Gb.
	 */
	public String formatSize(long size) {
		String fileSize = null;
		float sizeMB = size / 1024f;
		if (sizeMB >= 1048576) {
			fileSize = String.format("%.2f", sizeMB / 1048576f) + " Gb";
		} else if (sizeMB >= 1024)
			fileSize = String.format("%.2f", sizeMB / 1024f) + " Mb";
		else
			fileSize = String.format("%.2f", sizeMB) + " Kb";
		return fileSize;
	}

	/**
	 * Only request code 5000, the one uninstallApp sends its delete intent with, is handled. The
	 * current queue entry is the one at uninstallIndex - 1, and whether its package is still
	 * installed decides between the uninstalled and cancelled toasts. Then the next queued entry
	 * is sent, or, after the last one, the selection is cleared.
	 */
	@Override
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void a(int requestCode, int resultCode, Intent data) {

		if (requestCode == 5000) {
			String uninstallItem = uninstallQueue[uninstallIndex - 1];
			int packageStart = uninstallItem.indexOf("**");
			int packageEnd = uninstallItem.indexOf("***");
			String appPackage = uninstallItem.substring(packageStart + 2, packageEnd);
			int nameEnd = uninstallItem.indexOf("*!@");
			String appName = uninstallItem.substring(0, nameEnd);

			// Set so that the next refreshList call dismisses the wait dialog, if one was opened.
			uninstallPending = 1;

			if (!isPackageInstalled(appPackage)) {
				String successMsg = "\"" + appName + "\" Uninstalled";
				Toast.makeText(appContext, successMsg, Toast.LENGTH_LONG).show();

				// The app lists are reloaded only when the package is really gone; after a
				// cancelled dialog no reload happens.
				new AppBackupManager(activity, appContext).loadAppLists(1);
			} else {
				String waitMsg = "Uninstall Cancelled";
				Toast.makeText(appContext, waitMsg, Toast.LENGTH_LONG).show();
			}

			// Example: with a queue of 3 and uninstallIndex 1, the index moves to 2 and
			// uninstallQueue[1] is sent; once the index reaches 3 the queue is done and
			// clearSelectionState runs.
			if (uninstallIndex < uninstallQueue.length) {
				uninstallIndex++;
				uninstallApp(uninstallQueue[uninstallIndex - 1]);
			} else {
				clearSelectionState();
			}
		}
	}

	/**
	 * choice 0 acts on the single entry string in path, choice 1 on the current selection. The
	 * local button stores the items and their size in backupItems and totalSizeText before
	 * checkPermissionsThenRun(2), because runPendingAction reads both later, possibly from the
	 * permission callback. The Drive button shares the APKs through ShareAppsTask with choice 1
	 * behind a wait dialog.
	 */
	public void showBackupChoiceDialog(final int choice, final String path) {

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.local_drive_dialog);

		WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.copyFrom(dialog.getWindow().getAttributes());
		// The dialog is a fixed 314 pixels narrower than the screen, whatever the density.
		lp2.width = display.getWidth() - 314;

		dialog.getWindow().setAttributes(lp2);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		TextView localButton = (TextView) dialog.findViewById(R.id.appApk);
		localButton.setText("LOCAL BACKUP");
		localButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (choice == 0) {
					// Appending the separator and splitting turns one entry into a one-element
					// array, because split drops the trailing empty string.
					String newPath = path + "<<!@";
					backupItems = newPath.split("<<!@");

					totalSizeText = getSelectedSizeText();
					checkPermissionsThenRun(2);
				} else if (choice == 1) {
					// With nothing selected, the local button only closes the dialog.
					if (MainActivity.sharedState.selectedItemsTab0.size()!=0) {
						backupItems = getSelectedItems();
						totalSizeText = getSelectedSizeText();
						checkPermissionsThenRun(2);
					}
				}
				dialog.dismiss();
			}
		});

		TextView driveButton = (TextView) dialog.findViewById(R.id.appLink);
		driveButton.setText("GOOGLE  DRIVE");
		driveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String[] items = null;
				if (choice == 0) {
					String newPath = path + "<<!@";
					items = newPath.split("<<!@");
				} else if (choice == 1) {
					items = getSelectedItems();
				}
				// The wait dialog must exist before the task starts: ProgressUpdater writes into
				// its waitTimeView and ShareAppsTask dismisses it when done.
				showWaitDialog("", "", 300, 290, 1);

				startShareTask(appContext, "Download below apps from Google Play Store\n\n", items, 1);
				MainActivity.sharedState.selectionBarTab0.setVisibility(View.INVISIBLE);
				setSelectionMode(false);
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Resumes pendingAction only for permissionRequestCode and only when write access is now
	 * granted; after a denial nothing happens and pendingAction keeps its value for the next
	 * check.
	 */
	@Override
	public void a(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == permissionRequestCode && android.support.v4.content.a_2.a(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			runPendingAction();
		}
	}

	/**
	 * Explains why storage access is needed; its button sends the permission request with
	 * permissionRequestCode, whose answer reaches the permission callback. The dialog is 25 dp
	 * narrower than the screen, for example 50 pixels at density 2.0, and it is not shown while
	 * the activity is finishing.
	 */
	public void showPermissionDialog(final Activity dialogActivity, Context dialogContext, String titleText, String msgText, int dialogPurpose) {

		final Dialog dialog = new Dialog(dialogActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.permission_dlg);

		// for layout expansions
		int imageSize = (int) (25 * dialogContext.getResources().getDisplayMetrics().density);
		WindowManager windowManager = (WindowManager) dialogContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.copyFrom(dialog.getWindow().getAttributes());

		lp1.width = display.getWidth() - imageSize;

		dialog.getWindow().setAttributes(lp1);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		Button cancel = (Button) dialog.findViewById(R.id.cancelbtn);
		TextView title = (TextView) dialog.findViewById(R.id.faq);
		TextView msg = (TextView) dialog.findViewById(R.id.msg);

		title.setText(titleText);
		msg.setText(msgText);

		RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.contact);

		int color = Color.parseColor("#57696F");
		rl.setBackgroundColor(Color.parseColor("#EBF1F5"));
		msg.setTextColor(color);

		cancel.setText("I UNDERSTAND");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				a(permissions, permissionRequestCode);
				dialog.dismiss();
			}
		});

		if (!dialogActivity.isFinishing()) {
			dialog.show();
		}

	}

	/**
	 * On Honeycomb and later the task runs on the shared thread pool, so it can overlap other
	 * AsyncTasks such as a running backup; earlier releases use plain execute.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void startShareTask(Context context, String msg, String[] items, int choice) {
		ShareAppsTask shareTask = new ShareAppsTask(this, items, msg, choice);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		else
			shareTask.execute((Void[]) null);
	}

	/**
	 * Copies each entry's APK to destPath as "<label>-<versionCode>.apk". Progress goes to the backup
	 * dialog views, which showBackupProgressDialog must have bound first.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void startBackupTask(Context context, final String[] items, final String destPath) {

		AsyncTask<Void, Void, Void> backupTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {

				// Reset at the start so progress counts from zero for this run, even after an
				// earlier backup or share left a value.
				completedCount = 0;

				// Each entry is cut at its markers: the label ends at "*!@", the path runs from
				// there to the first "**" minus its first character, and the version code runs
				// from "*@@" to the end.
				for (int i = 0; i < items.length; i++) {
					int nameEnd = items[i].indexOf("*!@");
					String appName = items[i].substring(0, nameEnd);

					int pathStart = items[i].indexOf("*!@");
					int pathEnd = items[i].indexOf("**");

					String pathField = items[i].substring(pathStart + 3, pathEnd);
					String apkPath = pathField.substring(1, pathField.length());

					int version_start_index = items[i].indexOf("*@@");
					int version_end_index = items[i].length();
					String versionCode = items[i].substring(version_start_index + 3, version_end_index);

					File source = new File(apkPath);
					// A "/" in a label would leave the backup folder; it becomes "_".
					String backupName = appName.replace("/", "_") + "-" + versionCode + ".apk";
					File dest = new File(destPath + "/" + backupName);

					try {
						// An existing file with the same label and version code is kept, so repeating
						// a backup does not copy it again.
						if (!dest.exists()) {
							copyFile(source, dest);
						}

					} catch (IOException e) {

						// A failed copy is logged and its partial file removed, so a later backup
						// copies it again; the loop goes on and progress still counts that item.
						e.printStackTrace();
						dest.delete();
					}
					// Progress is skipped once the activity is finishing, since its runnable would
					// write into the dialog views.
					if (!activity.isFinishing()) {
						updateProgress(items, i);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// All UI work is skipped when the activity is finishing; otherwise the message
				// shows the backup folder, the done button appears, selection mode ends, and the
				// backup versions and backup list are reloaded.
				if (!activity.isFinishing()) {
					messageView.setText("\u2022 Slide to \"Archived Tab\" to see BackUp Page\n\n\u2022 BackUp Path: \"HOME/" + MainActivity.sharedState.appFolderName + "/" + MainActivity.sharedState.backupFolderName + "\"");
					doneView.setVisibility(View.VISIBLE);
					MainActivity.sharedState.selectionBarTab0.setVisibility(View.INVISIBLE);
					setSelectionMode(false);

					appListManager.loadBackupVersions(appContext);
					Log.d("KAKA", "InstalledAppsFragment >>>>>>>>");
					new AppBackupManager(activity, appContext).refreshBackupList(1);
				}

			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			backupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		else
			backupTask.execute((Void[]) null);
	}

	/**
	 * Toggles position in the selection and moves the UI between its modes. Going from 0 to 1
	 * selected turns selection mode on and animates the bar labels in, reaching 0 turns it off,
	 * and any non-empty result updates the title, for example "2 selected   (1.43 Mb)".
	 */
	public void handleItemClick(AdapterView<?> av, View v, int position, long id) {

		// Vibration is skipped only when vibratorSetting is "2".
		if (!MainActivity.sharedState.vibratorSetting.equals("2"))
			vibrator.vibrate(80);
		int prevArraySize = MainActivity.sharedState.selectedItemsTab0.size();

		if (isSelected(position) == 0) {
			updateSelection(MainActivity.sharedState.selectedItemsTab0, position, 0, 0);
		} else {
			updateSelection(MainActivity.sharedState.selectedItemsTab0, position, selectedIndex, 1);
		}

		int newArraySize = MainActivity.sharedState.selectedItemsTab0.size();

		MainActivity.sharedState.appAdapterTab0.notifyDataSetChanged();

		// The bar is looked up again from rootView and stored back into sharedState, so it points
		// at this view's bar.
		MainActivity.sharedState.selectionBarTab0 = (RelativeLayout) rootView.findViewById(R.id.bottomMenu);
		TextView tview0 = (TextView) rootView.findViewById(R.id.backUp);
		TextView tview1 = (TextView) rootView.findViewById(R.id.unInstall);
		TextView tview2 = (TextView) rootView.findViewById(R.id.share);

		if (newArraySize == 0) {

			MainActivity.sharedState.selectionBarTab0.setVisibility(View.INVISIBLE);
			setSelectionMode(false);

		} else if (prevArraySize == 0 && newArraySize == 1) {

			setSelectionMode(true);

			MainActivity.sharedState.selectionBarTab0.setVisibility(View.VISIBLE);
			tview0.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.come_out));
			tview1.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.come_out));
			tview2.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.come_out));

		}

		if (newArraySize > 0) {
			String selectedSizeText = getSelectedSizeText();
			String selectionIndicator1 = newArraySize + " selected" + "   (" + selectedSizeText + ")";
			setActionBarTitle(selectionIndicator1);
		}

		// When search is expanded, a tap collapses it and hides the sorting item, even if
		// setSelectionMode(false) just showed it.
		if (MainActivity.sharedState.searchExpanded == 1) {
			MainActivity.sharedState.searchMenuItem.collapseActionView();
			MainActivity.sharedState.sortingMenuItem.setVisible(false);
		}
	}

	/**
	 * FileOutputStream creates dst or truncates an existing one. The copy runs in 1 KB chunks
	 * until read returns a non-positive count; both streams are closed on failure too.
	 */
	public void copyFile(File src, File dst) throws IOException {
		try (InputStream in = new FileInputStream(src);
			 OutputStream out = new FileOutputStream(dst)) {

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// Example: a 2,500-byte file takes reads of 1024, 1024 and 452 bytes, then read
			// returns -1 and the loop ends.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	/**
	 * Sends msg through a chooser titled "Share via"; only choice 1 adds the plain-text type and
	 * msg as the body, other choices send just the subject.
	 */
	public void shareText(String msg, int choice) {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "\"" + t().getString(R.string.app_name) + "\" sent app links");

		if (choice == 1) {
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
		}
		a(Intent.createChooser(shareIntent, "Share via"));
	}

	/**
	 * Styles two strings, each with its own grey and a size scaled by screen density. Above
	 * density 2.4 smaller factors are used: at density 3.0 the first string is 0.37 × 3 = 1.11
	 * times normal size, while at 2.0 it is 0.45 × 2 = 0.9.
	 */
	public void setActionBarTitles(String title1, String title2) {

		int color1 = Color.parseColor("#656565");
		int color2 = Color.parseColor("#787878");

		float density = appContext.getResources().getDisplayMetrics().density;
		float size1, size2;

		if (density > 2.4F) {
			// high density screens
			size1 = 0.37F;
			size2 = 0.34F;
		} else {
			size1 = 0.45F;
			size2 = 0.41F;
		}

		// set title1 style
		SpannableString styledString1 = new SpannableString(title1);
		styledString1.setSpan(new RelativeSizeSpan(size1 * density), 0, title1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledString1.setSpan(new ForegroundColorSpan(color1), 0, title1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((android.support.v7.app.e) d()).j().b(styledString1);

		// set title2 style
		SpannableString styledString2 = new SpannableString(title2);
		styledString2.setSpan(new RelativeSizeSpan(size2 * density), 0, title2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledString2.setSpan(new ForegroundColorSpan(color2), 0, title2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((android.support.v7.app.e) d()).j().a(styledString2);
	}

	/**
	 * Shows a spinning image and the please-wait text, 20 pixels narrower than the screen, and
	 * binds waitTimeView, which ProgressUpdater writes to, so it must run before startShareTask.
	 * The back key shows the canceled text and closes only the dialog; a running share task keeps
	 * going.
	 */
	public void showWaitDialog(String packageName, String packageVersion, int imageSize, int textSize, int waitTime) {

		waitDialog = new Dialog(activity);

		waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		waitDialog.setContentView(R.layout.fancy_message_wait_dialog);

		Window window = waitDialog.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);

		TextView pleaseWaitView = (TextView) waitDialog.findViewById(R.id.MessageName);
		waitTimeView = (TextView) waitDialog.findViewById(R.id.waitTime);

		pleaseWaitView.setText(t().getString(R.string.please_wait) + " ...");

		WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.copyFrom(waitDialog.getWindow().getAttributes());

		// for layout 'fancy_message_wait_dialog'
		lp2.width = display.getWidth() - 20;

		waitDialog.getWindow().setAttributes(lp2);

		ImageButton imgbtn = (ImageButton) waitDialog.findViewById(R.id.imagewait);

		imgbtn.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate));

		waitDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Toast.makeText(appContext, t().getString(R.string.canceled) + "...", Toast.LENGTH_SHORT).show();
					waitDialog.dismiss();
				}
				// Returning true for every key consumes all key events, so the dialog's own key
				// handling never runs.
				return true;
			}
		});

		waitDialog.show();
	}

	/**
	 * operation 0 appends position, and 1 removes the element at index (an index, not a value);
	 * other values change nothing. The int[] mirror is then rebuilt in the same order,
	 * so lookups by selection position stay in step with the list.
	 */
	public void updateSelection(ArrayList<Integer> selection, int position, int index, int operation) {

		if (operation == 0) {
			selection.add(position);
		} else if (operation == 1) {
			selection.remove(index);
		}
		// Example: selection [4, 9] with index 0 and operation 1 becomes [9], and
		// selectedIndicesTab0 becomes {9}.
		MainActivity.sharedState.selectedIndicesTab0 = new int[selection.size()];
		for (int i = 0; i < selection.size(); i++) {
			MainActivity.sharedState.selectedIndicesTab0[i] = selection.get(i);
		}
	}

	/**
	 * Offers two ways to share items: APK files, copied by ShareAppsTask with choice 0 behind a
	 * wait dialog, or a text of store links only. The selection is cleared before the dialog
	 * opens, but items is already resolved, so both buttons still act on it. Each entry adds its
	 * quoted label, then getStoreLink's text followed by the package name.
	 */
	public void showShareDialog(final String[] items) {

		final AppBackupManager appListManager = new AppBackupManager(activity, appContext);

		clearSelectionState();

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.share_dialog);

		WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.copyFrom(dialog.getWindow().getAttributes());

		lp2.width = display.getWidth() - 314;

		dialog.getWindow().setAttributes(lp2);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		TextView apkButton = (TextView) dialog.findViewById(R.id.appApk);
		apkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String msg = "Download below apps from Google Play Store\n\n";

				for (int item = 0; item < items.length; item++) {
					int nameEnd = items[item].indexOf("*!@");
					String appName = items[item].substring(0, nameEnd);

					int packageStart = items[item].indexOf("**");
					int packageEnd = items[item].indexOf("***");
					String appPackage = items[item].substring(packageStart + 2, packageEnd);

					msg += "\"" + appName + "\"" + "\n" + appListManager.getStoreLink(0, appName) + appPackage + "\n\n";
				}
				msg += "\n\n\nCourtesy App:  \"" + t().getString(R.string.app_name) + "\"" + "\n" + appListManager.getAppInfo(1);

				showWaitDialog("", "", 300, 290, 1);

				startShareTask(appContext, msg, items, 0);
				MainActivity.sharedState.selectionBarTab0.setVisibility(View.INVISIBLE);
				setSelectionMode(false);
				dialog.dismiss();
			}
		});

		TextView linkButton = (TextView) dialog.findViewById(R.id.appLink);
		linkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String msg = "Download below apps from Google Play Store\n\n";
				for (int item = 0; item < items.length; item++) {
					int nameEnd = items[item].indexOf("*!@");
					String appName = items[item].substring(0, nameEnd);

					int packageStart = items[item].indexOf("**");
					int packageEnd = items[item].indexOf("***");
					String appPackage = items[item].substring(packageStart + 2, packageEnd);

					msg += "\"" + appName + "\"" + "\n" + appListManager.getStoreLink(0, appName) + appPackage + "\n\n";
				}

				msg += "\n\n\nCourtesy App:  \"" + t().getString(R.string.app_name) + "\"" + "\n" + appListManager.getAppInfo(1);

				shareText(msg, 1);

				MainActivity.sharedState.selectionBarTab0.setVisibility(View.INVISIBLE);
				setSelectionMode(false);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Binds progressBar, progressText, messageView and doneView before startBackupTask runs,
	 * because the task's progress and finish steps write into them. Files go to external
	 * storage/appFolderName/backupFolderName; ensureDirectory makes only that last folder, so its
	 * parent must exist already, which ensureBackupFolders in runPendingAction provides. The done
	 * button stays hidden until the task finishes.
	 */
	public void showBackupProgressDialog(final String[] backupItems, final String pubSizeText) {

		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.back_up_dialog_new);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
		progressText = (TextView) dialog.findViewById(R.id.progressText);
		messageView = (TextView) dialog.findViewById(R.id.MessageName);
		doneView = (TextView) dialog.findViewById(R.id.done);
		doneView.setVisibility(View.INVISIBLE);

		backupPath = Environment.getExternalStorageDirectory().toString() + "/" + MainActivity.sharedState.appFolderName + "/" + MainActivity.sharedState.backupFolderName;

		ensureDirectory(backupPath);

		startBackupTask(appContext, backupItems, backupPath);

		doneView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (!MainActivity.sharedState.vibratorSetting.equals("2"))
					vibrator.vibrate(80);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The long-pressed entry opens the per-app options without changing the current selection.
	 */
	public void handleItemLongClick(AdapterView<?> av, View v, int position, long id) {

		showAppOptionsDialog(MainActivity.sharedState.allAppsTab0[position]);
	}

	/**
	 * Asks for the entry's package to be deleted with request code 5000, whose result handler
	 * moves the queue on. This app's own package, as given by getAppInfo(3), is refused with a
	 * failure toast. In both cases the bottom bar is hidden and selection mode ends.
	 */
	public void uninstallApp(String uninstallItem) {

		AppBackupManager appListManager = new AppBackupManager(activity, appContext);

		int packageStart = uninstallItem.indexOf("**");
		int packageEnd = uninstallItem.indexOf("***");
		String appPackage = uninstallItem.substring(packageStart + 2, packageEnd);

		String ownPackage = appListManager.getAppInfo(3);

		if (!ownPackage.equals(appPackage)) {
			Intent intent = new Intent(Intent.ACTION_DELETE);
			intent.setData(Uri.parse("package:" + appPackage));
			a(intent, 5000);
		} else {
			String uninstallFailedMsg = t().getString(R.string.failed) + " ...";
			Toast.makeText(appContext, uninstallFailedMsg, Toast.LENGTH_LONG).show();
		}
		MainActivity.sharedState.selectionBarTab0.setVisibility(View.INVISIBLE);
		setSelectionMode(false);
	}

	/**
	 * completedCount is set on the calling background thread, then the UI-thread runnable turns it
	 * into a percentage. Example: item index 2 of 8 gives completedCount 3 and 3 / 8 × 100 = 37.5,
	 * so the bar shows 37, the text reads "37%" and the message "3 / 8".
	 */
	public void updateProgress(final String[] items, int i) {

		final String prog = t().getString(R.string.completedSmallLetter);
		completedCount = i + 1;

		d().runOnUiThread(new Runnable() {
			public void run() {

				progressPercent = ((double) completedCount / (double) items.length) * 100;

				if (progressPercent > 100)
					progressPercent = 100;

				progressLabel = Double.toString(progressPercent);
				dotIndex = progressLabel.indexOf(".");

				if (dotIndex != -1) {
					progressLabel = progressLabel.substring(0, progressLabel.indexOf(".")) + "% " + prog + "...";
				} else {

					progressLabel = progressLabel + "% " + prog + "...";
				}

				int j = (int) progressPercent;

				progressBar.setProgress(j);
				progressText.setText(j + "%");
				messageView.setText(completedCount + " / " + items.length);
			}
		});
	}

	/**
	 * Empties the tempFolderName folder, where ShareAppsTask places its copies. Only entries that
	 * delete directly are removed; non-empty subfolders stay.
	 */
	public void clearTempFolder() {

		String path = Environment.getExternalStorageDirectory().toString() + "/" + MainActivity.sharedState.appFolderName + "/" + MainActivity.sharedState.tempFolderName;
		File dir = new File(path);
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int j = 0; j < children.length; j++) {
				new File(dir, children[j]).delete();
			}
		}
	}

	/**
	 * Returns 1 if position is selected and 0 otherwise, and records its slot in the selection in
	 * selectedIndex. A null array means nothing is selected.
	 */
	public int isSelected(int position) {
		int selectionFlag = 0;
		if (MainActivity.sharedState.selectedIndicesTab0 != null) {
			for (int i = 0; i < MainActivity.sharedState.selectedIndicesTab0.length; i++) {
				// If position appears more than once, selectedIndex keeps the last matching slot.
				if (position == MainActivity.sharedState.selectedIndicesTab0[i]) {
					selectionFlag = 1;
					selectedIndex = i;

				}
			}
			return selectionFlag;
		} else
			return 0;
	}

	@Override
	public void c(Bundle savedInstanceState) {

		super.c(savedInstanceState);
	}

	/**
	 * Creates only the final folder of dirName, so every parent must already exist.
	 */
	public void ensureDirectory(String dirName) {

		if (!new File(dirName).exists()) {
			new File(dirName).mkdir();
		}
	}

	/**
	 * Builds the tab in an order later steps depend on: the list and grid are bound before
	 * setupButtons attaches listeners to them, prefs before refreshList reads the view mode, and
	 * vibrator and the empty selection before any tap. checkPermissionsThenRun(1) prepares the
	 * folders and backup versions now, or after the permission answer.
	 */
	public void setupViews() {

		MainActivity.sharedState.listViewTab0 = (ListView) rootView.findViewById(R.id.PhoneImageGrid);
		MainActivity.sharedState.gridViewTab0 = (GridView) rootView.findViewById(R.id.grid);

		prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);

		checkPermissionsThenRun(1);

		resetSelection();

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		int numColumnNo, colWidth;
		// Screens up to 1800 pixels wide get 4 columns, wider ones 5. Each column is the width
		// share minus 10 dp: at 1080 pixels and density 3.0 that is 1080 / 4 - 30 = 240 pixels.
		if (screenWidth <= 1800)
			numColumnNo = 4;
		else
			numColumnNo = 5;

		MainActivity.sharedState.gridViewTab0.setNumColumns(numColumnNo);

		float density = appContext.getResources().getDisplayMetrics().density;

		colWidth = (screenWidth / numColumnNo) - ((int) (1 * 10 * density));

		MainActivity.sharedState.gridViewTab0.setColumnWidth(colWidth);

		setupButtons();
		AppBackupManager ab = new AppBackupManager(activity, appContext);
		ab.loadAppLists(1);

		refreshList();
	}

	/**
	 * A package counts as installed when its info can be looked up; NameNotFoundException means it
	 * is gone, as after a completed uninstall.
	 */
	public boolean isPackageInstalled(String packagename) {
		PackageManager pm = appContext.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Stores choice in pendingAction, then runs it at once below Android M or when write access is
	 * already granted. Otherwise, when the check in the next branch holds, an explanation dialog
	 * comes first and its button sends the request; else the request goes out directly. In those
	 * cases runPendingAction is reached later through the permission callback, and only once
	 * access is granted.
	 */
	public void checkPermissionsThenRun(int choice) {

		pendingAction = choice;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.d("KAKA", "INSTALL: permissionsStuff");

			if (android.support.v4.content.a_2.a(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				Log.d("KAKA", "INSTALL: Not Granted");

				if (android.support.v4.app.a_2.a(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					String title = "INFO";
					String msg1 = "1. \"WRITE_EXTERNAL_STORAGE\" Permission is needed to store app backup locally\n\n* Neither we SAVE nor we SHARE the backups. It is only used within the app for mentioned features.";
					int dialogPurpose = 0;
					showPermissionDialog(activity, appContext, title, msg1, dialogPurpose);

				} else {
					a(permissions, permissionRequestCode);
				}
			} else {
				Log.d("KAKA", "INSTALL: Granted");
				runPendingAction();
			}
		} else
			runPendingAction();
	}

	/**
	 * selectedItemsTab0 must be a list, never null, before taps arrive, because handleItemClick reads
	 * its size.
	 */
	public void resetSelection() {
		MainActivity.sharedState.selectedItemsTab0 = new ArrayList<Integer>();
		MainActivity.sharedState.selectedIndicesTab0 = null;
	}

	/**
	 * Lists six actions for one entry, matched by list position: 0 backup, 1 share, 2 launch, 3
	 * uninstall, 4 the system app details screen, 5 the store page. Backup, share and uninstall
	 * need read and write access already granted and do nothing otherwise. The dialog closes after
	 * any choice.
	 */
	public void showAppOptionsDialog(final String entry) {

		final AppBackupManager appListManager = new AppBackupManager(activity, appContext);
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.multi_custom_dialog);
		ListView list = (ListView) dialog.findViewById(R.id.list);

		// The order of these strings must match the position checks in the click listener below.
		String[] options = new String[] { t().getString(R.string.option5), t().getString(R.string.option2), t().getString(R.string.option3), t().getString(R.string.option4), t().getString(R.string.option6), t().getString(R.string.option8) };

		int packageStart = entry.indexOf("**");
		int packageEnd = entry.indexOf("***");
		final String appPackage = entry.substring(packageStart + 2, packageEnd);

		ArrayList<String> optionList = new ArrayList<String>(Arrays.asList(options));
		list.setAdapter(new MultiListAdapter(activity, optionList, 0));
		list.setSelector(R.drawable.list_selecter123);

		WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.copyFrom(dialog.getWindow().getAttributes());

		lp1.width = display.getWidth() - 100;

		dialog.getWindow().setAttributes(lp1);

		Button cancel = (Button) dialog.findViewById(R.id.canbtn);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

		list.setOnItemClickListener(new OnItemClickListener() {
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {

				if (position == 0) {

					if (!MainActivity.sharedState.vibratorSetting.equals("2"))
						vibrator.vibrate(80);

					int checkRead = android.support.v4.content.a_2.a(appContext, Manifest.permission.READ_EXTERNAL_STORAGE);
					int checkWrite = android.support.v4.content.a_2.a(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

					if ((checkRead == PackageManager.PERMISSION_GRANTED) && (checkWrite == PackageManager.PERMISSION_GRANTED)) {
						// Choice 0 makes showBackupChoiceDialog act on this entry instead of the
						// selection.
						showBackupChoiceDialog(0, entry);
					}

				} else if (position == 1) {

					if (!MainActivity.sharedState.vibratorSetting.equals("2"))
						vibrator.vibrate(80);

					int checkRead = android.support.v4.content.a_2.a(appContext, Manifest.permission.READ_EXTERNAL_STORAGE);
					int checkWrite = android.support.v4.content.a_2.a(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

					if ((checkRead == PackageManager.PERMISSION_GRANTED) && (checkWrite == PackageManager.PERMISSION_GRANTED)) {
						String link = entry + "<<!@";
						String[] items = link.split("<<!@");
						showShareDialog(items);
					}
				} else if (position == 2) {

					if (!MainActivity.sharedState.vibratorSetting.equals("2"))
						vibrator.vibrate(80);
					// Launching this app itself is refused, and any exception while launching
					// another app shows the same no-launch toast.
					try {
						String ownPackage = appListManager.getAppInfo(3);
						if (!ownPackage.equals(appPackage)) {
							Intent i = appContext.getPackageManager().getLaunchIntentForPackage(appPackage);
							appContext.startActivity(i);
						} else {
							String noLaunchMsg = t().getString(R.string.no_launch) + " ...";
							Toast.makeText(appContext, noLaunchMsg, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						String noLaunchMsg = t().getString(R.string.no_launch) + " ...";
						Toast.makeText(appContext, noLaunchMsg, Toast.LENGTH_LONG).show();
					}
				} else if (position == 3) {

					if (!MainActivity.sharedState.vibratorSetting.equals("2"))
						vibrator.vibrate(80);

					int checkRead = android.support.v4.content.a_2.a(appContext, Manifest.permission.READ_EXTERNAL_STORAGE);
					int checkWrite = android.support.v4.content.a_2.a(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

					if ((checkRead == PackageManager.PERMISSION_GRANTED) && (checkWrite == PackageManager.PERMISSION_GRANTED)) {

						// Appending "|" and splitting gives a one-element queue, so a single app
						// goes through the same uninstall path and 5000 result handler as a
						// selection.
						String uninstallItems = entry + "|";

						uninstallIndex = 0;
						uninstallQueue = uninstallItems.split("\\|");

						if (uninstallIndex < uninstallQueue.length) {
							uninstallIndex++;
							uninstallApp(uninstallQueue[uninstallIndex - 1]);
						}
					}

				} else if (position == 4) {

					if (!MainActivity.sharedState.vibratorSetting.equals("2"))
						vibrator.vibrate(80);
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:" + appPackage));
					a(intent);
				} else if (position == 5) {

					if (!MainActivity.sharedState.vibratorSetting.equals("2"))
						vibrator.vibrate(80);
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setPackage("com.android.vending");
						intent.setData(Uri.parse("market://details?id=" + appPackage));
						a(intent);
					}
					// if GooglePlay app not installed
					catch (ActivityNotFoundException anfe) {
						a(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
					}
				}
				dialog.dismiss();
			}
		});

	}

	/**
	 * Returns each selected entry's file path (the path field minus its first character). Paths
	 * are joined with "|" and split again, so a path must not contain "|"; an empty selection
	 * yields one empty string.
	 */
	public String[] getSelectedPaths() {

		String selectedApps = "";
		for (int temp = 0; temp < MainActivity.sharedState.selectedItemsTab0.size(); temp++) {
			// The slot-th selected position comes from the int[] mirror, which updateSelection
			// keeps at the same length and order as selectedItemsTab0.
			String selectedApp = MainActivity.sharedState.allAppsTab0[MainActivity.sharedState.selectedIndicesTab0[temp]];

			int pathStart = selectedApp.indexOf("*!@");
			int pathEnd = selectedApp.indexOf("**");
			String pathField = selectedApp.substring(pathStart + 3, pathEnd);
			String path = pathField.substring(1, pathField.length());

			selectedApps = selectedApps + path + "|";
		}

		// split it again to selected apps array
		return selectedApps.split("\\|");
	}

	/**
	 * Shows text such as "2 selected   (1.43 Mb)" at 0.9 times normal size in grey sans-serif.
	 */
	public void setActionBarTitle(String title) {

		SpannableString styledTitle = new SpannableString(title);
		styledTitle.setSpan(new RelativeSizeSpan(0.9F), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#57696F")), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledTitle.setSpan(new TypefaceSpan("sans-serif"), 0, styledTitle.length(), 0);
		((android.support.v7.app.e) d()).j().b(styledTitle);
	}

	/**
	 * Returns the full entry strings of the selection in selection order. They are joined with "|"
	 * and split again, so an entry must not contain "|", and an empty selection yields one empty
	 * string rather than an empty array.
	 */
	public String[] getSelectedItems() {
		String selectedApps = "";
		for (int temp = 0; temp < MainActivity.sharedState.selectedItemsTab0.size(); temp++) {
			String selectedApp = MainActivity.sharedState.allAppsTab0[MainActivity.sharedState.selectedIndicesTab0[temp]];
			selectedApps = selectedApps + selectedApp + "|";
		}
		return selectedApps.split("\\|");
	}

	/**
	 * Sums the file sizes of the selected APK paths and formats them; java.io.File.length gives 0
	 * for a path that does not exist, so such entries add nothing.
	 */
	public String getSelectedSizeText() {
		long totalApkSize = 0;
		String[] selectedPaths = getSelectedPaths();
		for (int i = 0; i < selectedPaths.length; i++) {
			File file = new File(selectedPaths[i]);
			totalApkSize += file.length();
		}
		return formatSize(totalApkSize);
	}

	/**
	 * Creates appFolderName under external storage, then its temp and backup folders inside it,
	 * parent first because mkdir makes one level at a time. Failures are only printed. The temp
	 * folder is emptied on every call, so copies from an earlier share do not pile up.
	 */
	public void ensureBackupFolders() {

		String rootDir = Environment.getExternalStorageDirectory().toString();
		if (!new File(rootDir, MainActivity.sharedState.appFolderName).exists()) {
			new File(rootDir, MainActivity.sharedState.appFolderName).mkdir();
		}
		String appDir = rootDir + "/" + MainActivity.sharedState.appFolderName;
		boolean success;
		if (!new File(appDir, MainActivity.sharedState.tempFolderName).exists()) {
			success = new File(appDir, MainActivity.sharedState.tempFolderName).mkdir();
			if (!success) {
				System.out.println(">>> Failed to create directory <<<");
			} else {
				System.out.println("Created directory successfully ...");
			}
		}

		if (!new File(appDir, MainActivity.sharedState.backupFolderName).exists()) {
			success = new File(appDir, MainActivity.sharedState.backupFolderName).mkdir();
			if (!success) {
				System.out.println(">>> Failed to create directory <<<");
			} else {
				System.out.println("Created directory successfully ...");
			}
		}

		clearTempFolder();
	}

	/**
	 * true locks the drawer closed, hides sort and search, and passes drawerToggle a click
	 * listener that ends selection mode; false undoes these, resets the installed list when
	 * something is still selected, and restores the subtitle and the select icon.
	 * drawerListenerAttached keeps the listener from being built again while the mode stays on,
	 * and false clears it so the next entry builds a new one.
	 */
	public void setSelectionMode(boolean state) {

		if (state == true) {
			Log.d("KAKA", "enableViews(True)>");
			// lock the drawer closed
			MainActivity.sharedState.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

			MainActivity.sharedState.drawerToggle.a(false);

			((android.support.v7.app.e) d()).j().d(true);

			if (MainActivity.sharedState.drawerListenerAttached == false) {
				MainActivity.sharedState.drawerToggle.a(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.sharedState.selectionBarTab0.setVisibility(View.INVISIBLE);
						setSelectionMode(false);
						Log.d("KAKA", "KANJAR CALLED..>");
					}
				});
				MainActivity.sharedState.drawerListenerAttached = true;
			}

			MainActivity.sharedState.sortingMenuItem.setVisible(false);
			MainActivity.sharedState.searchMenuItem.setVisible(false);
			((android.support.v7.app.e) d()).j().a(null);

		} else {
			Log.d("KAKA", "enableViews(False)>");
			// unlock the drawer
			MainActivity.sharedState.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			((android.support.v7.app.e) d()).j().d(false);
			MainActivity.sharedState.drawerToggle.a(true);
			MainActivity.sharedState.drawerToggle.a((View.OnClickListener) null);
			MainActivity.sharedState.drawerListenerAttached = false;
			MainActivity.sharedState.sortingMenuItem.setVisible(true);
			MainActivity.sharedState.searchMenuItem.setVisible(true);
			// Skipped when the last item was just deselected, since handleItemClick calls this
			// only once the selection is empty.
			if (MainActivity.sharedState.selectedItemsTab0.size() > 0)
				appListManager.resetInstalledList();
			updateSubtitle();
			MainActivity.sharedState.selectMenuItem.setIcon(R.drawable.ic_check_box_outline_40dp);

		}
	}

	/**
	 * Reads list_or_grid_pref, default "2": 1 shows the ListView and 2 the GridView, each with a
	 * new ArchivedAppAdapter on its own item layout; any other value changes neither view nor
	 * adapter.
	 */
	public void refreshList() {

		MainActivity.sharedState.viewMode = Integer.parseInt(prefs.getString("list_or_grid_pref", "2"));

		if (MainActivity.sharedState.viewMode == 1) {
			MainActivity.sharedState.listViewTab0.setVisibility(View.VISIBLE);
			MainActivity.sharedState.gridViewTab0.setVisibility(View.GONE);

			MainActivity.sharedState.appAdapterTab0 = new ArchivedAppAdapter(activity, R.layout.galleryitem, R.drawable.ic_launcher);
			MainActivity.sharedState.listViewTab0.setAdapter(MainActivity.sharedState.appAdapterTab0);

			MainActivity.sharedState.appAdapterTab0.notifyDataSetChanged();

		} else if (MainActivity.sharedState.viewMode == 2) {
			MainActivity.sharedState.listViewTab0.setVisibility(View.GONE);
			MainActivity.sharedState.gridViewTab0.setVisibility(View.VISIBLE);

			MainActivity.sharedState.appAdapterTab0 = new ArchivedAppAdapter(activity, R.layout.galleryitem_grid, R.drawable.ic_launcher);
			MainActivity.sharedState.gridViewTab0.setAdapter(MainActivity.sharedState.appAdapterTab0);

			MainActivity.sharedState.appAdapterTab0.notifyDataSetChanged();

		}

		rootView.findViewById(R.id.bar1).setVisibility(View.VISIBLE);

		// The uninstall result handler sets this flag, and the wait dialog, if one was opened, is
		// closed once the list has been rebuilt.
		if (uninstallPending == 1) {
			uninstallPending = 0;
			if (waitDialog != null) waitDialog.dismiss();
		}

	}

	/**
	 * 1 prepares the folders and loads backup versions. 2 prepares the folders and opens the
	 * backup dialog for backupItems, using totalSizeText.
	 */
	public void runPendingAction() {
		// pendingAction is not cleared here, so a later permission grant repeats the last stored
		// action.
		if (pendingAction == 1) {
			ensureBackupFolders();
			appListManager.loadBackupVersions(appContext);
		} else if (pendingAction == 2) {
			ensureBackupFolders();
			showBackupProgressDialog(backupItems, "   (" + totalSizeText + ")");
		}
	}

	/**
	 * Wires the bottom bar's backup, uninstall and share labels, and the item handlers of both the
	 * list and the grid, since refreshList shows only one of them. The bar actions need read and
	 * write access already granted; uninstall and share also need a non-empty selection, and the
	 * local backup option checks that inside its choice dialog.
	 */
	public void setupButtons() {

		TextView tview1 = (TextView) rootView.findViewById(R.id.backUp);
		tview1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (!MainActivity.sharedState.vibratorSetting.equals("2"))
					vibrator.vibrate(80);

				int checkRead = android.support.v4.content.a_2.a(appContext, Manifest.permission.READ_EXTERNAL_STORAGE);
				int checkWrite = android.support.v4.content.a_2.a(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

				if ((checkRead == PackageManager.PERMISSION_GRANTED) && (checkWrite == PackageManager.PERMISSION_GRANTED)) {
					showBackupChoiceDialog(1, "");
				}
			}
		});

		TextView tview2 = (TextView) rootView.findViewById(R.id.unInstall);
		tview2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				int checkRead = android.support.v4.content.a_2.a(appContext, Manifest.permission.READ_EXTERNAL_STORAGE);
				int checkWrite = android.support.v4.content.a_2.a(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

				if ((checkRead == PackageManager.PERMISSION_GRANTED) && (checkWrite == PackageManager.PERMISSION_GRANTED) && MainActivity.sharedState.selectedItemsTab0.size()!=0) {
					// Starts the queue at the first selected entry; the 5000 result handler sends
					// the rest one by one.
					uninstallIndex = 0;
					uninstallQueue = getSelectedItems();

					if (uninstallIndex < uninstallQueue.length) {
						uninstallIndex++;
						uninstallApp(uninstallQueue[uninstallIndex - 1]);
					}
				}
			}
		});

		TextView tview3 = (TextView) rootView.findViewById(R.id.share);
		tview3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				int checkRead = android.support.v4.content.a_2.a(appContext, Manifest.permission.READ_EXTERNAL_STORAGE);
				int checkWrite = android.support.v4.content.a_2.a(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

				if ((checkRead == PackageManager.PERMISSION_GRANTED) && (checkWrite == PackageManager.PERMISSION_GRANTED) && MainActivity.sharedState.selectedItemsTab0.size()!=0) {

					String[] items = getSelectedItems();
					showShareDialog(items);
				}

			}

		});

		MainActivity.sharedState.listViewTab0.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {

				handleItemLongClick(av, v, position, id);
				// Returning true consumes the long press, so the normal click handler does not
				// also toggle the item.
				return true;
			}
		});

		MainActivity.sharedState.gridViewTab0.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
				handleItemLongClick(av, v, position, id);
				return true;
			}
		});

		MainActivity.sharedState.listViewTab0.setOnItemClickListener(new OnItemClickListener() {
			@SuppressLint("ResourceAsColor")
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {

				handleItemClick(av, v, position, id);
			}
		});

		MainActivity.sharedState.gridViewTab0.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {

				handleItemClick(av, v, position, id);
			}
		});
	}

	/**
	 * applyInstalledList is called while both selection fields are null and the search results point at
	 * the full list. A fresh empty list replaces the null afterwards, so later size checks do not
	 * fail.
	 */
	public void clearSelectionState() {

		AppBackupManager appListManager = new AppBackupManager(activity, appContext);
		MainActivity.sharedState.selectedItemsTab0 = null;
		MainActivity.sharedState.selectedIndicesTab0 = null;
		MainActivity.sharedState.searchResultsTab0 = MainActivity.sharedState.allAppsTab0;
		appListManager.applyInstalledList();

		MainActivity.sharedState.selectedItemsTab0 = new ArrayList<Integer>();
	}

	/**
	 * UserSys_pref picks the wording: 1 gives "User Apps (n)" and 2 "All Apps (n)", with n the
	 * length of allAppsTab0, for example "User Apps (57)"; any other value leaves the subtitle
	 * empty.
	 */
	public void updateSubtitle() {

		String subTitle = "";
		int listPreference = Integer.parseInt(prefs.getString("UserSys_pref", "1"));
		switch (listPreference) {

		case 1:
			subTitle = "User Apps (" + MainActivity.sharedState.allAppsTab0.length + ")";
			break;
		case 2:
			subTitle = "All Apps (" + MainActivity.sharedState.allAppsTab0.length + ")";
			break;
		}
		setActionBarTitles("By: Example Dev", subTitle);
	}

}
