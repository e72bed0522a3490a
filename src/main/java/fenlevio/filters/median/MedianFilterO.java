/*
 * Single-threaded form of ForkMedian's running horizontal median: walks every row, feeding a
 * round-robin window of 2*radius+1 slots with the pixel radius ahead and writing per-channel
 * medians back in place. Per-call state lives in fields, so one instance must not filter two
 * images at once.
 */
package fenlevio.filters.median;

import java.util.Arrays;

public class MedianFilterO implements MedianFilter {

	private int radius;
	private int size;
	private int dstIdx;
	private int colorIdx;
	private int di;
	private int color;
	private int x;
	private int y;
	private int[][] median;

	public void filter(int[] pixels, int width, int height, int radius) {
		this.radius = radius;
		size = radius * 2 + 1;
		// Recreated on each call, so a changed radius gets a matching slot count.
		median = new int[3][size];
		for (y = 0; y < height; y++) {
			color = pixels[y * width];
			for (x = 0; x < width; x++) {
				dstIdx = y * width + x;
				colorIdx = dstIdx;
				if (x < width - radius) {
					colorIdx += radius;
				} else {
					colorIdx = y * width + width - 1;
				}
				di = x % size;
				color = pixels[colorIdx];
				median[0][di] = (color & 0x00FF0000);
				median[1][di] = (color & 0x0000FF00);
				median[2][di] = (color & 0x000000FF);
				pixels[dstIdx] = middle(median[0]) | middle(median[1]) | middle(median[2]);
			}
		}
	}

	public int middle(int[] array) {
		if (array.length == 3) {
			if (array[0] > array[1]) {
				if (array[1] > array[2]) {
					return array[1];
				} else {
					if (array[0] > array[2]) {
						return array[2];
					} else {
						return array[0];
					}
				}
			} else {
				if (array[0] > array[2]) {
					return array[0];
				} else {
					if (array[1] > array[2]) {
						return array[2];
					} else {
						return array[1];
					}
				}
			}
		} else {
			// Sorts a scratch copy so the window's slots keep their order, which the round-robin
			// replacement by x % size depends on.
			if(dstArray == null || dstArray.length != array.length){
				dstArray = new int[array.length];
			}
			System.arraycopy(array, 0, dstArray, 0, array.length);
			Arrays.sort(dstArray);
			return dstArray[dstArray.length / 2];
		}
	}

	int[] dstArray;
}
