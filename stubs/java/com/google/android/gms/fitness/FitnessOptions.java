// Google Fit, written for this app: only the members the app calls. Fit's service behind the clients is FitStore.
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The Fit scopes an account must hold: a read or write scope for the activity or body category of each data type. */
public final class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final List<Scope> scopes;

    private FitnessOptions(List<Scope> scopes) {
        this.scopes = scopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return GoogleSignInOptionsExtension.FITNESS;
    }

    @Override
    public Bundle toBundle() {
        return new Bundle();
    }

    @Override
    public List<Scope> getImpliedScopes() {
        return scopes;
    }

    /** The scope that reads or writes the data type. */
    static String scope(DataType dataType, int access) {
        String name = dataType.getName();
        String category = name.contains("heart_rate") || name.contains("weight") ? "body" : "activity";
        return "https://www.googleapis.com/auth/fitness." + category + (access == ACCESS_WRITE ? ".write" : ".read");
    }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();

        public Builder addDataType(DataType dataType, int access) {
            scopes.add(scope(dataType, access));
            return this;
        }

        public FitnessOptions build() {
            List<Scope> list = new ArrayList<>();
            for (String scope : scopes) list.add(new Scope(scope));
            return new FitnessOptions(list);
        }
    }
}
