/*
 * Runs on the UI thread after each copy in ShareAppsTask, turning the fragment's completedCount
 * over items.length into a percentage capped at 100 and writing "NN% label..." into waitTimeView,
 * which showWaitDialog must have bound.
 */
package roid.spikesroid.apk_app_share;

class ProgressUpdater implements Runnable {
	final ShareAppsTask task;
	final String completedLabel;

	ProgressUpdater(ShareAppsTask task, String completedLabel)
	{
		this.task = task;
		this.completedLabel = completedLabel;
	}

	public void run() {
		task.fragment.progressPercent = ((double)task.fragment.completedCount/(double)task.items.length)*100;
		if (task.fragment.progressPercent > 100) task.fragment.progressPercent=100;

		task.fragment.progressLabel = Double.toString(task.fragment.progressPercent);
		task.fragment.dotIndex=task.fragment.progressLabel.indexOf(".");

		// Example: 1 of 3 gives 33.333, cut at the dot to "33% " plus the label.
		if(task.fragment.dotIndex != -1) {
			task.fragment.progressLabel = task.fragment.progressLabel.substring(0,task.fragment.progressLabel.indexOf("."))+"% "+completedLabel+"...";
		} else {

			task.fragment.progressLabel = task.fragment.progressLabel+"% "+completedLabel+"...";
		}

		task.fragment.waitTimeView.setText(task.fragment.progressLabel);

	}


}
