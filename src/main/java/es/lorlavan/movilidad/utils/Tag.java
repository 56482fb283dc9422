/*
 * Wraps a tag as one int holding its raw bytes in big-endian order. Equality, hashing and ordering
 * all use that int, so TLV can use a Tag as a map key.
 */
package es.lorlavan.movilidad.utils;

public class Tag implements Comparable<Tag> {

	/**
	 * The class values sit in the top two bits of a tag's first byte, and the constructed flag is
	 * bit 0x20.
	 */
	public static final int CLASS_APPLICATION = 0x40;

	public static final int CLASS_CONTEXT = 0x80;

	public static final int CLASS_PRIVATE = 0xC0;

	public static final int CLASS_UNIVERSAL = 0x00;

	public static final int CONSTRUCTED = 0x20;

	public static final int PRIMITIVE = 0x00;
	
	private int mTag;

	public Tag(int tag) {
		this.mTag = tag;
	}

	public Tag(Tag tag) {
		this.mTag = tag.mTag;
	}

	@Override
	public int compareTo(Tag another) {
		int b = 0;
		if (this.mTag < another.mTag) {
			b = -1;
		} else if (this.mTag > another.mTag) {
			b = 1;
		}
		return b;
	}

	@Override
	public boolean equals(Object other) {
		return (other instanceof Tag) && (this.mTag == ((Tag) other).mTag);
	}

	public byte[] getBuffer() {
		byte[] buffer = null;
		// Writes the minimal big-endian bytes, so 0x30 gives {0x30} and 0x9F1A gives {0x9F, 0x1A}.
		if (this.mTag < 256) {
			buffer = new byte[]{(byte) this.mTag};
		} else if (this.mTag < 65536) {
			buffer = new byte[2];
			buffer[1] = (byte) (this.mTag % (256));
			buffer[0] = (byte) ((this.mTag / (256)) % (256));
		} else if (this.mTag < 16777216) {
			buffer = new byte[3];
			buffer[2] = (byte) (this.mTag % (256));
			buffer[1] = (byte) ((this.mTag / (256)) % (256));
			buffer[0] = (byte) ((this.mTag / (256 * 256)) % (256));
		} else {
			buffer = new byte[4];
			buffer[3] = (byte) (this.mTag % (256));
			buffer[2] = (byte) ((this.mTag / (256)) % (256));
			buffer[1] = (byte) ((this.mTag / (256 * 256)) % (256));
			buffer[0] = (byte) ((this.mTag / (256 * 256 * 256)) % (256));
		}
		return buffer;
	}

	/**
	 * Get the tag class
	 * 
	 * @return Integer that contains the tag class
	 */
	public int getTagClass() {
		// For a one-byte tag this gives the class number 0..3, for example 0xA0 >> 6 = 2, while
		// longer tags keep extra bits.
		return this.mTag >> 6;
	}

	/**
	 * Get the tag number
	 * 
	 * @return Integer that contains the tag value
	 */
	public int getTagNumber() {
		return this.mTag;
	}

	@Override
	public int hashCode() {
		return this.mTag;
	}

	/**
	 * Return if tag is constructed
	 * 
	 * @return True if the constructed bit is set
	 */
	public boolean isConstructed() {
		// Tests 0x20 of the whole int, so it is true for 0x30 and false for 0x04.
		return (this.mTag & 0x20) != 0;
	}
}
