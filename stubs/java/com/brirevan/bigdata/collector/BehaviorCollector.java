package com.brirevan.bigdata.collector;

import android.content.Context;

/**
 * Stand-in for the maker's platform analytics SDK (com.brirevan.bigdata.collector.BehaviorCollector):
 * a plain holder of the collector's configuration, built through {@link Builder} and handed to
 * {@code BehaviorUtil.init}. Nothing is collected or uploaded.
 */
public class BehaviorCollector {
    public final Context context;
    public final String hostAppId;
    public final String deviceType;
    public final boolean activityDurationTrack;
    public final boolean debugMode;

    private BehaviorCollector(Builder builder) {
        this.context = builder.context;
        this.hostAppId = builder.hostAppId;
        this.deviceType = builder.deviceType;
        this.activityDurationTrack = builder.activityDurationTrack;
        this.debugMode = builder.debugMode;
    }

    @Override
    public String toString() {
        return "BehaviorCollector{hostAppId=" + hostAppId + ", deviceType=" + deviceType
                + ", activityDurationTrack=" + activityDurationTrack + ", debugMode=" + debugMode + '}';
    }

    public static class Builder {
        private final Context context;
        private String hostAppId;
        private String deviceType;
        private boolean activityDurationTrack;
        private boolean debugMode;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setHostAppId(String hostAppId) {
            this.hostAppId = hostAppId;
            return this;
        }

        public Builder setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder openActivityDurationTrack(boolean open) {
            this.activityDurationTrack = open;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public BehaviorCollector build() {
            return new BehaviorCollector(this);
        }
    }
}
