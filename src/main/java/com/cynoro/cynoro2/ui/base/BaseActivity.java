/*
 * Base for injected activities: onCreate hands the application's component to the subclass's
 * inject right after super.onCreate, and every setContentView(int) binds ButterKnife views once
 * the layout is inflated.
 */
package com.cynoro.cynoro2.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.cynoro.cynoro2.CynoroApplication;
import com.cynoro.cynoro2.di.component.ActivityInjector;

public abstract class BaseActivity extends AppCompatActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    inject(CynoroApplication.from(this).getAppComponent());
  }

  @Override public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Binding needs the inflated views, so it must follow super.setContentView; the
    // setContentView(View) overloads do not bind.
    ButterKnife.bind(this);
  }

  protected abstract void inject(ActivityInjector activityInjector);
}
