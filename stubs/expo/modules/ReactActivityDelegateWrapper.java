// Stand-in for Expo's ReactActivityDelegateWrapper (Expo runs on React Native, which cannot load on
// the JVM): hands each call on to the delegate it wraps.
package expo.modules;

import android.os.Bundle;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
  private final ReactActivityDelegate mDelegate;

  public ReactActivityDelegateWrapper(
      ReactActivity activity, boolean isNewArchitectureEnabled, ReactActivityDelegate delegate) {
    super(activity, delegate.getMainComponentName());
    mDelegate = delegate;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Only forwards, whereas Expo's wrapper also tells its modules' activity listeners.
    mDelegate.onCreate(savedInstanceState);
  }
}
