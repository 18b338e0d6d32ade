// Stand-in for part of the ads SDK that the first commit's l1 names; no job calls l1.
package com.google.android.gms.internal.ads;

/** The render timeout: when it runs, the task is cancelled. */
public class m1 implements Runnable {
    private final l1 task;

    public m1(l1 task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.cancel();
    }
}
