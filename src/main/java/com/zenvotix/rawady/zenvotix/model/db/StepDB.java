/*
 * Room database for step records, reached through one lazily built instance named "step_db" on the
 * application context; getStepDao gives access to the step data.
 */
package com.zenvotix.rawady.zenvotix.model.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.dao.StepDao;

public abstract class StepDB extends RoomDatabase {

    private static StepDB instance;

    public static StepDB getInstance(final Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), StepDB.class, "step_db")
                    .build();
        }
        return instance;
    }

    public abstract StepDao getStepDao();

}
