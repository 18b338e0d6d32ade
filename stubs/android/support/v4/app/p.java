// Stand-in for the support library's FragmentPagerAdapter under its minified name: a() is the page
// count, a(int) a page's title and c(int) makes the page's fragment.
package android.support.v4.app;

/**
 * This class only declares the abstract methods; unlike FragmentPagerAdapter, it neither extends
 * PagerAdapter nor adds or attaches fragments itself.
 */
public abstract class p {
    protected final l b;

    public p(l manager) {
        this.b = manager;
    }

    public abstract int a();

    public abstract CharSequence a(int position);

    public abstract g c(int position);
}
