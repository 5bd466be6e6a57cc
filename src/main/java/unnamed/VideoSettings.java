/*
 * Process-wide static state: the URL list and a mode code.
 */
package unnamed;

public class VideoSettings {
    public static String[] urls;
    public static int mode = 277;
}
