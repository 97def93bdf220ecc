package com.garbelix.aws.regions;

/**
 * Stand-in for the relocated AWS SDK's region names. Any non-empty name is accepted; the endpoint
 * comes from the recorder's configuration, not from the region.
 */
public final class Regions {

    private final String name;

    private Regions(String name) {
        this.name = name;
    }

    public static Regions fromName(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Cannot create enum from " + name + " value!");
        }
        return new Regions(name);
    }

    public String getName() {
        return name;
    }
}
