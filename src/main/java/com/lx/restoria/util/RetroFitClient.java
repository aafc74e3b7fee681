package com.lx.restoria.util;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The Retrofit client of the game's log server. Its base URL is the setting lx.logUrl (a Java
 * system property), by default the log server on this machine.
 */
public class RetroFitClient {
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:18600/";

    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("lx.logUrl", DEFAULT_BASE_URL))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
