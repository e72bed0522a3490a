package fenlevio.tools.imageprocessing;

/**
 * Unsharp mask settings: amount, blur radius and the threshold below which pixels stay as they
 * are.
 */
public class UnsharpFilter {

	private float amount;
	private float radius;
	private int threshold;

	public UnsharpFilter(float amount, float radius, int threshold) {
		this.amount = amount;
		this.radius = radius;
		this.threshold = threshold;
	}
}
