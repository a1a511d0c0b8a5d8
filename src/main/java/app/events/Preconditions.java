/*
 * Throws NullPointerException for a null reference and otherwise returns it unchanged, so the
 * check can be used inline.
 */
package app.events;

final class Preconditions {
    private Preconditions() {
    }

    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
