/*
 * Sets up process-wide state at startup: it builds the Dagger component, starts Crashlytics,
 * routes Timber logging to it and registers the background sync jobs. The job creator maps
 * "sync_job_new" to the daily LegacySyncJob and "sync_job_immediate" to the one-shot SyncJob.
 * Other code reaches the shared component through from(Context) and getAppComponent(), which
 * builds the component lazily, so activities and jobs all share one instance.
 */
package com.cynoro.cynoro2;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.cynoro.cynoro2.di.component.AppComponent;
import com.cynoro.cynoro2.di.component.DaggerAppComponent;
import com.cynoro.cynoro2.di.module.AppModule;
import com.cynoro.cynoro2.sync.LegacySyncJob;
import com.cynoro.cynoro2.sync.SyncJob;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class CynoroApplication extends Application {
  /**
   * Warnings and errors become non-fatal Crashlytics exceptions with the text "tag: message" and
   * the original throwable as cause. Every other priority is sent as a plain Crashlytics log line.
   */
  private static class CrashlyticsTree extends Timber.Tree {
    @Override protected void log(int priority, String tag, String message, Throwable t) {
      switch (priority) {
        case Log.WARN:
        case Log.ERROR:
          Throwable error = new RuntimeException(String.format("%s: %s", tag, message));
          if (t != null) {
            error.initCause(t);
          }
          Crashlytics.logException(error);
          break;
        default:
          Crashlytics.log(priority, tag, message);
      }
    }
  }
  AppComponent appComponent;

  @Override public void onCreate() {
    super.onCreate();

    // The first getAppComponent call builds the component, and later callers such as the jobs
    // receive this same instance.
    getAppComponent().inject(this);

    Fabric.with(this, new Crashlytics());
    Timber.plant(new CrashlyticsTree());
    initJobs();
  }

  private void initJobs() {
    JobManager.create(this).addJobCreator(new JobCreator() {
      @Override public Job create(String tag) {
        switch (tag) {
          case "sync_job_new":
            return new LegacySyncJob();
          case "sync_job_immediate":
            return new SyncJob();
          default:
            // Returning null for an unknown tag tells the job library that this creator cannot
            // build that job.
            return null;
        }
      }
    });
    // Removes pending requests under the bare "sync_job" tag, which the creator above does not map
    // to any job.
    JobManager.instance().cancelAllForTag("sync_job");
    // Schedules only when no "sync_job_new" request exists, so each app start does not add another
    // daily request.
    if (JobManager.instance().getAllJobRequestsForTag("sync_job_new").isEmpty()) {
      JobRequest.Builder builder = new JobRequest.Builder("sync_job_new").setUpdateCurrent(true);
      // DailyJob takes its window as milliseconds after midnight, so this runs once a day between
      // 01:00 and 06:00.
      DailyJob.schedule(builder, TimeUnit.HOURS.toMillis(1), TimeUnit.HOURS.toMillis(6));
    }
  }

  public static CynoroApplication from(Context context) {
    return (CynoroApplication) context.getApplicationContext();
  }

  public AppComponent getAppComponent() {
    if (appComponent == null) {
      appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }
    return appComponent;
  }
}
