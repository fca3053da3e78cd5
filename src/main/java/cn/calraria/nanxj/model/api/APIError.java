package cn.calraria.nanxj.model.api;

import java.util.List;

/**
 * An error answer of the server: a code, a message and the fields it refused. ErrorUtils reads it
 * from an error body and turns known fields into readable texts.
 */
public class APIError {
    /**
     * Used when an error body is missing or cannot be read.
     */
    public static final APIError systemError = new APIError("500", "系统错误");

    private String code;
    private String message;
    private List<Error> errors;

    public APIError() {
    }

    public APIError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String message() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Error> getErrors() {
        return errors;
    }

    public Throwable throwable() {
        return new Throwable(message);
    }
}
