package cn.calraria.nanxj.model.api;

/**
 * Envelope of every answer of the "upgradeapi" backend: code is null and data holds the result on
 * success; otherwise code and message tell why the request was refused.
 */
public class BaseResultUpgrade<T> extends APIError {
    private T data;

    public T getData() {
        return data;
    }
}
