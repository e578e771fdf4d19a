/*
 * Dagger members injector that fills LoginActivity's presenter and fieldValidator fields from two
 * providers. create() is the factory that wiring code uses to build it. The constructor's null
 * checks are assertions and run only when Java assertions are enabled.
 */
package com.cynoro.cynoro2.ui.login;

import com.cynoro.cynoro2.settings.FieldValidator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivityMembersInjector
    implements MembersInjector<LoginActivity> {
  private final Provider<LoginPresenter> presenterProvider;
  private final Provider<FieldValidator> validatorProvider;

  public LoginActivityMembersInjector(
      Provider<LoginPresenter> presenterProvider,
      Provider<FieldValidator> validatorProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert validatorProvider != null;
    this.validatorProvider = validatorProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<LoginPresenter> presenterProvider,
      Provider<FieldValidator> validatorProvider) {
    return new LoginActivityMembersInjector(presenterProvider, validatorProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // Fails fast with an explicit message instead of failing later on a field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers again, so whether instances are shared depends on how those
    // providers are scoped.
    instance.presenter = presenterProvider.get();
    instance.fieldValidator = validatorProvider.get();
  }
}
