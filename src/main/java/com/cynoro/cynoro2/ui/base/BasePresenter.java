/*
 * Holds at most one view between attach and detach. getView returns null when nothing is attached,
 * so callers check isViewAttached first.
 */
package com.cynoro.cynoro2.ui.base;

public abstract class BasePresenter<V extends BaseView> {
  private V view;

  public void attach(V view) {
    this.view = view;
  }

  public void detach() {
    view = null;
  }

  public V getView() {
    return view;
  }

  public boolean isViewAttached() {
    return view != null;
  }
}
