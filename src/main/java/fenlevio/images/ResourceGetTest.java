/*
 * Loads the arrow.png classpath resource through ImageIO to check that it resolves and decodes,
 * printing any IOException.
 */
package fenlevio.images;

import java.io.IOException;

import javax.imageio.ImageIO;

public class ResourceGetTest {
    public static void main(String[] args) {
        try {
            ImageIO.read(ResourceGetTest.class.getResource("/fenlevio/images/arrow.png"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
