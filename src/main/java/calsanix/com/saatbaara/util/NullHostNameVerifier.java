/*
 * Delegates hostname checks to the platform default verifier, logging each host it approves and
 * returning that verifier's answer unchanged.
 */
package calsanix.com.saatbaara.util;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NullHostNameVerifier implements HostnameVerifier {

    /**
     * Read once when the class loads, so a default verifier set later is not used here.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        boolean verified = PLATFORM_VERIFIER.verify(hostname, session);
        if (verified) {
            Log.i("RestUtilImpl", "Approving certificate for " + hostname);
        }
        return verified;
    }
}
