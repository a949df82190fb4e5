package com.obtevik.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.JacksonConverterFactory;
import retrofit.Retrofit;

/**
 * Holds the Retrofit service for the app server at ApiUrls.protocol + ApiUrls.host.
 */
public final class ApiClient {
    /**
     * Replaced whenever the protocol plus host differs from the one the current instance was built
     * with.
     */
    private static ApiClient instance;
    public final APIService apiService;
    private final OkHttpClient client;

    private ApiClient() {
        client = new OkHttpClient();
        // Connect and read each give up after 30 seconds, which then reaches the request's
        // onFailure.
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        ObjectMapper mapper = new ObjectMapper();
        // Reply fields the model classes lack are skipped instead of failing the whole reply.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.protocol + ApiUrls.host)
                .client(client)
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .build();
        apiService = retrofit.create(APIService.class);
    }

    /** The client for the current host; a new one is made when ApiUrls.host has changed. */
    public static synchronized ApiClient getInstance() {
        // Compares against the base URL captured when this instance was built, so changing
        // ApiUrls.host takes effect on the next call.
        if (instance == null || !(ApiUrls.protocol + ApiUrls.host).equals(instance.baseUrl)) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Field initializers run before the constructor body, so this holds the protocol and host read
     * at construction.
     */
    private final String baseUrl = ApiUrls.protocol + ApiUrls.host;

    /** Drops the client; the next getInstance() builds a fresh one. */
    public static synchronized void shutdown() {
        if (instance != null) {
            // Stops the dispatcher's thread pool; instance is then cleared so getInstance() builds
            // a new client.
            instance.client.getDispatcher().getExecutorService().shutdown();
            instance = null;
        }
    }
}
