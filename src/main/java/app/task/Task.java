/*
 * Declares operations to read text, add listeners, send messages and get items.
 */
package app.task;

import app.async.Callback;

public interface Task {
    public interface Listener { }
    String getText();
    void addListener(Task.Listener listener);
    void send(String recipient, String message);
    Callback<String> getItems();
}
