package app.scene;

class ResetRunnable implements Runnable {
    final CountdownHandler outer;

    ResetRunnable(CountdownHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.owner.finishCountdown(FrameBase.DEFAULT);
        CountdownHandler handler = this.outer;
        StepListener step = handler.step;
        // A null step finishes the countdown without scheduling any follow-up.
        if (step != null) {
            this.outer.owner.schedule(step);
        }

    }
}
