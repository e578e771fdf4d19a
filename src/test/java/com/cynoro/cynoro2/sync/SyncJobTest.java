/*
 * Robolectric tests of the category sync jobs against a MockWebServer. Each test starts with card
 * "1001" and tags "2,3" in the default preferences, makes sure a request exists under a job tag,
 * and runs that request through run(). The checks then cover the stored tags, the request path,
 * the job's result and its log lines.
 */
package com.cynoro.cynoro2.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {
  private final MockWebServer server = new MockWebServer();
  private SharedPreferences prefs;

  @Before public void setUp() throws Exception {
    // Fixed port 8089: the app's requests go to localhost:8089, as the URLs asserted in
    // LoginActivityTest show, so a random port would not be reached.
    server.start(8089);
    prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    // "2,3" are the previously stored categories that the sync compares the reply against;
    // commit() writes before the test continues.
    prefs.edit().putString("card_number", "1001").putString("tags", "2,3").commit();
  }

  @After public void tearDown() throws Exception {
    server.shutdown();
  }

  @Test public void immediateSyncStoresCategoriesAndWorksOutAddedAndRemoved() throws Exception {
    server.enqueue(new MockResponse().setBody("[{\"categories\":\"1,2\"}]"));
    SyncJob.scheduleImmediate();

    // Against the stored "2,3", the reply "1,2" adds 1 and removes 3 while 2 stays, as the two log
    // checks below confirm; the reply then replaces the stored value.
    assertEquals(Job.Result.SUCCESS, run("sync_job_immediate"));
    // The card number goes out as member_id, after the query already in the job's URL.
    assertEquals("/_source/_bin/json_usegments.php?k=API_KEY_PLACEHOLDER&member_id=1001",
        server.takeRequest().getPath());
    assertEquals("1,2", prefs.getString("tags", null));
    assertTrue(logged("categoriesToAdd: [1]"));
    assertTrue(logged("categoriesToDelete: [3]"));
  }

  @Test public void immediateSyncFailsOnServerErrorAndSkipsWithoutCard() {
    // A 500 makes the immediate job return FAILURE and leaves the stored tags unchanged.
    server.enqueue(new MockResponse().setResponseCode(500));
    SyncJob.scheduleImmediate();
    assertEquals(Job.Result.FAILURE, run("sync_job_immediate"));
    assertEquals("2,3", prefs.getString("tags", null));

    // Without a card number the job returns SUCCESS without calling the server, so the count stays
    // at 1, the request answered with 500.
    prefs.edit().remove("card_number").commit();
    SyncJob.scheduleImmediate();
    assertEquals(Job.Result.SUCCESS, run("sync_job_immediate"));
    assertEquals(1, server.getRequestCount());
  }

  @Test public void dailySyncStoresCategoriesAndStaysScheduledOnServerError() {
    server.enqueue(new MockResponse().setBody("[{\"categories\":\"4\"}]"));
    // No schedule call is needed here: the application created the daily request at start.
    run("sync_job_new");
    assertEquals("4", prefs.getString("tags", null));
    // After a successful run the daily request is still the only one under its tag.
    assertEquals(1, JobManager.instance().getAllJobRequestsForTag("sync_job_new").size());

    server.enqueue(new MockResponse().setResponseCode(500));
    // A server error keeps "4" and still leaves one daily request, so a failed run does not drop
    // the schedule.
    run("sync_job_new");
    assertEquals("4", prefs.getString("tags", null));
    assertEquals(1, JobManager.instance().getAllJobRequestsForTag("sync_job_new").size());
  }

  // runs the scheduled request as android-job's PlatformJobService does
  private Job.Result run(String tag) {
    // Takes any one request under the tag and throws NoSuchElementException if none is scheduled.
    JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
    JobProxy.Common common = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class),
        new JobCat(tag), request.getJobId());
    // executeJobRequest waits for the job's result, so the assertions after each run see its
    // effects.
    return common.executeJobRequest(common.getPendingRequest(true, true), null);
  }

  private boolean logged(String message) {
    // Compares whole messages exactly, so "categoriesToAdd: [1]" fails if more categories were
    // added.
    return ShadowLog.getLogs().stream().anyMatch(item -> message.equals(item.msg));
  }
}
