package com.prilafen.android.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The API calls, all through one client to the server whose address the application sets.
 */
public class ApiController {
    private static final AsyncHttpClient client = new AsyncHttpClient();
    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    // Answers {"error":false,"data":[...]} with the newest items first.
    public static void getNewestMornings(AsyncHttpResponseHandler handler) {
        client.get(baseUrl + "/api/mornings/newest", handler);
    }

    // date is year-month-day without leading zeros; the answer is that day's audio address, or
    // "-1" where the day has none.
    public static void getAudioUrl(String date, AsyncHttpResponseHandler handler) {
        client.get(baseUrl + "/api/audio", new RequestParams("date", date), handler);
    }
}
