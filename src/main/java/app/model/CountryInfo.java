package app.model;

/**
 * A supported country's international prefix and its phone number lengths.
 */
public class CountryInfo {
    public String prefix;
    public int minLength;
    public int maxLength;

    public void set(String prefix, int min, int max) {
        this.prefix = prefix;
        this.minLength = min;
        this.maxLength = max;
    }
}
