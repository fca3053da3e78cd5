/*
 * Turns a failed Retrofit response's JSON error body into an APIError with one shared Gson,
 * falling back to APIError.systemError when parsing yields null or throws. It then rewrites the
 * message for known field errors, and parseThrowable wraps the result as a Throwable.
 */
package cn.calraria.nanxj.model.api;

import com.google.gson.Gson;

import retrofit2.Response;

public class ErrorUtils {
  private static Gson gson = new Gson();

  public static APIError parseError(Response<?> response) {
    APIError error;
    try {
      // A null errorBody ends in NullPointerException, which the catch below turns into
      // systemError.
      error = gson.fromJson(response.errorBody().charStream(), APIError.class);
      if (error == null) {
        error = APIError.systemError;
      }
    } catch (RuntimeException e) {
      error = APIError.systemError;
    }
    return translateErrors(error);
  }

  public static Throwable parseThrowable(Response<?> response) {
    APIError error = parseError(response);
    return error.throwable();
  }

  // Replaces the message with readable per-field texts for known field errors.
  private static APIError translateErrors(APIError error) {
    if (error != null && error.getErrors() != null && error.getErrors().size() != 0) {
      StringBuffer buffer = new StringBuffer();
      for (Error e : error.getErrors()) {
        // An error of the whole request names no field and keeps the server's message.
        if (e.getField() == null) {
          continue;
        }
        // Unlisted fields add nothing. For example, errors on identifyCode and phoneNumber give
        // two lines, each a field label followed by the same server message.
        switch (e.getField()) {
          case "identifyCode":
            buffer.append("身份证号");
            buffer.append(error.message());
            buffer.append("\n");
            break;
          case "phoneNumber":
            buffer.append("手机号码");
            buffer.append(error.message());
            buffer.append("\n");
            break;
          case "oldPasswordHash":
            buffer.append("密码输入有误");
            buffer.append("\n");
            break;
        }
      }
      // If no known field matched, the server's original message is kept.
      if (buffer.length() != 0) {
        error.setMessage(buffer.toString());
      }
    }
    return error;
  }
}
