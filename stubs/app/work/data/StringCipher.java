package app.work.data;

import java.security.GeneralSecurityException;

/**
 * Stand-in for the app's string cipher. The app hides some of its own strings; their key is not
 * part of this tree, so this stand-in decodes nothing: every decrypt fails, and callers fall back
 * to their empty result (CalendarModel.decrypt answers "").
 */
public final class StringCipher {
    public StringCipher(String key, String iv) {
    }

    public byte[] decrypt(String text) throws GeneralSecurityException {
        throw new GeneralSecurityException("no key for hidden strings");
    }
}
