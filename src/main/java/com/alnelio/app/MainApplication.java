/*
 * Supplies the React Native host that MainActivity's React root runs on. Developer support follows
 * the debug build flag, and the package list adds the core React package, the boot splash and the
 * location tracking module.
 */
package com.alnelio.app;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.lannebex.LocationTrackingPackage;
import com.zoontek.rnbootsplash.RNBootSplashPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Tests find LocationTrackingPackage here by type with single(), so it must stay
            // listed exactly once.
            return Arrays.asList(
                    new MainReactPackage(),
                    new RNBootSplashPackage(),
                    new LocationTrackingPackage()
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
