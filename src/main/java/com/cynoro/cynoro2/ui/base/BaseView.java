/*
 * Marker interface that bounds BasePresenter's view type; it declares no methods.
 */
package com.cynoro.cynoro2.ui.base;

public interface BaseView {
}
