/*
 * Gson fills the private field from the reply's JSON key "categories", such as "1,2"; nothing here
 * splits the string.
 */
package com.cynoro.cynoro2.data;

public class CategoriesResponseDto {
  private String categories;

  public String categories() {
    return categories;
  }
}
