package net.zalsatia.smarttimetable2.model;

/**
 * An inclusive range of integers. {@link #EMPTY} holds no value.
 */
public class IntegerRange {

	public static final IntegerRange EMPTY = new IntegerRange(0, -1);

	private int from;
	private int to;

	public IntegerRange(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public int getFrom() {
		return from;
	}

	public int getTo() {
		return to;
	}
}
