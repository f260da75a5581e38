/*
 * Holds the path, encryption key bytes, MIME type and length of one content file; path and key are
 * fixed by the constructor because their setters are private, while MIME type and length stay
 * changeable through public setters.
 */
package c3.e1.w0;

public class EncContentInfo {

    private String ofsFilePath = null;
    private byte[] encKey = null;
    private String mimeType;
    private long fileLength;

    /**
     * Arguments are stored as passed, with no null or range checks.
     */
    public EncContentInfo(String path, byte[] key, String mime, long length) {
        setOfsFilePath(path);
        setEncKey(key);
        setMimeType(mime);
        setFileLength(length);
    }

    public String getOfsFilePath() {
        return ofsFilePath;
    }

    private void setOfsFilePath(String ofsFilePath) {
        this.ofsFilePath = ofsFilePath;
    }

    public byte[] getEncKey() {
        return encKey;
    }

    private void setEncKey(byte[] encKey) {
        this.encKey = encKey;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getFileLength() {
        return this.fileLength;
    }

    public void setFileLength(long length) {
        this.fileLength = length;
    }
}
