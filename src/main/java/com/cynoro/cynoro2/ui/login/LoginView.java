/*
 * Contract between LoginPresenter and the login screen. The presenter reads trimmed input through
 * it and pushes back field errors, progress, messages and page navigation.
 */
package com.cynoro.cynoro2.ui.login;

import com.cynoro.cynoro2.ui.base.BaseView;

interface LoginView extends BaseView {
  String getSecurityCode();

  String getUsername();

  void showSecurityError();

  void showUsernameError();

  void openUrl(String url, boolean finish);

  void showProgress(boolean visibility);

  void showSnackbar(int resId);
}
