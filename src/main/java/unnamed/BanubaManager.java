/*
 * Looks the SDK's manager class up by name on each call. A ClassNotFoundException means the SDK is
 * not in the build, so callers can branch without referring to its classes.
 */
package unnamed;

/** Tells whether the Banuba face-effects SDK is part of this build. */
public class BanubaManager {

    private static BanubaManager instance;

    public static BanubaManager getInstance() {
        if (instance == null) instance = new BanubaManager();
        return instance;
    }

    public boolean isSDKIncluded() {
        try {
            Class.forName("com.banuba.sdk.manager.BanubaSdkManager");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
