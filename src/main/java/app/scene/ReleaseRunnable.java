package app.scene;

class ReleaseRunnable implements Runnable {
    final StepHandler outer;

    ReleaseRunnable(StepHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.owner.finishPath(FrameBase.DEFAULT);
        StepHandler handler = this.outer;
        // finishPath always runs, but PATH_FINISHED is published only when a previous listener was
        // supplied.
        if (handler.previous != null) {
            this.outer.owner.getNotifier().publish(AnimatedView.PATH_FINISHED, this.outer.previous);
        }

    }
}
