/*
 * Supplies the app-wide objects for AppComponent: the default preferences wrapped for Rx, one
 * Gson, UserPreferences built on both, and a Retrofit-made CategoriesService. Because Gson is a
 * singleton, the Retrofit converter and UserPreferences parse with the same instance. Each
 * @Singleton provider yields one object for the component's life.
 */
package com.cynoro.cynoro2.di.module;

import android.app.Application;
import android.preference.PreferenceManager;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.settings.UserPreferences;
import com.cynoro.cynoro2.sync.CategoriesService;
import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.google.gson.Gson;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class AppModule {
  private final Application application;

  public AppModule(Application application) {
    this.application = application;
  }

  /**
   * Not scoped, but it returns the same constructor-given object on every call.
   */
  @Provides Application provideApplication() {
    return application;
  }

  /**
   * Wraps the default SharedPreferences file, the same one the tests read "card_number" and "tags"
   * from.
   */
  @Provides @Singleton RxSharedPreferences provideRxSharedPreferences() {
    return RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(application));
  }

  @Provides @Singleton Gson provideGson() {
    return new Gson();
  }

  @Provides @Singleton UserPreferences provideUserPreferences(RxSharedPreferences prefs, Gson gson) {
    return new UserPreferences(prefs, gson, application);
  }

  @Provides @Singleton CategoriesService provideCategoriesService(Gson gson) {
    // The base URL is the R.string.domain text plus "/", and Retrofit rejects a base URL that does
    // not end in "/". Each call then passes its own @Url, which resolves against this base. The
    // RxJava adapter lets login return an Observable, while getCategories keeps a plain Call.
    return new Retrofit.Builder()
        .baseUrl(application.getString(R.string.domain) + "/")
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build()
        .create(CategoriesService.class);
  }
}
