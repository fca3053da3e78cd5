/*
 * Unit tests of ErrorUtils.parseThrowable on Retrofit 400 responses built in memory. Errors on
 * identifyCode, phoneNumber and oldPasswordHash become fixed texts, each followed by a newline.
 * Other fields, and errors that name no field, give the envelope's message. A body that is not
 * JSON, including an empty body, gives APIError.systemError's message.
 */
package cn.calraria.nanxj.model.api;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;

/**
 * The readable texts ErrorUtils makes of an error answer's refused fields.
 */
public class ErrorUtilsTest {

    @Test
    public void knownFieldsGetReadableTexts() {
        assertEquals("身份证号格式错误\n手机号码格式错误\n", message("{\"code\":\"400\",\"message\":\"格式错误\",\"errors\":["
                + "{\"field\":\"identifyCode\",\"message\":\"x\"},{\"field\":\"phoneNumber\",\"message\":\"y\"}]}"));
        // The server's own text for this field is ignored; the app's fixed text for
        // oldPasswordHash wins.
        assertEquals("密码输入有误\n", message("{\"code\":\"400\",\"message\":\"原密码不正确\",\"errors\":["
                + "{\"field\":\"oldPasswordHash\",\"message\":\"原密码不正确\"}]}"));
    }

    @Test
    public void otherFieldsKeepTheServerMessage() {
        assertEquals("请选择所属公司", message("{\"code\":\"400\",\"message\":\"请选择所属公司\",\"errors\":["
                + "{\"field\":\"companyId\",\"message\":\"不存在\"}]}"));
        // an error of the whole request names no field
        assertEquals("请求过于频繁", message("{\"code\":\"400\",\"message\":\"请求过于频繁\",\"errors\":["
                + "{\"message\":\"稍后再试\"}]}"));
    }

    @Test
    public void unreadableBodyIsASystemError() {
        assertEquals(APIError.systemError.message(), message("<html>502 Bad Gateway</html>"));
        assertEquals(APIError.systemError.message(), message(""));
    }

    private static String message(String body) {
        // Wraps the body as a failed response with status 400 and a JSON media type, so
        // parseThrowable reads it as it would a real failed call.
        Response<?> response = Response.error(400, ResponseBody.create(MediaType.parse("application/json"), body));
        return ErrorUtils.parseThrowable(response).getMessage();
    }
}
