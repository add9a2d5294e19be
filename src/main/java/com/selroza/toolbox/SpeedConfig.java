/*
 * Holds immutable settings for the speed toolbox, built through Builder. newBuilder copies every
 * field into a fresh Builder, so an altered copy can be built while the original stays unchanged.
 * Builder defaults are empty strings, DEFAULT mode, speeds 1.0 and 10.0, auto enable off and
 * remote config on. String setters trim and turn null into empty, and build copies the values, so
 * later Builder changes never reach a built config.
 */
package com.selroza.toolbox;

/**
 * Immutable speed settings. Strings are never null, so callers may call isEmpty on them; an
 * empty value means "not set" and init fills it from the app.
 */
public final class SpeedConfig {
    private final String packageName;
    private final String gameName;
    private final String engine;
    private final String backendBaseUrl;
    /**
     * Never null: Builder starts at DEFAULT and maps a null argument to DEFAULT.
     */
    private final SpeedMode speedMode;
    /**
     * Neither speed is range-checked: zero, negative values or a maxSpeed below defaultSpeed are
     * kept as given.
     */
    private final float defaultSpeed;
    private final float maxSpeed;
    private final boolean autoEnableSpeed;
    private final boolean remoteConfigEnabled;
    /**
     * Passed unchanged to NativeSpeed.install by the native hook engine.
     */
    private final String nativeHookScope;
    private final String nativeHookFunctions;

    private SpeedConfig(Builder builder) {
        packageName = builder.packageName;
        gameName = builder.gameName;
        engine = builder.engine;
        backendBaseUrl = builder.backendBaseUrl;
        speedMode = builder.speedMode;
        defaultSpeed = builder.defaultSpeed;
        maxSpeed = builder.maxSpeed;
        autoEnableSpeed = builder.autoEnableSpeed;
        remoteConfigEnabled = builder.remoteConfigEnabled;
        nativeHookScope = builder.nativeHookScope;
        nativeHookFunctions = builder.nativeHookFunctions;
    }

    public static SpeedConfig defaultConfig() {
        return new Builder().build();
    }

    public Builder newBuilder() {
        // Fields are assigned directly instead of through text, since they were already trimmed
        // when first set.
        Builder builder = new Builder();
        builder.packageName = packageName;
        builder.gameName = gameName;
        builder.engine = engine;
        builder.backendBaseUrl = backendBaseUrl;
        builder.speedMode = speedMode;
        builder.defaultSpeed = defaultSpeed;
        builder.maxSpeed = maxSpeed;
        builder.autoEnableSpeed = autoEnableSpeed;
        builder.remoteConfigEnabled = remoteConfigEnabled;
        builder.nativeHookScope = nativeHookScope;
        builder.nativeHookFunctions = nativeHookFunctions;
        return builder;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getGameName() {
        return gameName;
    }

    public String getEngine() {
        return engine;
    }

    public String getBackendBaseUrl() {
        return backendBaseUrl;
    }

    public SpeedMode getSpeedMode() {
        return speedMode;
    }

    public float getDefaultSpeed() {
        return defaultSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * False unless the Builder set it.
     */
    public boolean shouldAutoEnableSpeed() {
        return autoEnableSpeed;
    }

    /**
     * True unless the Builder turned it off.
     */
    public boolean isRemoteConfigEnabled() {
        return remoteConfigEnabled;
    }

    public String getNativeHookScope() {
        return nativeHookScope;
    }

    public String getNativeHookFunctions() {
        return nativeHookFunctions;
    }

    public static final class Builder {
        /**
         * Every setter returns the same Builder so calls chain; build can be called again, and
         * each call gives a new config with the current values.
         */
        private String packageName = "";
        private String gameName = "";
        private String engine = "";
        private String backendBaseUrl = "";
        private SpeedMode speedMode = SpeedMode.DEFAULT;
        private float defaultSpeed = 1.0F;
        private float maxSpeed = 10.0F;
        private boolean autoEnableSpeed;
        private boolean remoteConfigEnabled = true;
        private String nativeHookScope = "";
        private String nativeHookFunctions = "";

        public Builder() {
        }

        public Builder packageName(String value) {
            // Trimmed, so " com.x " is stored as "com.x".
            packageName = text(value);
            return this;
        }

        public Builder gameName(String value) {
            gameName = text(value);
            return this;
        }

        public Builder engine(String value) {
            engine = text(value);
            return this;
        }

        public Builder backendBaseUrl(String value) {
            backendBaseUrl = text(value);
            return this;
        }

        /**
         * A null mode falls back to DEFAULT.
         */
        public Builder speedMode(SpeedMode value) {
            speedMode = value == null ? SpeedMode.DEFAULT : value;
            return this;
        }

        public Builder defaultSpeed(float value) {
            // Stored as given, with no range check.
            defaultSpeed = value;
            return this;
        }

        public Builder maxSpeed(float value) {
            maxSpeed = value;
            return this;
        }

        public Builder autoEnableSpeed(boolean value) {
            autoEnableSpeed = value;
            return this;
        }

        public Builder remoteConfigEnabled(boolean value) {
            remoteConfigEnabled = value;
            return this;
        }

        public Builder nativeHookScope(String value) {
            nativeHookScope = text(value);
            return this;
        }

        public Builder nativeHookFunctions(String value) {
            nativeHookFunctions = text(value);
            return this;
        }

        public SpeedConfig build() {
            return new SpeedConfig(this);
        }

        private static String text(String value) {
            // A blank string trims to empty, which the config treats as not set.
            return value == null ? "" : value.trim();
        }
    }
}
