package roid.spikesroid.apk_app_share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Builds and shows an alert with a centred message. It runs on the UI thread because
 * showAlertDialog posts it there. The button reads okLabel; only mode 1 gets
 * AlertClickListener.
 */
class AlertRunnable implements Runnable {
	final FancySettings owner; final Context context;
	final String title;
	final String message;
	final int mode;
	final int restartFlag;
	AlertRunnable(FancySettings owner, Context context, String title, String message, int mode, int confirmationFlag) {
		this.owner = owner;
		this.context = context;
		this.title = title;
		this.message = message;
		this.mode = mode;
		this.restartFlag = confirmationFlag;
	}
	@Override
	public void run() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		TextView msgTv = new TextView(context);
		msgTv.setText(message);
		msgTv.setGravity(Gravity.CENTER);
		alertDialog.setView(msgTv);
		alertDialog.setNegativeButton(
				owner.okLabel,
				mode==1?new AlertClickListener(this):new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
		alertDialog.show();
	}
}
