/*
 * Median filter contract over a packed pixel array of width by height with a given radius.
 */
package fenlevio.filters.median;

public interface MedianFilter {
     
    public void filter(int[] pixels, int width, int height, int radius);
     
}
