package cn.calraria.nanxj.model.idcardapi;

import cn.calraria.nanxj.model.api.Location;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The ID-card cloud: cards read once are saved there by card id, so a later tap of the same card
 * is answered without the reader. Its base URL is the idcard_cloud_base_url setting, which the
 * application hands in through setBaseUrl at start. Callbacks arrive on OkHttp's threads.
 */
public class IdCardCloundApi {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static String baseUrl;
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Where the card was read, sent with a lookup.
     */
    public static class QueryCard {
        String longitude;
        String latitude;
        String location;

        public QueryCard(Location loc) {
            if (loc != null) {
                longitude = loc.getLongitude();
                latitude = loc.getLatitude();
                location = loc.getAddress();
            }
        }
    }

    public interface QueryCardInfoCallback {
        void onFailure(Request request, IOException e);

        /**
         * @param cardInfo the stored card, null when the cloud does not know it
         */
        void onResponse(IdCardInfo cardInfo) throws IOException;
    }

    public void queryCardInfo(String cardId, QueryCard queryCard, final QueryCardInfoCallback callback) {
        Request request = new Request.Builder().url(baseUrl + "cards/" + cardId + "/query")
                .post(RequestBody.create(JSON, gson.toJson(queryCard))).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();
                callback.onResponse(response.isSuccessful() ? gson.fromJson(body, IdCardInfo.class) : null);
            }
        });
    }

    public void saveCardInfo(IdCardCollect card, Callback callback) {
        Request request = new Request.Builder().url(baseUrl + "cards")
                .post(RequestBody.create(JSON, gson.toJson(card))).build();
        client.newCall(request).enqueue(callback);
    }
}
