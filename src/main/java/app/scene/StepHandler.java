/*
 * Moves the owner one step along a MotionPath on each tick, using shared stepIndex state on the
 * owner. Past the last step, it shows pendingContent, clears it, and posts a ReleaseRunnable.
 * Otherwise it places the owner at its left and top plus the scaled offset.
 */
package app.scene;

import motion.MotionPath;
import platform.MainThreadExecutor;

class StepHandler extends TickCallback {
    final AnimatedView owner;
    final MotionPath source;
    final StepListener previous;

    StepHandler(AnimatedView owner, MotionPath source, StepListener previous) {
        this.owner = owner;
        this.source = source;
        this.previous = previous;
    }

    @Override
    public void onTick(Object sender, TickEvent event) {
        short[] xOffsets = this.source.getXOffsets();
        short[] yOffsets = this.source.getYOffsets();
        ++this.owner.stepIndex;
        // Only the x array's length ends the path, so the y array must be at least as long.
        if (this.owner.stepIndex >= xOffsets.length) {
            this.owner.setContent(this.owner.pendingContent);
            this.owner.pendingContent = null;
            MainThreadExecutor.getInstance().post(new ReleaseRunnable(this));
        } else {
            // Example: left 100, offset 5 and scale 2.0 give x = 110; the cast truncates any
            // fraction.
            int x = (int) (this.owner.getLeft() + xOffsets[this.owner.stepIndex] * this.owner.pathScaleX);
            int y = (int) (this.owner.getTop() + yOffsets[this.owner.stepIndex] * this.owner.pathScaleY);
            this.owner.setPositionX(x);
            this.owner.setPositionY(y);
        }
    }
}
