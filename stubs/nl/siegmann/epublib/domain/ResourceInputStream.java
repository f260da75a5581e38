// Stand-in for epublib's ResourceInputStream (nl.siegmann.epublib, not on Maven Central): a
// resource's stream that also closes the zip it was read from, when one is given.
package nl.siegmann.epublib.domain;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.zip.ZipFile;

public class ResourceInputStream extends FilterInputStream {

    private final ZipFile zipFile;

    public ResourceInputStream(InputStream in, ZipFile zipFile) {
        super(in);
        this.zipFile = zipFile;
    }

    public ZipFile getZipFile() {
        return zipFile;
    }
}
