/*
 * Immutable pair of float coefficients for distance and velocity. Equality, hashing and text form
 * are based on the values.
 */
package unnamed;

public final class FlingResult {
    public final float distanceCoefficient;
    public final float velocityCoefficient;

    public FlingResult(float distanceCoefficient, float velocityCoefficient) {
        this.distanceCoefficient = distanceCoefficient;
        this.velocityCoefficient = velocityCoefficient;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FlingResult)) {
            return false;
        }
        FlingResult result = (FlingResult) other;
        // Float.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0, which
        // keeps equals in line with Float.hashCode.
        if (Float.compare(this.distanceCoefficient, result.distanceCoefficient) != 0) {
            return false;
        }
        return Float.compare(this.velocityCoefficient, result.velocityCoefficient) == 0;
    }

    @Override
    public final int hashCode() {
        int result = Float.hashCode(this.distanceCoefficient);
        // Combines the two hashes with the usual 31 multiplier, so swapping the values, as in
        // (1,2) versus (2,1), normally gives a different hash.
        result = result * 31 + Float.hashCode(this.velocityCoefficient);
        return result;
    }

    @Override
    public final String toString() {
        return "FlingResult(distanceCoefficient=" + this.distanceCoefficient + ", velocityCoefficient=" + this.velocityCoefficient + ")";
    }
}
