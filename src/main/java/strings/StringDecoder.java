package strings;

/**
 * @brief Hidden-string lookup of the launcher.
 *
 * The launcher keeps its texts behind numeric ids. Their table is not part of this source, so
 * every id reads as the empty string; the calls stay as written.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(long id) {
        return "";
    }
}
