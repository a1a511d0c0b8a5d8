/*
 * Enumerates five message levels, each pairing an integer code with a bracketed label string that
 * getLabel returns.
 */
package app.storage;

public enum MessageType {
    V(0, "[\ud83d\udcac]"),
    D(1, "[\u2139\ufe0f]"),
    I(2, "[\ud83d\udd2c]"),
    W(3, "[\u26a0\ufe0f]"),
    E(4, "[\u203c\ufe0f]");
    
    private final int code;
    private final String label;

    private MessageType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }
}
