package com.raizlabs.android.dbflow.config;

/**
 * Registers the app's DBFlow databases with FlowManager, which loads this class by name in init.
 * Each definition adds itself and its tables to this holder as it is built.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    new StorageStorage_Database(this);
  }
}
