/*
 * Reads a file while XOR-ing every byte with a repeating pattern; because XOR is its own inverse,
 * the same pattern both masks and unmasks the data. pattern_increment counts the bytes delivered
 * across all read calls, so the pattern position carries over from one call to the next.
 */
package c3.e1.w0;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class XorFileInputStream extends FileInputStream {
	private byte[] pattern;
	/**
	 * Counts the bytes returned so far; this count modulo the pattern length picks the pattern
	 * byte for the next one.
	 */
	private int pattern_increment;

	/**
	 * The private constructors set no pattern.
	 */
	private XorFileInputStream(File file) throws FileNotFoundException {
		super(file);
		this.pattern_increment = 0;
	}

	private XorFileInputStream(FileDescriptor descriptor) {
		super(descriptor);
		this.pattern_increment = 0;
	}

	private XorFileInputStream(String path) throws FileNotFoundException {
		super(path);
		this.pattern_increment = 0;
	}

	public XorFileInputStream(File file, byte[] pattern)
			throws FileNotFoundException {
		super(file);
		this.pattern = pattern;
		this.pattern_increment = 0;
	}

	public XorFileInputStream(FileDescriptor descriptor,
			byte[] pattern) {
		super(descriptor);
		this.pattern = pattern;
		this.pattern_increment = 0;
	}

	public XorFileInputStream(String path, byte[] pattern)
			throws FileNotFoundException {
		super(path);
		this.pattern = pattern;
		this.pattern_increment = 0;
	}

	/**
	 * Example with pattern {0x0F, 0xF0}: the bytes 0x12, 0x34, 0x56 come out as 0x1D, 0xC4, 0x59.
	 */
	@Override
	public int read() throws IOException {
		int value = super.read();
		if (value == -1) {
			return -1;
		}
		return (value ^ this.pattern[(this.pattern_increment++
				% this.pattern.length)])
				& 0xFF;
	}

	/**
	 * Routed through the three-argument form so each byte is XOR-ed there exactly once.
	 */
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	/**
	 * XORs only the bytes actually read, starting at offset. At end of file read is -1, so the
	 * loop returns at once without touching the buffer or the counter.
	 */
	@Override
	public int read(byte[] buffer, int offset, int count)
			throws IOException {
		int read = super.read(buffer, offset, count);
		if (read < 0)
			read = -1;
		for (int index = 0;; index++) {
			if (index >= read)
				return read;
			int position = offset + index;
			buffer[position] = ((byte) ((buffer[position] ^ this.pattern[(this.pattern_increment++ % this.pattern.length)]) & 0xFF));
		}
	}
}
