/*
 * Configuration type that only passes its source on to the base configuration constructor.
 */
package unnamed;

public final class WrapperConfig extends ConfigBase {
    public WrapperConfig(ConfigSource config) {
        super(config);
    }
}
