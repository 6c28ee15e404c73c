// Stand-in for firebase-appcheck-playintegrity's factory, which no registry here serves: only the
// member this app calls. It makes no provider; Play Integrity is a Google Play service.
package com.google.firebase.appcheck.playintegrity;

/**
 * Implements no AppCheckProviderFactory, unlike the library class.
 */
public class PlayIntegrityAppCheckProviderFactory {
    private static final PlayIntegrityAppCheckProviderFactory INSTANCE =
            new PlayIntegrityAppCheckProviderFactory();

    public static PlayIntegrityAppCheckProviderFactory getInstance() {
        return INSTANCE;
    }
}
