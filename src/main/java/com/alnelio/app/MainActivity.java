package com.alnelio.app;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.zoontek.rnbootsplash.RNBootSplash;

public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the boot splash is set up before the activity itself is
        // created.
        RNBootSplash.init(R.drawable.bootsplash, this);
        // Passing null instead of savedInstanceState keeps any saved state from being restored, so
        // the activity always starts fresh after the process is recreated.
        super.onCreate(null);
        init();
        try {
            // Hide non-system overlay windows above this activity
            getWindow().setHideOverlayWindows(true);
        } catch (java.lang.NoSuchMethodError e) {
            // Not available on older Android versions
        }
    }

    private void init() {
        FirebaseApp.initializeApp(this);
        FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
        firebaseAppCheck.installAppCheckProviderFactory(
                PlayIntegrityAppCheckProviderFactory.getInstance()
        );
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is
     * used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "AlneLio";
    }
}
