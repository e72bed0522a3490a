/*
 * MedianFilter that runs ForkMedian over all rows on its own fork/join pool; filter blocks until
 * every row is done.
 */
package fenlevio.filters.median;

import java.util.concurrent.ForkJoinPool;

public class MCMedianFilter implements MedianFilter {

	private ForkJoinPool forkJoinPool = new ForkJoinPool();

	@Override
	public void filter(int[] pixels, int width, int height, int radius) {
		ForkMedian fm = new ForkMedian(pixels, width, height, radius, 0, height);
		forkJoinPool.invoke(fm);
	}
}
