/*
 * Pager adapter with two pages titled from titles. a() returns the count 2, and c builds a new
 * InstalledAppsFragment for index 0 or an ArchivedAppsFragment for index 1.
 */
package roid.spikesroid.apk_app_share;

import android.content.Context;
import android.support.v4.app.l;
import android.support.v4.app.p;

public class TabsPagerAdapter extends p {
    private static final String[] titles = new String[]{"INSTALLED", "ARCHIVED"};

    public TabsPagerAdapter(Context context, l fm) {
        super(fm);
    }

    @Override
    public int a() {
        return titles.length;
    }

    @Override
    public CharSequence a(int position) {
        return titles[position];
    }

    @Override
    public android.support.v4.app.g c(int position) {
        // Any index other than 0 or 1 returns null, so the count must stay tied to titles.
        switch (position) {
            case 0:
                return InstalledAppsFragment.newInstance(position, position + 1, "Fragment_1");
            case 1:
                return ArchivedAppsFragment.newInstance(position, position + 1, "Fragment_1");
            default:
                return null;
        }
    }
}
