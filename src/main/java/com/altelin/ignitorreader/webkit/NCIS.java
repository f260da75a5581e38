package com.altelin.ignitorreader.webkit;

import com.altelin.aesdecryption.Wrapper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.zip.ZipInputStream;

/**
 * Reads the wrapped stream in chunks, passes each chunk through Wrapper.startA and serves the
 * returned bytes one at a time.
 */
public class NCIS extends FilterInputStream {
	
    /**
     * Shared by all instances. The constructor keeps it within 4096..262144, and each stream sizes
     * its buffer from the value current when it is built.
     */
    private static int I_BUFFER_SIZE = 4096;
    private final byte[] inputBuffer;
    private byte[] outputBuffer;
    private int index;
    private boolean finished;
    private byte[] encode, iv;
    private long cisId;
    private WeakReference<byte[]> mRef;

    public NCIS(InputStream is, byte[] encodedMessage, byte[] ivString, int sz){
    	super(is); 
         this.inputBuffer = new byte[I_BUFFER_SIZE];
        encode  = encodedMessage;
         iv = ivString;
         // This id goes with every startA call of this stream and is handed to closeL once input
         // ends or the stream is closed.
         cisId = Wrapper.assignL(encode, encode.length, iv, iv.length);
         // the new size only applies to streams created afterwards
         if(sz > 4096){
        	 // For example, sz 1,000,000 stores 262144 and sz 10000 stores 10000. An sz of 4096 or
        	 // less leaves the value unchanged.
        	 if(sz > 262144)
        		 I_BUFFER_SIZE = 262144;
        	 else
        		 I_BUFFER_SIZE = sz;
         }      
    }
    
    /**
     * The weak reference is cleared by close(). sz is not used here.
     */
    private NCIS(WeakReference<byte[]> ref, InputStream is, byte[] encodedMessage, byte[] ivString, int sz){
    	 super(is); 
         this.inputBuffer = new byte[I_BUFFER_SIZE];
        encode  = encodedMessage;
         iv = ivString;
         cisId = Wrapper.assignL(encode, encode.length, iv, iv.length);
         mRef = ref;
    }

    @Override
    public int read() throws IOException {
        // Check if we have finished reading the stream.
        if (finished) {
            if ((outputBuffer == null) || (this.index == outputBuffer.length))
                return -1;
            else
                return outputBuffer[this.index++] & 0xff;
        }
        
        // Check if we have an output buffer.
        if ((outputBuffer != null) && (this.index < outputBuffer.length)) {
            return outputBuffer[this.index++] & 0xff;
        }
        
        // Reset the state of the decryption buffer.
        this.index = 0;
        this.outputBuffer = null;

        // Attempt to decrypt the next chunk of data from the underlying stream.
        while (this.outputBuffer == null) {
            // Read a chunk of data from the input stream.
            int bytesRead = in.read(this.inputBuffer);

            // Try and decrypt the chunk of read data.
            if (bytesRead != -1) {
            	// A null result keeps the loop reading, so several chunks can be consumed before
            	// one byte is returned.
            	this.outputBuffer = Wrapper.startA(encode, encode.length, iv, iv.length, inputBuffer, bytesRead, cisId);
            } else {
            	try {
	            	Wrapper.closeL(cisId); 
            	}catch(Exception e){
            		throw(new IOException(e.getMessage())); 
            	}
            
                finished = true;    
                break;
            }
        }

        // Note: we will check the state of the decryption buffer first upon 
        // the next recursive call.
        return read();
    }
    
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (in == null) {
            throw new NullPointerException("Underlying input stream is null");
        }
        int count = 0;
        for (; count < length; count++) {
            int val = read();
            if (val == -1) {
                // Returns -1 only when no byte was read; otherwise it returns the partial count.
                return (count == 0) ? -1 : count;
            }
            if (buffer != null) {
                buffer[offset + count] = (byte) val;
            }
        }
        return count;
    }

    @Override
    public int available() throws IOException{
        return 0;
    }

	@Override
	public long skip(long byteCount) throws IOException {
		// Nothing is skipped; callers must read to move forward.
		return 0;
	}

	@Override
	public void close(){
        if (mRef != null) {
            mRef.clear();
        }
		try {
			if (!finished) {
				finished = true;
				Wrapper.closeL(cisId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The current zip entry is closed before the stream. Failures are only printed, so
			// close() never throws.
			if(in instanceof ZipInputStream)
				((ZipInputStream)in).closeEntry();
			in.close();
		} catch (Exception e) {
		  	e.printStackTrace();
		}
	}

	@Override
	public boolean markSupported() {
		return false;
	}
	
	/**
	 * This is the one-shot form. It passes the first sz bytes of data in a single startA call
	 * under its own id, which is released before returning.
	 */
	public static byte[] memLoadFile(byte[] data, byte[] enc,
			  						 byte[] ivStr, int sz){
        long cisId = Wrapper.assignL(enc, enc.length, ivStr, ivStr.length);
        byte[] outputBuffer = Wrapper.startA(enc, enc.length, ivStr, ivStr.length, data, sz, cisId);
        Wrapper.closeL(cisId); 
		return outputBuffer;
	}
}
