/*
 * Runs on the main thread after a motion path ends: it finishes the owner's path with the default
 * and publishes PATH_FINISHED carrying the previous listener, if there is one.
 */
package app.scene;

class ReleaseRunnable implements Runnable {
    final StepHandler handler;

    ReleaseRunnable(StepHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.owner.finishPath(FrameBase.DEFAULT);
        if (this.handler.previous != null) {
            this.handler.owner.getNotifier().publish(AnimatedView.PATH_FINISHED, this.handler.previous);
        }

    }
}
