// Stand-in for Google Fit: FitnessOptions and its Builder. Each entry is a data type name with its
// access, 0 = read, 1 = write; addDataType(type) asks for reading.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FitnessOptions {

    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final Set<String> scopes;

    FitnessOptions(Set<String> scopes) {
        this.scopes = Collections.unmodifiableSet(scopes);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<String> getScopes() {
        return scopes;
    }

    /**
     * Access is kept here as a plain "name#access" string, while the public FitnessOptions turns
     * data types into OAuth scopes.
     */
    public static String scope(DataType type, int access) {
        return type.getName() + "#" + access;
    }

    public static class Builder {

        private final Set<String> scopes = new LinkedHashSet<>();

        public Builder addDataType(DataType type) {
            return addDataType(type, ACCESS_READ);
        }

        public Builder addDataType(DataType type, int access) {
            scopes.add(scope(type, access));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(new LinkedHashSet<>(scopes));
        }
    }
}
