/*
 * Main-thread follow-up to CountdownHandler: finishes the owner's countdown with the default and
 * reschedules the step listener if one was given.
 */
package app.scene;

class ResetRunnable implements Runnable {
    final CountdownHandler handler;

    ResetRunnable(CountdownHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.owner.finishCountdown(FrameBase.DEFAULT);
        if (this.handler.step != null) {
            this.handler.owner.schedule(this.handler.step);
        }

    }
}
