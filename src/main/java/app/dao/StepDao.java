package app.dao;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

import app.model.StepRecord;

/**
 * The hourly step table TB_STEPS. A second save for the same hour replaces the first.
 */
@Dao
public interface StepDao {
    @Query("DELETE FROM TB_STEPS")
    void deleteAll();

    @Query("SELECT IFNULL(SUM(steps), 0) FROM TB_STEPS")
    int getTotalSteps();

    @Query("INSERT OR REPLACE INTO TB_STEPS (time, steps) VALUES (:time, :steps)")
    void saveSteps(long time, int steps);

    @Query("SELECT * FROM TB_STEPS ORDER BY time")
    List<StepRecord> getAll();
}
