/*
 * Lets activities ask the Dagger component to fill their @Inject fields; LoginActivity is the only
 * target declared.
 */
package com.cynoro.cynoro2.di.component;

import com.cynoro.cynoro2.ui.login.LoginActivity;

public interface ActivityInjector {
  void inject(LoginActivity activity);
}
