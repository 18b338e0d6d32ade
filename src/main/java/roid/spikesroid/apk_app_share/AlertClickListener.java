/*
 * Handles the alert's button press: when the owning AlertRunnable has restart flag 1, it starts
 * FancySettings from the owner's context; any other flag makes the press do nothing.
 */
package roid.spikesroid.apk_app_share;

import android.content.DialogInterface;
import android.content.Intent;

class AlertClickListener implements DialogInterface.OnClickListener {
	final AlertRunnable alert;
	AlertClickListener(AlertRunnable alert) {
		this.alert = alert;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.alert.restartFlag==1) {
	        Intent intent = new Intent(alert.owner.context, FancySettings.class);
			alert.owner.context.startActivity(intent);
		}
	}
}
