package app.ads;

import java.util.Date;

/**
 * An intro ad of the ad list: the days it runs, its country and its image file.
 */
public class AdEntry {
    private final Date startDate;
    private final Date endDate;
    private final String country;
    private final String fileName;

    public AdEntry(Date startDate, Date endDate, String country, String fileName) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.country = country;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
