/*
 * Keeps the logged-in card number, security number and category tags in shared preferences through
 * RxSharedPreferences. Every preference is read with a null default, so a value stays null until
 * its setter has run. Tags are stored as the raw comma-separated string from the server and are
 * split into a set only when read.
 */
package com.cynoro.cynoro2.settings;

import android.content.Context;
import android.text.TextUtils;

import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UserPreferences {
  private final RxSharedPreferences prefs;
  private final Gson gson;
  private final Context context;

  public UserPreferences(RxSharedPreferences prefs, Gson gson, Context context) {
    this.prefs = prefs;
    this.gson = gson;
    this.context = context;
  }

  public String getCardNumber() {
    return prefs.getString("card_number", null).get();
  }

  public void setCardNumber(String cardNumber) {
    prefs.getString("card_number", null).set(cardNumber);
  }

  public String getSecurityNumber() {
    return prefs.getString("security_number", null).get();
  }

  public void setSecurityNumber(String securityNumber) {
    prefs.getString("security_number", null).set(securityNumber);
  }

  public Set<String> getTags() {
    String tagsAsCommaSeparatedString = prefs.getString("tags", null).get();
    // Null or empty text, as before the first sync, yields an empty immutable set.
    if (TextUtils.isEmpty(tagsAsCommaSeparatedString)) {
      return Collections.emptySet();
    }
    // Duplicates collapse and nothing is trimmed, so "3,7,3" gives {"3","7"} and " 7" would stay
    // distinct from "7".
    String[] tagsArray = tagsAsCommaSeparatedString.split(",");
    Set<String> tags = new HashSet<>();
    Collections.addAll(tags, tagsArray);
    return tags;
  }

  public void setTags(String commaSeparatedString) {
    prefs.getString("tags", null).set(commaSeparatedString);
  }
}
