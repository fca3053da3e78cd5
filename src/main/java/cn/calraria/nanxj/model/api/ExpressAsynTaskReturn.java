package cn.calraria.nanxj.model.api;

/**
 * Outcome of an upload task: success, or the throwable to show.
 */
public class ExpressAsynTaskReturn {
    private boolean success;
    private Throwable throwable;

    public ExpressAsynTaskReturn(boolean success, Throwable throwable) {
        this.success = success;
        this.throwable = throwable;
    }

    public boolean getSuccess() {
        return success;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
