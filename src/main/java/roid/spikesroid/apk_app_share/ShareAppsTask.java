/*
 * Copies each entry's APK into the temp folder under a name built from its label, then shares all
 * copies at once. doInBackground rewrites items[i] to the copy's path as it goes, so onPostExecute
 * and the duplicate-name check both see copy paths, and progress reaches the wait dialog through
 * ProgressUpdater. onPostExecute sends one ACTION_SEND_MULTIPLE intent of APK files with msg as
 * its text, aimed at the Google Drive upload activity when choice is 1, and dismisses the wait
 * dialog.
 */
package roid.spikesroid.apk_app_share;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

	class ShareAppsTask extends AsyncTask<Void, Void, Void> {
		final InstalledAppsFragment fragment;
		final String[] items;
		final String msg;
		final int choice;

		ShareAppsTask(InstalledAppsFragment fragment, String[] items, String msg, int choice) {
			super();
			this.fragment = fragment;
			this.items = items;
			this.msg = msg;
			this.choice = choice;

		}

		protected void onPreExecute() {
		}

		protected Void doInBackground(Void... params) {

			String prog = fragment.t().getString(R.string.completedSmallLetter);
			fragment.completedCount = 0;

			for (int i = 0; i < items.length; i++) {
				int nameEnd = items[i].indexOf("*!@");
				String appName = items[i].substring(0, nameEnd);

				int pathStart = items[i].indexOf("*!@");
				int pathEnd = items[i].indexOf("**");
				// Adding 4 skips the three-character marker and the path field's first character,
				// as the backup code does.
				String apkPath = items[i].substring(pathStart+4, pathEnd);

				File source = new File(apkPath);
				// Spaces in the name, and a "/" that would leave the folder, become underscores. A
				// name that an earlier app of this share took gets the package name added.
				String tempName = appName.replaceAll(" ","_").replace("/", "_");
				// Example: two apps both labelled "My App" give "My_App.apk", then "My_App_" plus
				// the second package name and ".apk".
				for (int j = 0; j < i; j++) {
					if (items[j].endsWith("/" + tempName + ".apk")) tempName += "_" + items[i].substring(pathEnd + 2, items[i].indexOf("***"));
				}
				tempName += ".apk";
				File dest = new File(Environment.getExternalStorageDirectory().toString() + "/" + MainActivity.sharedState.appFolderName + "/" + MainActivity.sharedState.tempFolderName + "/" + tempName);

				items[i] = Environment.getExternalStorageDirectory().toString() + "/" + MainActivity.sharedState.appFolderName + "/" + MainActivity.sharedState.tempFolderName + "/" + tempName;

				try {
					fragment.copyFile(source, dest);
				} catch (IOException e) {
					e.printStackTrace();
				}

				fragment.completedCount = i + 1;
				fragment.d().runOnUiThread(new ProgressUpdater(this, prog));
			}

			return null;
		}

		@SuppressWarnings("deprecation")
		protected void onPostExecute(Void result) {

			if (!fragment.activity.isFinishing())
			{
			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emailIntent.setType("application/vnd.android.package-archive");
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "\"" + fragment.t().getString(R.string.app_name) + "\" sent app attachments");
			emailIntent.putExtra(Intent.EXTRA_TEXT, msg);

			String packageName = fragment.appContext.getPackageName();

			if (choice == 1) {
				emailIntent.setPackage("com.google.android.apps.docs");
				emailIntent.setClassName(
						"com.google.android.apps.docs",
						"com.google.android.apps.docs.shareitem.UploadMenuActivity");
			}

			ArrayList<Uri> uriList = new ArrayList<Uri>();

			for (String item : items) {
				File filetoshare = new File(item);
				Uri uri = null;

				// When the call with the "<package>.provider" authority throws, a plain file URI
				// is used instead.
				try { uri = FileProvider.a(fragment.appContext,packageName+".provider",filetoshare);}
				catch(Exception e) {uri = Uri.fromFile(filetoshare);}

				uriList.add(uri);
			}

			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
			fragment.a(Intent.createChooser(emailIntent, "Share via..."), 2000);

			fragment.waitDialog.dismiss();
			}

		}

	}
