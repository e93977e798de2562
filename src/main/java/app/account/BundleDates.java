package app.account;

import android.os.Bundle;

import java.util.Date;

/**
 * Token cache of a session (the token bundle written by AccessToken) and the date helpers of that
 * bundle. Dates are kept as long millis.
 */
public abstract class BundleDates {

    /**
     * @return the cached token bundle, or null when nothing is cached
     */
    public abstract Bundle load();

    public abstract void save(Bundle bundle);

    public abstract void clear();

    /**
     * @return the date stored under key, or null when the bundle has no such key
     */
    public static Date readDate(Bundle bundle, String key) {
        if (bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        return new Date(bundle.getLong(key));
    }

    /**
     * A null date leaves the key unwritten.
     */
    public static void writeDate(Bundle bundle, String key, Date date) {
        if (date != null) {
            bundle.putLong(key, date.getTime());
        }
    }
}
