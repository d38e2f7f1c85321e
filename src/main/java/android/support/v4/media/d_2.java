package android.support.v4.media;

/**
 * String building helper (the name is the obfuscator's): a builder that starts with the text.
 */
public final class d_2 {

    private d_2() {
    }

    public static StringBuilder a(String start) {
        return new StringBuilder(start);
    }
}
