/*
 * Loads an image from the classpath root and prints the stack trace if reading fails.
 */
package test.learning;

import java.io.IOException;

import javax.imageio.ImageIO;

public class ResourceGetTest
{
    public static void main(String... args)
    {
        try {
			ImageIO.read(ResourceGetTest.class.getResource("/fenlevio/images/arrow.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
