package cn.calraria.nanxj.base;

/**
 * A form that is submitted once: progress, error, success, back to its first state.
 */
public interface MvpSimpleFormView {

    void setInProgress();

    void setError(Throwable e);

    void setSuccess();

    void reset();

    void submit();
}
