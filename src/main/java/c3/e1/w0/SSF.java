/*
 * Decrypts a file stream chunk by chunk through native Wrapper calls, and also holds the content
 * URIs and column projection for the key providers that NCISNew queries. The constructor obtains a
 * handle from Wrapper.assignL using the key and IV. Each read passes the ciphertext, key, IV and
 * that handle to Wrapper.startA, and end of input releases the handle with Wrapper.closeL. Once
 * finished, the stream returns only bytes still buffered, or -1.
 */
package c3.e1.w0;

import android.content.ContentResolver;
import android.net.Uri;

import com.altelin.aesdecryption.Wrapper;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public class SSF extends FilterInputStream {

	private static String TAG = "NCIS";

	public interface CloseCallBack {
		void onClose();
	}

	/**
	 * Holds up to 512 ciphertext bytes for each native call made by single-byte reads.
	 */
	private byte[] inputBuffer = new byte[512];
	private boolean finished;
	/**
	 * Holds the plaintext from the last native call; index is the next byte to hand out from it.
	 */
	private byte[] outputBuffer;
	private int index;
	/**
	 * Native handle from assignL, valid until closeL; finished records that closeL has run so
	 * close does not call it a second time.
	 */
	private long cisId;
	private byte[] encode;
	private byte[] iv;

	
	private static final String AUTHORITY =
	        "com.schand.mystudygear.com.altelin.android.content.providers.keyscontentprovider";
	private static final String DYNAMIC_AUTHORITY =
	        "com.schand.mystudygear.com.altelin.android.content.providers.keysdynamiccontentprovider";
	private static final String TABLE_NAME = "keys";
	/**
	 * Seven columns in a fixed order; NCISNew reads them by position, so reordering them breaks
	 * those reads.
	 */
	static String[] projection = new String[] { "source_file_path",
		"destination_file_path", "md5o", "md5e","mimetype", "fileSize", "key" };
	
	public static final Uri CONTENT_URI = Uri
			.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/"
					+ TABLE_NAME);
	private static String PATH_CONTENT = "content_path";
	/**
	 * Lookups append the package path as a further segment after content_path.
	 */
	public static final Uri CONTENT_PATH_CONTENT_URI = Uri.withAppendedPath(
			CONTENT_URI, PATH_CONTENT);
	public static final Uri DYNAMIC_CONTENT_URI = Uri
			.parse(ContentResolver.SCHEME_CONTENT + "://" + DYNAMIC_AUTHORITY + "/"
					+ "keys_dynamic");

	public static final Uri CONTENT_PATH_DYNAMIC_CONTENT_URI = Uri.withAppendedPath(
			DYNAMIC_CONTENT_URI, PATH_CONTENT);

	/**
	 * encode and iv must be non-null, because their lengths are passed to the native handle setup.
	 * fileSize and key are not stored.
	 */
	SSF(FileInputStream fileInputStream, byte[] encode,
			byte[] iv, long fileSize, String key) {
		super(fileInputStream);
		this.encode = encode;
		this.iv = iv;

		cisId = Wrapper.assignL(encode, encode.length, iv, iv.length);

	}

	/**
	 * Releases the native handle only if end of input has not already done so, and closes the file
	 * in every case, even when closeL fails.
	 */
	@Override
	public void close() throws IOException {
		try {
			if (!finished) {
				finished = true;
				Wrapper.closeL(cisId);
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			in.close();
		}

	}

	@Override
	public int available() throws IOException {
		return 0;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	/**
	 * Consumes nothing and reports 0, so callers must read in order to advance.
	 */
	@Override
	public long skip(long byteCount) throws IOException {
		return 0L;
	}


	/**
	 * Serves bytes from outputBuffer. When it is empty, decrypts the next chunk of up to 512 bytes
	 * and recurses to return its first byte; a null result from the native call just reads another
	 * chunk. At end of input the handle is closed, and the recursive call returns -1 unless
	 * buffered bytes remain.
	 */
	@Override
	public int read() throws IOException {
		if (finished) {
			int b = -1;
			if (outputBuffer != null && index != outputBuffer.length) {
				b = outputBuffer[index++] & 0xff;
			}
			return b;
		}
		if (outputBuffer != null && index < outputBuffer.length) {
			return outputBuffer[index++] & 0xff;
		}
		index = 0;
		outputBuffer = null;
		while (outputBuffer == null) {
			int read = in.read(inputBuffer);
			if (read != -1) {
				outputBuffer = Wrapper.startA(encode, encode.length, iv,
						iv.length, inputBuffer, read, cisId);
			} else {
				try {
					Wrapper.closeL(cisId);
				} catch (Exception e) {
					throw new IOException(e.getMessage());
				}
				finished = true;
				break;
			}
		}
		return read();
	}

	/**
	 * Reads up to byteCount ciphertext bytes in one call, decrypts them and copies as many
	 * plaintext bytes as were read, starting at byteOffset. This relies on the native output being
	 * at least that long.
	 */
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		if (in == null) {
			throw new NullPointerException("Underlying input stream is null");
		}

		if (finished) {
			return -1;
		}
		byte[] encrypted = new byte[byteCount];
		int read = in.read(encrypted);
		if (read == -1) {
			try {
				Wrapper.closeL(cisId);
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
			finished = true;
			return -1;
		}

		byte[] decode = Wrapper.startA(encode, encode.length, iv, iv.length,
				encrypted, read, cisId);

		System.arraycopy(decode, 0, buffer, byteOffset, read);

		return read;
	}

	

}
