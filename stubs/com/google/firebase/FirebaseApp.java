// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common), whose initialisation has Firebase
// Messaging fetch a registration token. There is no push server here: no token is fetched, and the test host hands
// tokens to the messaging service's onNewToken as Firebase Messaging would.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return instance;
    }
}
