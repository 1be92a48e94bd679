// Stand-in for React Native's ReactActivity: React Native needs Android native libraries and a
// JavaScript engine that the JVM cannot load. It creates the delegate that starts the host and
// hands back presses to invokeDefaultOnBackPressed.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
  /** The name of the JavaScript component this activity shows. */
  protected String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The delegate is made on each create and not kept, while React Native's ReactActivity makes
    // its delegate once, in its constructor.
    createReactActivityDelegate().onCreate(savedInstanceState);
  }

  /** No JavaScript handles back here, so every press takes the default path. */
  @Override
  public void onBackPressed() {
    invokeDefaultOnBackPressed();
  }

  /** The platform's back behaviour. */
  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }
}
