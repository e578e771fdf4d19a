/*
 * Builds the server URLs the app calls or opens, each starting from the domain string resource.
 * The card and home page URLs fill format-string resources with the domain plus the card and
 * security numbers that UserPreferences holds. They therefore reflect whatever the last successful
 * login saved, while the join URL uses the company resource instead.
 */
package com.cynoro.cynoro2.settings;

import android.app.Application;
import android.content.Context;

import com.cynoro.cynoro2.R;

import javax.inject.Inject;

public class UrlBuilder {
  private final Context context;
  private final UserPreferences userPreferences;

  @Inject UrlBuilder(Application context, UserPreferences userPreferences) {
    this.context = context;
    this.userPreferences = userPreferences;
  }

  public String getAppUrl() {
    return getDomain() + "?app=app_club";
  }

  public String getCategoriesUrl() {
    return getDomain() + "/_source/_bin/json_usegments.php?k=API_KEY_PLACEHOLDER";
  }

  public String getTokenUrl() {
    return getDomain() + "/_source/firebase/controller.php";
  }

  public String getCardUrl() {
    // The placeholders are filled in order: domain, card number, security number. Both numbers are
    // null until a login has stored them.
    return context.getString(R.string.card_url_pattern, getDomain(), getCardNumber(), getSecurityNumber());
  }

  public String getJoinUrl() {
    return context.getString(R.string.join_url_pattern, getDomain(), getCompany());
  }

  public String getHomePageUrl() {
    // This URL is read right after LoginPresenter saves the credentials, so it already carries the
    // new numbers.
    return context.getString(R.string.home_page_url_pattern, getDomain(), getCardNumber(), getSecurityNumber());
  }

  private String getDomain() {
    return context.getString(R.string.domain);
  }

  public String getCompany() {
    return context.getString(R.string.company);
  }

  private String getCardNumber() {
    return userPreferences.getCardNumber();
  }

  private String getSecurityNumber() {
    return userPreferences.getSecurityNumber();
  }
}
