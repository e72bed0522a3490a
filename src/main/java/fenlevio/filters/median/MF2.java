/*
 * Horizontal median filter of a given radius over packed RGB pixels: each pixel becomes the
 * per-channel median of its row window. Results go into a separate buffer and are copied back, so
 * every window sees original values.
 */
package fenlevio.filters.median;

import java.util.Arrays;

public class MF2 {

	private int radius;
	int[] kernel;
	int[][] colors;;
	int dst[];

	public MF2(int radius) {
		this.radius = radius;
		kernel = new int[radius * 2 + 1];
		colors = new int[3][radius * 2 + 1];
	}

	public void filter(int[] pixels, int width, int height) {
		if (dst == null || dst.length != pixels.length) {
			dst = new int[pixels.length];
		}
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int idx = y * width + x;
				// The row's 2*radius+1 pixels centred on x; past the row's ends, its end pixels
				// stand in.
				for (int k = 0; k < kernel.length; k++)
					kernel[k] = pixels[y * width + Math.min(width - 1, Math.max(0, x + k - radius))];
				dst[idx] = madianPixels(kernel);
			}
		}
		System.arraycopy(dst, 0, pixels, 0, pixels.length);
	}

	/**
	 * Splits each pixel into masked red, green and blue values, takes each channel's median and
	 * ORs them, so alpha ends up zero.
	 */
	private int madianPixels(int[] kernel) {
		for (int i = 0; i < kernel.length; i++) {
			int color = kernel[i];
			colors[0][i] = (color & 0x00FF0000);
			colors[1][i] = (color & 0x0000FF00);
			colors[2][i] = (color & 0x000000FF);
		}
		return middle(colors[0]) | middle(colors[1]) | middle(colors[2]);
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
			// Sorts the channel array in place; madianPixels refills it on every call, so the
			// reordering does no harm.
			Arrays.sort(array);
			return array[array.length / 2];
		}
	}
}
