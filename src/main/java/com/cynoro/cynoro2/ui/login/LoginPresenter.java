/*
 * Drives the login screen: it checks the input, calls the login endpoint through RxJava and, for
 * an active account, saves the credentials, queues an immediate category sync and opens the home
 * page. Once the login stream completes for an active account, it posts the credentials, device ID
 * and FCM token to the token endpoint with Volley. The device ID, token and application context
 * come from LoginActivity's static fields. A view must be attached before login() or
 * openJoinPage() runs, because both call getView() without a check.
 */
package com.cynoro.cynoro2.ui.login;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cynoro.MyFirebaseMessagingService;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.data.LoginResponseDto;
import com.cynoro.cynoro2.settings.RxUtils;
import com.cynoro.cynoro2.settings.UrlBuilder;
import com.cynoro.cynoro2.settings.UserPreferences;
import com.cynoro.cynoro2.sync.CategoriesService;
import com.cynoro.cynoro2.sync.SyncJob;
import com.cynoro.cynoro2.ui.base.BasePresenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class LoginPresenter extends BasePresenter<LoginView> {
  private final CategoriesService loginService;
  private final UserPreferences userPreferences;
  private final UrlBuilder urlBuilder;

  /**
   * Holds the running login call so that detach can unsubscribe it, and each login call overwrites
   * it.
   */
  private Subscription subscription;

  @Inject LoginPresenter(CategoriesService loginService, UserPreferences userPreferences,
      UrlBuilder urlBuilder) {
    this.loginService = loginService;
    this.userPreferences = userPreferences;
    this.urlBuilder = urlBuilder;
  }

  void login() {
    String username = getView().getUsername();
    String password = getView().getSecurityCode();
    // Both fields are checked before the method stops, so both errors can show at once.
    boolean valid = true;
    if (TextUtils.isEmpty(username)) {
      getView().showUsernameError();
      valid = false;
    }
    if (TextUtils.isEmpty(password)) {
      getView().showSecurityError();
      valid = false;
    }

    if (valid) {
      getView().showProgress(true);
      String url = urlBuilder.getAppUrl();
      // The request runs on the IO scheduler and the callbacks run on the main thread, where they
      // can touch the view.
      subscription = loginService.login(url, username, password)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<LoginResponseDto>() {
            // Set only by onNext for an ACTIVE status, so onCompleted sends the token only after a
            // successful login.
            private boolean active;

            @Override public void onCompleted() {
              if (!active) {
                return;
              }
              String memberId = username;
              String memberSn = password;
              String deviceId = LoginActivity.deviceId;
              //Take updated token to send server or local saved.
              String currentToken = LoginActivity.fcmToken.equals("") ? MyFirebaseMessagingService.token : LoginActivity.fcmToken;
              sendToken(memberId, memberSn, deviceId, currentToken);
            }

            @Override public void onError(Throwable e) {
              Timber.e(e, "Error getting login response");
              if (isViewAttached()) {
                getView().showProgress(false);
                int messageResid =
                    e instanceof IOException ? R.string.network_error : R.string.error_login;
                getView().showSnackbar(messageResid);
              }
            }

            @Override public void onNext(LoginResponseDto loginResponseDto) {
              LoginResponseDto.Status status = loginResponseDto.status();
              // Saving and scheduling happen before the isViewAttached check, so they still run if
              // the screen has gone away.
              if (status == LoginResponseDto.Status.ACTIVE) {
                active = true;
                userPreferences.setCardNumber(username);
                userPreferences.setSecurityNumber(password);
                // The card number is saved first because SyncJob reads it from preferences and
                // skips the sync when it is empty.
                SyncJob.scheduleImmediate();
              }
              if (isViewAttached()) {
                getView().showProgress(false);
                if (status == LoginResponseDto.Status.ACTIVE) {
                  getView().openUrl(urlBuilder.getHomePageUrl(), true);
                } else {
                  // Each non-active status supplies its own message resource through resId().
                  getView().showSnackbar(status.resId());
                }
              }
            }
          });
    }
  }

  @Override public void detach() {
    // Unsubscribing stops the pending callbacks from calling into a view that is about to detach.
    RxUtils.unsubscribe(subscription);
    super.detach();
  }

  void openJoinPage() {
    getView().openUrl(urlBuilder.getJoinUrl(), false);
  }
  /**
   * Builds a new request queue on each call and stops it after the first response or error, so
   * each queue carries a single POST.
   */
  void sendToken(final String member_id, final String member_sn, final String device, String token) {
    RequestQueue queue = Volley.newRequestQueue(LoginActivity.applicationContext);
    String url = urlBuilder.getTokenUrl();

    StringRequest postRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>()
            {
              @Override
              public void onResponse(String response) {
                // response
                Log.d("Response", response);
                queue.stop();
              }
            },
            new Response.ErrorListener()
            {
              @Override
              public void onErrorResponse(VolleyError error) {
                // error
                Log.d("Error.Response", error.toString());
                queue.stop();
              }
            }
    ) {
      // Volley sends these values form-encoded as the POST body, and a null device is sent as an
      // empty string.
      @Override
      protected Map<String, String> getParams() {
        Map<String, String>  params = new HashMap<String, String>();
        params.put("handler", "post_set_token");
        params.put("member_id", member_id);
        params.put("member_sn", member_sn);
        params.put("device", device == null ? "" : device);
        params.put("token", token);

        return params;
      }
    };
    queue.add(postRequest);
  }
}
