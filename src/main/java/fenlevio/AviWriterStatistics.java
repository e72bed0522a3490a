/*
 * Keeps one set of running counters per file name in a static map shared by all callers.
 * getStatisticsForFile creates a zeroed entry the first time a name is asked for and returns that
 * same instance afterwards. The add methods only accumulate into it. clear empties the map:
 * instances callers still hold keep counting but can no longer be looked up, and the next lookup
 * by name starts again at zero.
 */
package fenlevio;

import java.util.HashMap;
import java.util.Set;

public class AviWriterStatistics {
	private static HashMap<String, AviWriterStatistics> statistics =
			new HashMap<String, AviWriterStatistics>();

	private volatile long bytesWritten;
	private volatile long imagesWritten;
	private volatile long framesAdded;

	private volatile long diskTime;
	private volatile long compressionTime;


	private AviWriterStatistics() {

	}

	/**
	 * Looks up by exact name and, if absent, stores a new zeroed instance, so repeated calls with
	 * one name share one set of counters.
	 */
	public static AviWriterStatistics getStatisticsForFile(String filename) {
		AviWriterStatistics stats = statistics.get(filename);
		if(stats == null) {
			stats = new AviWriterStatistics();
			statistics.put(filename, stats);
		}
		return stats;
	}

	public long getDiskTime() {
		return diskTime;
	}

	public long getCompressionTime() {
		return compressionTime;
	}

	public long getBytesWritten() {
		return bytesWritten;
	}

	public void addBytesWritten(long bytesWritten) {
		this.bytesWritten += bytesWritten;
	}

	public long getImagesWritten() {
		return imagesWritten;
	}

	public void addImagesWritten(long imagesWritten) {
		this.imagesWritten += imagesWritten;
	}

	public long getFramesAdded() {
		return framesAdded;
	}

	public void addFramesAdded(long framesAdded) {
		this.framesAdded += framesAdded;
	}

	/**
	 * Returns the map's own key set rather than a copy, so it reflects later additions and clear.
	 */
	public static Set<String> getFilenames() {
		return statistics.keySet();
	}

	public static void clear() {
		statistics.clear();
	}

	public void addCompressionTime(long time) {
		compressionTime += time;
	}

	public void addDiskTime(long time) {
		diskTime += time;
	}

}
