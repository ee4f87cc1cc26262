package fr.dorrinia.ana.gen.common;

/**
 * A time position, counted in samples at 14,112,000 samples per second (a rate that every common
 * frame rate and audio rate divides). It reads and writes the AEDI text form HH:MM:SS:NNNNNNNN,
 * where NNNNNNNN is the sample within the second, and converts from and to the DirectX time of the
 * player, counted in units of 100 ns. Immutable, ordered by sample count, usable as a TreeMap key.
 */
public class TimeRef implements Comparable<TimeRef> {

	public static final long SAMPLE_RATE = 14112000L;

	private static final long DIRECTX_RATE = 10000000L;

	private final long nbSamples;

	public TimeRef(long nbSamples) {
		this.nbSamples = nbSamples;
	}

	public TimeRef(TimeRef time) {
		this.nbSamples = time.nbSamples;
	}

	/**
	 * The time of a DirectX position (100 ns units), rounded down to the frame at frameRate.
	 */
	public static TimeRef instanciate(long directXTime, int frameRate) {
		long frames = directXTime * frameRate / DIRECTX_RATE;
		return new TimeRef(frames * (SAMPLE_RATE / frameRate));
	}

	/**
	 * Parses HH:MM:SS:NNNNNNNN; hours may have more than two digits.
	 */
	public static TimeRef parseAEDI(String aedi) {
		String[] parts = aedi.trim().split(":");
		if (parts.length != 4) {
			throw new IllegalArgumentException("Not an AEDI time: " + aedi);
		}
		long seconds = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
		return new TimeRef(seconds * SAMPLE_RATE + Long.parseLong(parts[3]));
	}

	public String toAEDIString() {
		long seconds = nbSamples / SAMPLE_RATE;
		return String.format("%02d:%02d:%02d:%08d", seconds / 3600, (seconds / 60) % 60, seconds % 60, nbSamples % SAMPLE_RATE);
	}

	public long getDirectXTime() {
		return nbSamples * DIRECTX_RATE / SAMPLE_RATE;
	}

	public long get_nbsamples() {
		return nbSamples;
	}

	/**
	 * The first sample of the next period at the given rate: at 25, the start of the next frame.
	 */
	public TimeRef getNextSampleWithSampleRate(int sampleRate) {
		long period = SAMPLE_RATE / sampleRate;
		return new TimeRef((nbSamples / period + 1) * period);
	}

	public TimeRef minus(TimeRef time) {
		return new TimeRef(nbSamples - time.nbSamples);
	}

	public boolean greater(TimeRef time) {
		return nbSamples > time.nbSamples;
	}

	public boolean greaterEq(TimeRef time) {
		return nbSamples >= time.nbSamples;
	}

	public boolean less(TimeRef time) {
		return nbSamples < time.nbSamples;
	}

	public boolean lessEq(TimeRef time) {
		return nbSamples <= time.nbSamples;
	}

	public static TimeRef min(TimeRef t1, TimeRef t2) {
		return t1.lessEq(t2) ? t1 : t2;
	}

	public static TimeRef max(TimeRef t1, TimeRef t2) {
		return t1.greaterEq(t2) ? t1 : t2;
	}

	public int compareTo(TimeRef time) {
		return Long.compare(nbSamples, time.nbSamples);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TimeRef && ((TimeRef) o).nbSamples == nbSamples;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(nbSamples);
	}

	@Override
	public String toString() {
		return toAEDIString();
	}
}
