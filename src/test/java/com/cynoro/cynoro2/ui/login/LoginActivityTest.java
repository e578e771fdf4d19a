/*
 * Robolectric tests that drive LoginActivity end to end against a MockWebServer on port 8089. They
 * cover launch and injection, the phone-state permission, field validation, each login outcome,
 * the push-token POST, the join link and the web view. Replies arrive on network threads and post
 * back to the main thread. idle() therefore alternates sleeping with draining the main looper
 * until a condition holds or about 5 s pass.
 */
package com.cynoro.cynoro2.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cynoro.cynoro2.CynoroApplication;
import com.cynoro.cynoro2.R;
import com.android.volley.NetworkDispatcher;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.evernote.android.job.JobManager;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
  private final MockWebServer server = new MockWebServer();
  private Application app;

  @Before public void setUp() throws Exception {
    server.start(8089);
    app = RuntimeEnvironment.getApplication();
  }

  @After public void tearDown() throws Exception {
    server.shutdown();
  }

  @Test public void launcherOpensLoginThroughTheApplication() {
    // Starting from the launch intent checks that the manifest's launcher is LoginActivity and
    // that the app class is CynoroApplication.
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
    LoginActivity activity = controller.get();

    assertTrue(app instanceof CynoroApplication);
    // By the end of setup the presenter is attached to this activity.
    assertSame(activity, activity.presenter.getView());
    assertEquals(activity.getString(R.string.username_hint), activity.usernameWrapper.getHint());
    assertEquals(View.VISIBLE, activity.logo.getVisibility());
    // After destroy, the static applicationContext must no longer hold this activity.
    controller.destroy();
    assertNotSame(activity, LoginActivity.applicationContext);
  }

  @Test public void asksForPermissionsAndReadsTheDeviceIdOnceGranted() {
    // deviceId is static and outlives each test, so it is cleared first to keep another test's
    // value from passing the check.
    LoginActivity.deviceId = null;
    LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    // Setup alone requests READ_PHONE_STATE; without a grant, deviceId stays null.
    assertEquals(Manifest.permission.READ_PHONE_STATE,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    assertNull(LoginActivity.deviceId);

    // Grants the permission and sets the shadow TelephonyManager's id; delivering the result with
    // code 1001 makes the activity read "device-1".
    grantPhoneState("device-1");
    activity.onRequestPermissionsResult(1001, new String[] {Manifest.permission.READ_PHONE_STATE},
        new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals("device-1", LoginActivity.deviceId);
  }

  @Test public void emptyFieldsShowErrorsUntilTypedAndGoKeyLogsIn() throws Exception {
    LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    // With both fields empty, one click sets the same empty-field error on both wrappers.
    click(activity.findViewById(R.id.login));
    String error = activity.getString(R.string.error_empty_field);
    assertEquals(error, activity.usernameWrapper.getError());
    assertEquals(error, activity.securityWrapper.getError());

    // Typing into a field clears its wrapper's error.
    activity.username.setText("1001");
    activity.security.setText("1234");
    assertNull(activity.usernameWrapper.getError());
    assertNull(activity.securityWrapper.getError());
    // idle(() -> false) runs all 100 rounds, about 5 s, so any request the empty-field click sent
    // would have arrived before the count is checked.
    idle(() -> false);
    assertEquals(0, server.getRequestCount());

    // The GO action on the security field submits like the button, with the card as member_id and
    // the security code as member_sn.
    server.enqueue(new MockResponse().setBody("{\"status\":\"NOT_FOUND\"}"));
    activity.security.onEditorAction(EditorInfo.IME_ACTION_GO);
    assertEquals("/?app=app_club&member_id=1001&member_sn=1234",
        server.takeRequest(5, TimeUnit.SECONDS).getPath());
  }

  @Test public void activeLoginStoresCardSchedulesSyncAndOpensHomePage() throws Exception {
    // The field is cleared and no permission is granted, so the token POST must go out without a
    // device id.
    LoginActivity.deviceId = null;
    server.enqueue(new MockResponse().setBody("{\"status\":\"ACTIVE\"}"));
    LoginActivity activity = login("1001", "1234");
    // Waits until the activity finishes and both the login and the token requests have reached the
    // server, or until the time runs out.
    idle(() -> activity.isFinishing() && server.getRequestCount() == 2);

    assertTrue(activity.isFinishing());
    assertEquals("the token is posted without the phone permission too", 2, server.getRequestCount());
    // These keys are the ones SyncJobTest seeds, and "card_number" is what the sync jobs send.
    assertEquals("1001", PreferenceManager.getDefaultSharedPreferences(app).getString("card_number", null));
    assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(app).getString("security_number", null));
    // A successful login schedules exactly one immediate sync.
    assertEquals(1, JobManager.instance().getAllJobRequestsForTag("sync_job_immediate").size());
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
    // The home page URL carries both credentials as query values.
    assertEquals("http://localhost:8089/home.php?member_id=1001&member_sn=1234", next.getStringExtra("url"));
  }

  @Test public void activeLoginPostsThePushTokenAndStopsItsQueue() throws Exception {
    grantPhoneState("device-1");
    server.enqueue(new MockResponse().setBody("{\"status\":\"ACTIVE\"}"));
    // The second reply answers the token POST.
    server.enqueue(new MockResponse().setBody("ok"));
    // Counts live Volley dispatcher threads before login, so the test can check afterwards that
    // the login's queue was stopped.
    long dispatchers = volleyDispatchers();
    login("1002", "5678");
    // Done once both requests have arrived and no dispatchers beyond the starting count remain.
    idle(() -> server.getRequestCount() == 2 && volleyDispatchers() <= dispatchers);
    assertTrue(volleyDispatchers() <= dispatchers);

    // The first recorded request is the login and is discarded.
    server.takeRequest(1, TimeUnit.SECONDS);
    RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
    assertEquals("POST /_source/firebase/controller.php HTTP/1.1", request.getRequestLine());
    String body = request.getBody().readUtf8();
    // The body is form-encoded. Each expected name=value pair must appear, including the device id
    // granted above and the token from the Firebase instance id.
    for (String param : new String[] {"handler=post_set_token", "member_id=1002", "member_sn=5678",
        "device=device-1", "token=" + FirebaseInstanceId.getInstance().getToken()}) {
      assertTrue(body, body.contains(param));
    }
  }

  @Test public void joinOpensJoinPageAndKeepsLogin() {
    LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    // Join opens the web view on the join page without finishing the login screen.
    click(activity.findViewById(R.id.join));

    assertEquals("http://localhost:8089/join.php?company=club",
        shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    assertFalse(activity.isFinishing());
  }

  @Test public void webViewLoadsItsUrl() {
    String url = "http://localhost:8089/home.php?member_id=1001&member_sn=1234";
    // The extra that createIntent sets is what the activity loads.
    WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
        WebViewActivity.createIntent(app, url)).setup().get();
    View content = activity.findViewById(android.R.id.content);
    // The WebView is the content frame's only child, and its shadow records the last URL passed to
    // loadUrl.
    assertEquals(url, shadowOf((android.webkit.WebView) ((android.view.ViewGroup) content).getChildAt(0))
        .getLastLoadedUrl());
  }

  @Test public void failedLoginsShowTheirMessagesAndSendNoToken() throws Exception {
    // A failed login must not start a Volley queue for the token, so the dispatcher count must not
    // grow.
    long dispatchers = volleyDispatchers();
    server.enqueue(new MockResponse().setBody("{\"status\":\"NOT_FOUND\"}"));
    // NOT_FOUND shows that status's own string.
    assertEquals(app.getString(R.string.status_not_found), snackbarAfterLogin());
    assertTrue(volleyDispatchers() <= dispatchers);
    // An HTTP 500 shows the generic login error instead.
    server.enqueue(new MockResponse().setResponseCode(500));
    assertEquals(app.getString(R.string.error_login), snackbarAfterLogin());
    // With the server stopped the connection fails, which shows the network error text.
    server.shutdown();
    assertEquals(app.getString(R.string.network_error), snackbarAfterLogin());
  }

  /**
   * Logs in with a fresh activity and waits up to about 5 s for a Snackbar, found by the design
   * library's text id.
   */
  private String snackbarAfterLogin() throws InterruptedException {
    LoginActivity activity = login("1001", "1234");
    idle(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
    // If no Snackbar appeared in time, findViewById returns null and this line throws.
    return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
  }

  /**
   * Builds and fully sets up a new activity, fills both fields and clicks login; it does not wait
   * for the reply.
   */
  private LoginActivity login(String card, String security) {
    LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    activity.username.setText(card);
    activity.security.setText(security);
    click(activity.findViewById(R.id.login));
    return activity;
  }

  // ButterKnife takes one click until the main looper has run, as a device's does between taps
  private void click(View view) {
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Volley's dispatcher threads are NetworkDispatcher instances, so counting live threads of that
   * type shows whether a queue is running.
   */
  private long volleyDispatchers() {
    return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
  }

  /**
   * Grants the permission to the whole application and sets the id that the shadow
   * TelephonyManager reports.
   */
  private void grantPhoneState(String deviceId) {
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
  }

  /**
   * Polls at most 100 times with 50 ms sleeps, about 5 s, draining the main looper after each
   * sleep so posted callbacks run. On timeout it returns without failing and leaves the failure to
   * the caller's assertions.
   */
  private void idle(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
