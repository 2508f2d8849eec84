// Stand-in for Firebase Performance, which no registry here serves: it measures nothing
// and hands back the connection it was given.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
