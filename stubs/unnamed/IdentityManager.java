// Stand-in for the purchases library's identity manager: the current app user and its sign-in.
package unnamed;

public class IdentityManager {
    public final AuthConfig auth;
    private final String appUserId;
    private final boolean signedIn;

    public IdentityManager(AuthConfig auth, String appUserId, boolean signedIn) {
        this.auth = auth;
        this.appUserId = appUserId;
        this.signedIn = signedIn;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public String getAppUserId() {
        return appUserId;
    }
}
