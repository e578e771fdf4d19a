/*
 * Dagger builds this singleton-scoped graph from AppModule. Its inject methods fill the @Inject
 * members of the application and both sync jobs, and, through ActivityInjector, of the login
 * activity.
 */
package com.cynoro.cynoro2.di.component;

import com.cynoro.cynoro2.CynoroApplication;
import com.cynoro.cynoro2.di.module.AppModule;
import com.cynoro.cynoro2.sync.LegacySyncJob;
import com.cynoro.cynoro2.sync.SyncJob;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent extends ActivityInjector {
  void inject(CynoroApplication application);

  void inject(LegacySyncJob job);

  void inject(SyncJob job);
}
