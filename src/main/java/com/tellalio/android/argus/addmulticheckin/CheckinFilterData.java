/*
 * Holds four immutable string values used to filter check-ins, assembled through a nested builder
 * whose setters return the builder so calls can be chained. The constructor is private, so build
 * is the only way to create an instance.
 */
package com.tellalio.android.argus.addmulticheckin;

public class CheckinFilterData {
    public final String checkinId;
    public final String groupRemoteId;
    public final String foodId;
    public final String checkinType;


    /**
     * Private so instances come only from the builder; any value never set on the builder stays
     * null here.
     */
    private CheckinFilterData(String checkinId, String groupRemoteId, String foodId, String checkinType) {
        this.checkinId = checkinId;
        this.groupRemoteId = groupRemoteId;
        this.foodId = foodId;
        this.checkinType = checkinType;
    }

    public static class CheckinFilterDataBuilder {
        private String checkinId;
        private String groupRemoteId;
        private String foodId;
        private String checkinType;

        public CheckinFilterDataBuilder setCheckinId(String checkinId) {
            this.checkinId = checkinId;
            return this;
        }

        public CheckinFilterDataBuilder setGroupRemoteId(String groupRemoteId) {
            this.groupRemoteId = groupRemoteId;
            return this;
        }

        public CheckinFilterDataBuilder setFoodId(String foodId) {
            this.foodId = foodId;
            return this;
        }

        public CheckinFilterDataBuilder setCheckinType(String checkinType) {
            this.checkinType = checkinType;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several results between setter calls.
         */
        public CheckinFilterData build() {
            return new CheckinFilterData(checkinId,groupRemoteId, foodId, checkinType);
        }
    }
}
