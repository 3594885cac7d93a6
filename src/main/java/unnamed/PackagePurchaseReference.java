/*
 * A value object that pairs an offering identifier with a package identifier, and is compared,
 * hashed and printed by both fields.
 */
package unnamed;

public final class PackagePurchaseReference {
    public final String offeringIdentifier;
    public final String packageIdentifier;

    public PackagePurchaseReference(String offeringIdentifier, String packageIdentifier) {
        // getClass throws NullPointerException for a null offeringIdentifier. packageIdentifier is
        // stored without a check.
        offeringIdentifier.getClass();
        this.offeringIdentifier = offeringIdentifier;
        this.packageIdentifier = packageIdentifier;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PackagePurchaseReference)) {
            return false;
        }
        PackagePurchaseReference external = (PackagePurchaseReference) other;
        return ObjectUtils.areEqual(this.offeringIdentifier, external.offeringIdentifier)
                && this.packageIdentifier.equals(external.packageIdentifier)
                ? true : false;
    }

    @Override
    public int hashCode() {
        // Equal objects have equal fields, so they have equal hashes. For offering "a" (hash 97)
        // and package "b" (hash 98), the hash is 97 * 31 + 98 = 3105.
        return this.packageIdentifier.hashCode() + this.offeringIdentifier.hashCode() * 31;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("PackagePurchaseReference(offeringIdentifier=");
        builder.append(this.offeringIdentifier).append(", packageIdentifier=");
        return StringHelper.appendAndBuild(builder, this.packageIdentifier, ')');
    }
}
