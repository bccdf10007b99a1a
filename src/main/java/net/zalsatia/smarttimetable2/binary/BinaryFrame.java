/*
 * Describes one frame inside a shared byte array: a one-byte modifier code, a four-byte length
 * read by BitConverter.toInteger, then that many data bytes. The static read methods parse this
 * header and return null when the bytes cannot hold a whole frame. The readers call read in loops
 * and advance by getLength to walk consecutive sibling frames. The frame keeps the caller's array
 * itself, not a copy of its bytes.
 */
package net.zalsatia.smarttimetable2.binary;

import net.zalsatia.smarttimetable2.util.BitConverter;

/**
 * An implementation of the binary frame used by the corresponding decoder classes.
 *
 */
public class BinaryFrame {
	private byte[] buffer;
	private int beginIndex;
	private byte modifierCode;
	private int dataLength;
	
	protected BinaryFrame(byte[] buffer, int beginIndex, byte modifierCode, int dataLength) {
		if (buffer == null) {
			throw new IllegalArgumentException("The buffer argument must be no null.");
		}
		if (beginIndex < 0) {
			throw new IllegalArgumentException("The beginIndex argument must be greater or equal to zero.");
		}
		if (dataLength < 0) {
			throw new IllegalArgumentException("The dataLength argument has illegal value.");
		}
		// Same as requiring beginIndex + dataLength + 5 <= buffer.length, so the whole frame,
		// header included, fits inside the array.
		if (beginIndex + dataLength + 4 >= buffer.length) {
			throw new IllegalArgumentException("The dataLength argument has illegal value.");
		}
		this.buffer = buffer;
		this.beginIndex = beginIndex;
		this.modifierCode = modifierCode;
		this.dataLength = dataLength;
	}
	
	public static BinaryFrame read(byte[] buffer, int beginIndex) {
		return BinaryFrame.read(buffer, beginIndex, buffer.length);
	}
	
	public static BinaryFrame read(byte[] buffer, int beginIndex, int endIndex) {
		if (endIndex - beginIndex < 5) {
			// We need header byte + data length value at least.
			return null;
		}
		
		byte modifier = buffer[beginIndex];
		int dataLength = BitConverter.toInteger(buffer, beginIndex + 1);
		
		BinaryFrame instance = null;
		
		// A negative length in the header passes this check, and the constructor then throws
		// IllegalArgumentException.
		if (beginIndex + 5 + dataLength > buffer.length) {
			// We know that there is not enough data.
			return instance;
		}
		
		if (endIndex > buffer.length) {
			// We know that there is not enough data.
			return instance;
		}
		
		instance = new BinaryFrame(
				buffer,
				beginIndex,
				modifier,
				dataLength);
		
		return instance;
	}
	
	public byte[] getBuffer() {
		return buffer;
	}
	
	public int getBeginIndex() {
		return beginIndex;
	}
	
	/**
	 * For example, beginIndex 10 and dataLength 3 give data offset 15, length 8 and end index 18,
	 * one past the frame's last byte.
	 */
	public int getEndIndex() {
		return beginIndex + getLength();
	}
	
	public byte getModifierCode() {
		return modifierCode;
	}
	
	public int getDataOffset() {
		return beginIndex + 5;
	}
	
	public int getDataLength() {
		return dataLength;
	}
	
	public int getLength() {
		return dataLength + 5;
	}
}
