/*
 * A field passes only if its text holds something besides leading and trailing whitespace: "  "
 * fails and " a " passes.
 */
package com.cynoro.cynoro2.settings;

import android.text.TextUtils;
import android.widget.EditText;

import javax.inject.Inject;

public class FieldValidator {
  @Inject FieldValidator() {
  }

  public boolean validate(EditText field) {
    return !TextUtils.isEmpty(field.getText().toString().trim());
  }
}
