/*
 * Handles one tick of a countdown. Each tick increments the entry's count. When the count equals
 * this handler's index, it shows the entry's content on the owner, disposes the entry, and removes
 * the step from the owner's pendingSteps. It then posts a ResetRunnable to the main thread.
 */
package app.scene;

import platform.MainThreadExecutor;

class CountdownHandler extends TickCallback {
    final AnimatedView owner;
    final CountdownEntry entry;
    final StepListener step;
    final int index;

    CountdownHandler(AnimatedView owner, CountdownEntry entry, int index, StepListener step) {
        this.owner = owner;
        this.entry = entry;
        this.index = index;
        this.step = step;
    }

    @Override
    public void onTick(Object source, TickEvent event) {
        // The check comes before the increment, so the branch fires on the tick where count equals
        // index; the count then moves past that value.
        if (this.entry.count == this.index) {
            this.owner.setContent(this.entry.content);
            this.entry.dispose();
            this.owner.pendingSteps.remove(this.step);
            MainThreadExecutor.getInstance().post(new ResetRunnable(this));
        }
        this.entry.count++;
    }
}
