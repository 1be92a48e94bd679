// Stand-in for the PackageList that React Native's build generates from the app's JavaScript
// dependencies. Those are not known here, so it lists no package.
package com.facebook.react;

import android.app.Application;
import java.util.ArrayList;

public class PackageList {
  public PackageList(Application application) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
