// Stand-in for React Native's ReactActivityDelegate (React Native cannot load on the JVM): starts
// the application's React host and the main component in it.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mMainComponentName;
  }

  /**
   * Shows nothing, whereas React Native's delegate sets the component's root view as the content.
   */
  public void onCreate(Bundle savedInstanceState) {
    ReactHost host = ((ReactApplication) mActivity.getApplication()).getReactHost();
    host.start();
    host.startSurface(mMainComponentName);
  }
}
