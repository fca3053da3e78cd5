package cn.calraria.nanxj.util;

import retrofit2.Response;

/**
 * Network answer checks shared by the presenters.
 */
public class NetUtils {

    /**
     * A successful answer with no body in place of the expected envelope (an empty 200, 204 or
     * 205): the service is not answering as the app expects, so the maintenance screen opens
     * instead of reading it.
     */
    public static boolean isResponseReplace(Response<?> response) {
        return response.isSuccess() && response.body() == null;
    }
}
