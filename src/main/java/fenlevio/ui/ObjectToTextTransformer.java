/*
 * Turns any value into the text shown for it.
 */
package fenlevio.ui;

public interface ObjectToTextTransformer {

    public String transform(Object value);
}
