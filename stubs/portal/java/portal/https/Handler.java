/*
 * A test-side stand-in for the device's https, loaded through java.protocol.handler.pkgs=portal (surefire's
 * argLine): an https URL that the app opens itself (downloads, the profile image, uploads) goes to the server
 * that the system property portal.server names, with its path and query.
 */
package portal.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // The URL's own host, port and fragment are dropped, unlike the JDK https handler.
        return new URL(System.getProperty("portal.server") + url.getFile()).openConnection();
    }
}
