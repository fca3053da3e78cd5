package cn.calraria.nanxj.model.api;

/**
 * One refused field of an APIError.
 */
public class Error {
    private String field;
    private String message;

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
