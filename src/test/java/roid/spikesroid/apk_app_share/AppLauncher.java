/*
 * Runs one Robolectric test that starts MainActivity the way Device.start does, with the sample
 * apps installed and storage granted. It prints the action bar title and subtitle, each tab label
 * and the names in the installed tab's visible rows. Native graphics mode lets it draw the whole
 * window into a bitmap and save that as target/screen.png.
 */
package roid.spikesroid.apk_app_share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: the host's part only, then MainActivity as a user opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Device.installSamples();
        Device.grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();

        System.out.println("Title:    " + activity.getActionBar().getTitle());
        System.out.println("Subtitle: " + activity.getActionBar().getSubtitle());
        for (TextView tab : activity.tabs) {
            System.out.println("Tab:      " + tab.getText());
        }
        // viewMode 1 means the list layout and any other value the grid. getChildCount counts only
        // the rows laid out on screen, not every item in the adapter.
        AdapterView<?> shown = activity.viewMode == 1 ? activity.listViewTab0 : activity.gridViewTab0;
        for (int i = 0; i < shown.getChildCount(); i++) {
            System.out.println("Shown:    " + ((TextView) shown.getChildAt(i).findViewById(R.id.filename)).getText());
        }

        View decor = activity.getWindow().getDecorView();
        // The decor view has its size because setup() laid it out; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
