/*
 * Robolectric tests of FancySettings, reached the way MainActivity reaches it: open() clicks
 * drawer row 0, takes the started intent and builds the settings activity from it. press() clicks
 * a view by id and settles, and pref() reads a string from the default shared preferences, where
 * the screen stores its choices. The tests cover the vibration toggle, the language dialog and its
 * restart notice, and deleting backups. They also cover the rate, share and more-apps intents, the
 * back button, and the notification and ad placeholder set up when the screen opens.
 */
package roid.spikesroid.apk_app_share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

/** The settings screen, opened from the app's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Going through the drawer, rather than building FancySettings alone, gives the settings the
     * same intent MainActivity sends.
     */
    static FancySettings open() throws Exception {
        MainActivity activity = Device.start();
        ((ListView) activity.drawerLayout.getChildAt(1)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        FancySettings settings = Robolectric.buildActivity(FancySettings.class, intent).setup().get();
        Device.settle();
        return settings;
    }

    static void press(FancySettings settings, int id) {
        settings.findViewById(id).performClick();
        Device.settle();
    }

    static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(Device.app()).getString(key, null);
    }

    @Test
    public void vibrationToggleIsStored() throws Exception {
        FancySettings settings = open();
        CheckBox box = settings.findViewById(R.id.vibratorCheckbox);
        // Vibration starts switched on, and each press of settings2Btn flips it.
        assertTrue(box.isChecked());

        press(settings, R.id.settings2Btn);
        assertFalse(box.isChecked());
        // Off is stored as "2" and on as "1", both in the preferences and in
        // MainActivity.sharedState, the static state shared with the main screen.
        assertEquals("2", pref("vibrator_on_off"));
        assertEquals("2", MainActivity.sharedState.vibratorSetting);
        press(settings, R.id.settings2Btn);
        assertEquals("1", pref("vibrator_on_off"));
    }

    @Test
    public void languageChoiceIsStoredAndTheRestartNoticeShows() throws Exception {
        // Locale.UK is en-GB, and the settings report plain "en" before any choice is made.
        Locale.setDefault(Locale.UK);
        FancySettings settings = open();
        // Before a choice, the device's language, without its region.
        assertEquals("en", settings.getResources().getConfiguration().locale.getLanguage());

        press(settings, R.id.settings3Btn);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.lang5)).setChecked(true);
        InstalledTabTest.dialogClick(R.id.canbtn);

        assertEquals("5", pref("manualLangSelection"));
        assertEquals("de", settings.getResources().getConfiguration().locale.getLanguage());
        // A separate alert titled Language Changed follows the choice.
        assertEquals("Language Changed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void deleteBackupsEmptiesTheBackupFolder() throws Exception {
        FancySettings settings = open();
        File folder = InstalledTabTest.backupFolder();
        // The file placed in the backup folder is gone after okbtn, and the folder itself is left
        // with zero entries.
        assertTrue(new File(folder, "old.apk").createNewFile());

        press(settings, R.id.settings4Btn);
        InstalledTabTest.dialogClick(R.id.okbtn);
        assertEquals(0, folder.list().length);
    }

    @Test
    public void rateShareAndMoreAppsSendTheirIntents() throws Exception {
        FancySettings settings = open();
        // This store link is what the two web share targets carry as their url parameter.
        String link = "https://play.google.com/store/apps/details?id=roid.spikesroid.apk_app_share";

        press(settings, R.id.settings15Btn);
        // Rate first shows an alert, and only its positive button starts the market intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("market://details?id=roid.spikesroid.apk_app_share", shadowOf(settings).getNextStartedActivity().getDataString());

        // There are five share targets in list order: SMS, a messaging package, a mail compose
        // class and two web share links.
        String[] expected = {"smsto:", "com.whatsapp", "com.google.android.gm.ComposeActivityGmailExternal",
                "https://www.facebook.com/sharer.php?u=" + link, "https://twitter.com/intent/tweet?url=" + link};
        for (int target = 0; target < 5; target++) {
            press(settings, R.id.settings16Btn);
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
            list.performItemClick(null, target, target);
            Device.settle();
            Intent sent = shadowOf(settings).getNextStartedActivity();
            // Some targets arrive wrapped, with the real intent under EXTRA_INTENT, while others
            // are sent directly, so the inner intent is used when present.
            Intent inner = sent.hasExtra(Intent.EXTRA_INTENT) ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
            // Each target is checked by a different field: target 1 by its package, target 2 by
            // its component class and the rest by their data string.
            String seen = target == 1 ? inner.getPackage() : target == 2 ? inner.getComponent().getClassName() : inner.getDataString();
            assertEquals(expected[target], seen);
            // The share dialog closes after every pick, so the next press opens a fresh one.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        press(settings, R.id.settings17Btn);
        assertEquals("market://search?q=pub:Example Studio", shadowOf(settings).getNextStartedActivity().getDataString());

        press(settings, R.id.settingsBackBtn);
        // The back button finishes the settings activity.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void notificationIsPostedAndTheAdPlaceholderHides() throws Exception {
        FancySettings settings = open();

        NotificationManager manager = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted while the screen opens, and get(0) takes the first one
        // posted.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("App Share", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(View.GONE, settings.findViewById(R.id.fl_adplaceholder).getVisibility());
        // The banner fails adRetryLimit times with a retry each, then once more and stops.
        assertEquals(MainActivity.sharedState.adRetryLimit + 1, settings.adFailCount);
    }
}
