package com.cynoro.cynoro2.settings;

import android.content.Context;
import android.text.TextUtils;

import com.b.a.a.c_2;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UserPreferences {
  private final c_2 prefs;
  private final Gson gson;
  private final Context context;

  public UserPreferences(c_2 prefs, Gson gson, Context context) {
    this.prefs = prefs;
    this.gson = gson;
    this.context = context;
  }

  public String getCardNumber() {
    return (String) prefs.a("card_number", (String) null).a();
  }

  public void setCardNumber(String cardNumber) {
    prefs.a("card_number", (String) null).a(cardNumber);
  }

  public String getSecurityNumber() {
    return (String) prefs.a( "security_number", (String) null).a();
  }

  public void setSecurityNumber(String securityNumber) {
    prefs.a("security_number", (String) null).a(securityNumber);
  }

  public Set<String> getTags() {
    String tagsAsCommaSeparatedString = (String) prefs.a("tags", (String) null).a();
    if (TextUtils.isEmpty(tagsAsCommaSeparatedString)) {
      return Collections.emptySet();
    }
    String[] tagsArray = tagsAsCommaSeparatedString.split(",");
    Set<String> tags = new HashSet<>();
    Collections.addAll(tags, tagsArray);
    return tags;
  }

  public void setTags(String commaSeparatedString) {
    prefs.a("tags", (String) null).a(commaSeparatedString);
  }
}
