/*
 * ContentLoadingProgressBar with only the constructor used for XML inflation, so it can sit in
 * layouts; it adds no behavior of its own.
 */
package com.cynoro.cynoro2.widget;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.AttributeSet;

public class ProgressIndicator extends ContentLoadingProgressBar {
  public ProgressIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
