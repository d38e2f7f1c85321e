package app.fling;

/**
 * Stands in for PhotoView's ScrollerProxy: the base of the fling scrollers.
 */
public abstract class ScrollerBase {
    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY);

    public abstract void forceFinish();

    public abstract int getCurrentX();

    public abstract int getCurrentY();

    public abstract boolean isFinished();

    /**
     * Advances the fling; returns false once it has ended. Scrollers that can step override it.
     */
    public boolean computeScrollOffset() {
        // This default cannot step. It reports true while the fling runs, so callers keep polling
        // until isFinished.
        return !isFinished();
    }
}
