// Stand-in for Firebase App Check (firebase-appcheck), which no registry here serves: only the
// members this app calls. It issues no tokens; it keeps the provider factory installed on the
// App Check of each FirebaseApp.
package com.google.firebase.appcheck;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAppCheck {
    private static final Map<String, FirebaseAppCheck> INSTANCES = new HashMap<>();

    private PlayIntegrityAppCheckProviderFactory factory;

    /**
     * The App Check of the default FirebaseApp; throws IllegalStateException, as
     * FirebaseApp.getInstance() does, when Firebase was not initialized.
     */
    public static synchronized FirebaseAppCheck getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        FirebaseAppCheck appCheck = INSTANCES.get(app.getName());
        if (appCheck == null) {
            appCheck = new FirebaseAppCheck();
            INSTANCES.put(app.getName(), appCheck);
        }
        return appCheck;
    }

    /**
     * Accepts only the Play Integrity factory and just stores it, whereas the library's method
     * takes any AppCheckProviderFactory.
     */
    public void installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory factory) {
        this.factory = factory;
    }

    public PlayIntegrityAppCheckProviderFactory getInstalledAppCheckProviderFactory() {
        return factory;
    }
}
