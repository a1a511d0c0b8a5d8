/*
 * Lets the network code open HTTP connections through a replaceable factory.
 */
package co.ab180.airbridge.internal.network;

import java.net.HttpURLConnection;
import java.net.URL;

public interface ConnectionFactory {
    HttpURLConnection open(URL url);
}
