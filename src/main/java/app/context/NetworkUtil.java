package app.context;

/**
 * The context a Dispatcher works in.
 */
public class NetworkUtil {
}
