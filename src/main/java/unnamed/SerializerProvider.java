/*
 * Supplies the shared ModelSerializer instance as the SerializerContract.
 */
package unnamed;

public final class SerializerProvider {
    public final SerializerContract serializer() {
        return ModelSerializer.INSTANCE;
    }
}
