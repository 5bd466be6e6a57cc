/*
 * Writes the shared static URL list in VideoSettings and returns itself for chaining.
 */
package unnamed;

public class SettingsBuilder {

    public SettingsBuilder setUrls(String[] urls) {
        VideoSettings.urls = urls;
        return this;
    }
}
