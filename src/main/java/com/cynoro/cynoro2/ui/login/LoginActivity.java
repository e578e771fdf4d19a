/*
 * Login screen that reads the card number and security code, passes the work to LoginPresenter and
 * shows its results: field errors, progress, snackbars and web pages. On creation it also collects
 * the application context, the device ID and the FCM token in static fields, which LoginPresenter
 * reads directly when it sends the token. The camera and phone-state permission requests are
 * chained through onRequestPermissionsResult. The device ID is read only once phone-state
 * permission is granted.
 */
package com.cynoro.cynoro2.ui.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.di.component.ActivityInjector;
import com.cynoro.cynoro2.settings.FieldValidator;
import com.cynoro.cynoro2.ui.base.BaseActivity;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.cynoro.cynoro2.widget.ProgressIndicator;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import javax.inject.Inject;

public class LoginActivity extends BaseActivity implements LoginView {
  @BindView(R.id.usernameWrapper) TextInputLayout usernameWrapper;
  @BindView(R.id.username) EditText username;
  @BindView(R.id.login_progress) ProgressIndicator progressIndicator;
  @BindView(R.id.content) View content;
  @BindView(R.id.security) EditText security;
  @BindView(R.id.securityWrapper) TextInputLayout securityWrapper;
  @BindView(R.id.loginLogo) ImageView logo;
  @BindView(R.id.join) Button buttonjoin;
  @Inject FieldValidator fieldValidator;
  @Inject LoginPresenter presenter;

  /**
   * Static so that LoginPresenter can read them without a view reference. Each onCreate refreshes
   * them, deviceId stays null until phone-state permission is granted, and fcmToken stays empty
   * until a token is found.
   */
  static Context applicationContext;
  static String deviceId;
  static String fcmToken;

  public static Intent newIntent(Context context) {
    return new Intent(context, LoginActivity.class);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    applicationContext = getApplicationContext();
    // Enter or the keyboard's Go action in the security field submits like the login button, and
    // returning true marks the event as handled.
    security.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                (actionId == EditorInfo.IME_ACTION_GO)) {
          onClickLogin();
          return true;
        }
        return false;
      }
    });

    Drawable logoDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.login_logo, null);
    // getIntrinsicHeight returns -1 for a drawable with no fixed size, and in that case the logo
    // view is hidden instead of shown empty.
    if (logoDrawable.getIntrinsicHeight() > 0) {
      logo.setImageDrawable(logoDrawable);
    } else {
      logo.setVisibility(View.GONE);
    }
    // The presenter must be attached before any click, because login() and openJoinPage() call
    // getView() without a check.
    presenter.attach(this);

    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // Checked before the requests below, and the result decides whether deviceId is read now or
    // after the user answers.
    int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

    //Load FirebaseID automatically
    fcmToken = "";

      // Asynchronous, so the callback may run after onCreate returns. When it does, it replaces
      // any token set by the synchronous fallback below. Because it is registered with this
      // activity, the listener is removed when the activity stops.
      FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
          @Override
          public void onSuccess(InstanceIdResult instanceIdResult) {
            fcmToken = instanceIdResult.getToken();
            System.out.println(fcmToken);
          }
      });

    /*Restore Firebase token */
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    // Uses the cached token only when the async listener has not filled fcmToken yet, and getToken
    // can return null when no token exists.
    if(fcmToken.isEmpty() && refreshedToken!=null){
      fcmToken = refreshedToken;
    }
    if(ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
      // Request code 1002 sends the user's answer to the camera case in
      // onRequestPermissionsResult.
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1002);
    }
    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
      // Code 1001 sends the answer to the phone-state case, where deviceId is read if permission
      // is granted.
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
    } else {
      deviceId = tm.getDeviceId();
    }

    // The join button text is replaced only when the company resource is exactly "center".
    if (getResources().getString(R.string.company).equals("center")) {
      buttonjoin.setText(getResources().getText(R.string.join_text));
    }
    try {
      // getIdentifier returns 0 when the app defines no such color, so the text color changes only
      // when that resource exists.
      int joinTextLoginColor = getResources().getIdentifier("joinTextLoginPage", "color", getPackageName());
      if (joinTextLoginColor != 0)
        buttonjoin.setTextColor(getResources().getColor(R.color.joinTextLoginPage));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Handles both requests made in onCreate, and a denial or empty result leaves deviceId as it
   * was. Code 1001 reads the device ID once phone state is granted. Code 1002, after a camera
   * grant, reads the ID if phone state is already allowed and otherwise asks for it again with
   * 1001.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

    switch (requestCode) {
        //PHONE_STATE permission requester
        case 1001:
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // getDeviceId needs this permission, so the method returns without reading the ID
                // if the check fails.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                deviceId = tm.getDeviceId();
            }
            break;
            //CAMERA permission requester
        case 1002:
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Code 1001 is reused so that the phone-state case above handles this answer
                    // too.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
                    return;
                }
                deviceId = tm.getDeviceId();
            }
            break;
    }
  }

  @Override protected void onDestroy() {
    // Detaching lets the presenter unsubscribe from a running login, so its callbacks no longer
    // reach this destroyed activity.
    presenter.detach();
    super.onDestroy();
  }

  @OnTextChanged(R.id.username) void onUsernameTextChanged() {
    // Clears the empty-field error as soon as the user edits the field again.
    usernameWrapper.setError(null);
  }

  @OnTextChanged(R.id.security) void onSecurityTextChanged() {
    securityWrapper.setError(null);
  }

  @Override protected void inject(ActivityInjector activityInjector) {
    activityInjector.inject(this);
  }

  @OnClick(R.id.login) void onClickLogin() {
    fieldValidator.validate(security);
    // The presenter runs its own empty checks on the trimmed text and sets the field errors
    // itself.
    presenter.login();
  }
  @OnClick(R.id.join) void onClickJoin() {
    presenter.openJoinPage();
  }

  @Override public String getSecurityCode() {
    // Trimming means whitespace-only input counts as empty in the presenter's check.
    return security.getText().toString().trim();
  }

  @Override public String getUsername() {
    return username.getText().toString().trim();
  }

  @Override public void showSecurityError() {
    securityWrapper.setError(getString(R.string.error_empty_field));
  }

  @Override public void showUsernameError() {
    usernameWrapper.setError(getString(R.string.error_empty_field));
  }

  /**
   * Login passes finish=true so that Back does not return to this screen, while the join page
   * passes false.
   */
  @Override public void openUrl(String url, boolean finish) {
    startActivity(WebViewActivity.createIntent(this, url));
    if (finish) {
      finish();
    }
  }

  @Override public void showProgress(boolean visibility) {
    if (visibility) {
      progressIndicator.show();
    } else {
      progressIndicator.hide();
    }
  }

  @Override public void showSnackbar(int resId) {
    Snackbar.make(content, resId, Snackbar.LENGTH_SHORT).show();
  }
}
