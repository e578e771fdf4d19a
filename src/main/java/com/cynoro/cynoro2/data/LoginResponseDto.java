/*
 * Parsed login reply whose status Gson sets from the JSON "status" name, such as "ACTIVE". Each
 * Status constant carries the string resource id of its message.
 */
package com.cynoro.cynoro2.data;

import com.cynoro.cynoro2.R;

public class LoginResponseDto {
  public enum Status {
    ACTIVE(R.string.status_active),
    INACTIVE(R.string.status_inactive),
    NOT_FOUND(R.string.status_not_found);

    private final int resId;

    Status(int resId) {
      this.resId = resId;
    }

    public int resId() {
      return resId;
    }
  }

  /**
   * Stays null when the reply has no "status" key or names a value outside the enum, since Gson
   * maps unknown enum names to null.
   */
  private Status status;

  public Status status() {
    return status;
  }
}
