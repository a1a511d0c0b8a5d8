/*
 * Opens connections with URL.openConnection and converts them with
 * ConnectionUtils.toHttpConnection. An IOException is rethrown unchecked, so open declares no
 * checked exception.
 */
package co.ab180.airbridge.internal.network;

import co.ab180.airbridge.internal.util.ConnectionUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultConnectionFactory implements ConnectionFactory {
    @Override
    public HttpURLConnection open(URL url) {
        try {
            // openConnection only creates the connection object; no traffic is sent until it is
            // used.
            return ConnectionUtils.toHttpConnection(url.openConnection());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions such as IOException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
