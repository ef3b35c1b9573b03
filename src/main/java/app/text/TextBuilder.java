/*
 * Returns a new StringBuilder that already holds the given text.
 */
package app.text;

public class TextBuilder {

    /**
     * 新建StringBuilder
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }
}
