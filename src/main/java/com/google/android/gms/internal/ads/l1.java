/*
 * Abstract task that runs a subclass's b() while a delayed m1 is posted on wa.h, then reports one
 * t9 result to the s1 listener. a() needs the UI thread, posts the m1 with a delay read via
 * m70.e() for gb0.a1, and calls b(). Either cancel() or a(boolean) then reports through a(int).
 * The flag g lets only the first of them act, and whichever acts removes the posted m1.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

@s3
public abstract class l1 implements rb, dj {
    private Runnable f;
    protected final Context b;
    private final s1 a;
    private final u9 d;
    protected final uh c;
    protected v4 e;
    /**
     * Starts true; getAndSet(false) in cancel and a(boolean) lets only the first caller report,
     * and any later call does nothing.
     */
    AtomicBoolean g = new AtomicBoolean(true);

    protected l1(Context context, u9 data, uh webView, s1 listener) {
        this.b = context;
        this.d = data;
        this.e = this.d.b;
        this.c = webView;
        this.a = listener;
    }

    @Override
    public final Object a() {
        com.google.android.gms.common.internal.p.a("Webview render task needs to be called on UI thread.");
        this.f = new m1(this);
        wa.h.postDelayed(this.f, m70.e().a(gb0.a1).longValue());
        b();
        return null;
    }

    protected abstract void b();

    /**
     * For example, i = -2 keeps e as it is. i = -1 or 0 replaces e with a new v4 built from i and
     * the old e.m before the t9 is built.
     */
    protected void a(int i) {
        if (i != -2) {
            this.e = new v4(i, this.e.m);
        }
        this.c.v();
        this.a.a(new t9(this.d.a.d, this.c, this.e.f, i, this.e.h, this.e.l, this.e.n, this.e.m, this.d.a.j, this.e.j, null, null, null, null, null, this.e.k, this.d.d, this.e.i, this.d.f, this.e.p, this.e.q, this.d.h, null, this.e.E, this.e.F, this.e.G, this.e.H, this.e.I, null, this.e.L, this.e.P, this.d.i, this.d.b.T, this.d.j, this.d.b.V, this.e.W, this.d.b.X, this.d.b.Y, this.d.b.a0));
    }

    @Override
    public void cancel() {
        if (this.g.getAndSet(false)) {
            this.c.stopLoading();
            com.google.android.gms.ads.internal.x0.g();
            eb.a(this.c);
            a(-1);
            wa.h.removeCallbacks(this.f);
        }
    }

    @Override
    public final void a(boolean z) {
        ud.b("WebView finished loading.");
        if (this.g.getAndSet(false)) {
            a(z ? -2 : 0);
            wa.h.removeCallbacks(this.f);
        }
    }
}
