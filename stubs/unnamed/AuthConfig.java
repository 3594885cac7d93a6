// Stand-in for the purchases library's IAM sign-in. There is no sign-in server here: it keeps the
// access tokens by key and grants the signed-in session.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class AuthConfig {
    public final boolean enabled;
    private final Map<String, Object> tokens = new HashMap<>();

    public AuthConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public Object lookup(String key) {
        return tokens.get(key);
    }

    public void store(String key, Object token) {
        tokens.put(key, token);
    }

    /** Grants the session: the callback runs its work with no error. */
    public void authorize(ResultCallback callback) {
        callback.invoke(null);
    }
}
