package app.model;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One row of TB_STEPS: the steps counted in one hour, keyed by time (yyyyMMddHH).
 */
@Entity(tableName = "TB_STEPS", indices = {@Index(value = {"time"}, unique = true)})
public class StepRecord {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public long time;
    public int steps;

    public StepRecord(int id, long time, int steps) {
        this.id = id;
        this.time = time;
        this.steps = steps;
    }

    public long getTime() {
        return time;
    }

    public int getSteps() {
        return steps;
    }
}
