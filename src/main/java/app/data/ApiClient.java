/*
 * Builds one OkHttp client per instance, with 60-second connect, write and read timeouts and the
 * auth interceptor attached. It hands out Retrofit instances that share that client, with Gson for
 * bodies and RxJava2 call adapters. The base URL comes from a string resource.
 */
package app.data;

import android.content.Context;

import com.zendalix.enjoin.R;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {
  private String baseUrl;

  private AuthInterceptor authInterceptor;

  private OkHttpClient httpClient;

  public ApiClient(Context appContext) {

    baseUrl = appContext.getResources().getString(R.string.app_url);

    String appName = appContext.getString(R.string.app_name);

    authInterceptor = new AuthInterceptor(appContext, appName);

    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    // Level NONE keeps the logger in the chain without printing anything. At a higher level it
    // would log requests after AuthInterceptor has added its headers, because that interceptor is
    // added first.
    logging.setLevel(HttpLoggingInterceptor.Level.NONE);

    httpClient = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(authInterceptor)
            .addInterceptor(logging)
            .build();
  }

  public Retrofit createRetrofit() {

    Gson gson = new Gson();
    return new Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();
  }
}
