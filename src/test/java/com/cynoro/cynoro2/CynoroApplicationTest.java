/*
 * Robolectric checks on start-up, logging and push handling. Creating the app must leave exactly
 * one daily sync request and drop requests under the old tag. Timber warnings and errors must
 * reach the "Crashlytics" log tag as exceptions named "tag: message". The push service must keep a
 * new token and vibrate when a message arrives.
 */
package com.cynoro.cynoro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;
import android.util.Log;

import com.cynoro.MyFirebaseMessagingService;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class CynoroApplicationTest {
  @Test public void startSchedulesTheDailySyncOnceAndCancelsOldJobs() {
    CynoroApplication app = (CynoroApplication) RuntimeEnvironment.getApplication();
    // Robolectric has already run the application's onCreate before the test body, so one
    // "sync_job_new" request exists from the start.
    assertEquals(1, JobManager.instance().getAllJobRequestsForTag("sync_job_new").size());

    // Schedules a request under the old "sync_job" tag with a 60 to 120 s window. The second
    // onCreate must cancel it and must not add a second daily request.
    new JobRequest.Builder("sync_job").setExecutionWindow(60_000, 120_000).build().schedule();
    app.onCreate();
    assertEquals(1, JobManager.instance().getAllJobRequestsForTag("sync_job_new").size());
    assertTrue(JobManager.instance().getAllJobRequestsForTag("sync_job").isEmpty());
  }

  @Test public void warningsAndErrorsReachCrashlyticsAsExceptionsOtherLevelsAsLines() {
    Throwable cause = new IllegalStateException("cause");
    // A Timber tag applies only to the next log call, so each line sets it again.
    Timber.tag("Login").e(cause, "failed");
    Timber.tag("Login").w("slow");
    Timber.tag("Login").i("hello");

    // Both matches read the "Crashlytics" log tag. The error's exception must start with "Login:
    // failed" and keep its cause, while the warning's exception is exactly "Login: slow" with no
    // cause.
    assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(item ->
        item.throwable.getMessage().startsWith("Login: failed") && item.throwable.getCause() == cause));
    assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(item ->
        item.throwable.getMessage().equals("Login: slow") && item.throwable.getCause() == null));
    // Info lines stay ordinary log lines under their own tag instead of becoming exceptions.
    assertTrue(ShadowLog.getLogsForTag("Login").stream().anyMatch(item ->
        item.type == Log.INFO && item.msg.equals("hello")));
  }

  @Test public void pushServiceKeepsNewTokenAndVibratesOnMessage() {
    MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    service.onNewToken("new-token");
    // The token is read back from a static field of the service.
    assertEquals("new-token", MyFirebaseMessagingService.token);

    service.onMessageReceived(new RemoteMessage("club"));
    // Robolectric's Vibrator shadow records the last vibration length, which must be 500 ms.
    assertEquals(500, shadowOf(service.getSystemService(Vibrator.class)).getMilliseconds());
  }
}
