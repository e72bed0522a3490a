/*
 * Applies a horizontal running median to packed RGB pixels, split by rows across a fork/join pool.
 * compute halves the row range until fewer than thres rows remain, then each task filters its rows
 * in place. Tasks share the pixel array but write disjoint rows, and each task has its own window
 * buffers.
 */
package fenlevio.filters.median;

import java.util.Arrays;
import java.util.concurrent.RecursiveAction;

public class ForkMedian extends RecursiveAction {

	/**
	 * Row count below which a task filters directly instead of splitting again, e.g. 300 rows
	 * split into 150 and 150, then each into 75 and 75.
	 */
	int thres = 100;

	private int[] pixels;
	private int radius;
	private int size;
	private int dstIdx;
	private int colorIdx;
	private int di;
	private int color;
	private int x;
	private int y;
	private int width;
	private int height;
	private int[][] median;
	private int startLine;
	private int endLine;
	int[] dstArray;
	int a, b, c, d;

	public ForkMedian(int[] pixels, int width, int height, int radius, int startLine, int endLine) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
		this.radius = radius;
		this.startLine = startLine;
		this.endLine = endLine;
		size = radius * 2 + 1;
		median = new int[3][size];
	}

	private void computeDirectly() {
		for (y = startLine; y < endLine; y++) {
			color = pixels[y * width];
			for (x = 0; x < width; x++) {
				dstIdx = y * width + x;
				colorIdx = dstIdx;
				// Reads radius pixels ahead, clamped to the row's last pixel; the read position is
				// never left of x, so it still holds an unfiltered value.
				if (x < width - radius) {
					colorIdx += radius;
				} else {
					colorIdx = y * width + width - 1;
				}
				// The window has size slots used round-robin; with radius 1 the slot x % 3
				// receives the pixel at x + 1, e.g. x = 4 writes slot 1.
				di = x % size;
				color = pixels[colorIdx];
				// Channels stay at their bit positions so the three medians can be ORed back
				// together; the alpha byte is dropped, leaving it zero.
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
			if(dstArray == null || dstArray.length != array.length){
				dstArray = new int[array.length];
			}
			System.arraycopy(array, 0, dstArray, 0, array.length);
			Arrays.sort(dstArray);
			return dstArray[dstArray.length / 2];
		}
	}

	@Override
	protected void compute() {
		int taskSize = endLine - startLine;
		if (taskSize < thres) {
			computeDirectly();
			return;
		}
		invokeAll(new ForkMedian(pixels, width, height, radius, startLine, startLine + taskSize / 2), new ForkMedian(pixels, width, height, radius,
				startLine + taskSize / 2, endLine));
	}
}
