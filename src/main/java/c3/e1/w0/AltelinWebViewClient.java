/*
 * Intercepts WebView resource requests and serves local content from the chip location or the
 * catalog content path, either as plain file streams or through NCIS, depending on
 * Constants.CHIP_TYPE_OPEN_ENCRYPTED. Each URL is decoded and cut at its query, then tested
 * against a fixed chain of prefixes; the first branch that returns wins, and unmatched URLs fall
 * back to the default WebViewClient handling. For unencrypted chips the unencrypted branch settles
 * every request, so the data-directory and later NCIS branches run only for encrypted chips. The
 * method is synchronized, so concurrent loads are handled one at a time.
 */
package c3.e1.w0;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class AltelinWebViewClient extends WebViewClient {

    /**
     * Context handed to NCIS; stays null when the no-argument constructor is used.
     */
    private Context mContext;
    private String TAG = "Content Test ";

    public interface CloseCallBack {
        void onClose();
    }

    public AltelinWebViewClient() {

    }

    public AltelinWebViewClient(Context ctx) throws NoSuchAlgorithmException, NoSuchPaddingException {
        mContext = ctx;
    }

    @Override
    public synchronized WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Log.e("AltelinWebViewClient", "AltelinWebViewClient request " + url);

        // Removing url params append to the url after '?'
        String testURL = removeParams(Uri.decode(url));
        Log.e("AltelinWebViewClient", "AltelinWebViewClient request " + testURL);
        // The lower-cased copy is used only for prefix and equality tests; testURL keeps its case
        // because file paths are built from it.
        String testURLLower = testURL.toLowerCase();

        // Requests under the mathjax folder of the app data directory skip all custom handling and
        // load normally.
        if (testURLLower.startsWith("file:///data/data/com.schand.mystudygear/mathjax/")) {
            return (super.shouldInterceptRequest(view, url));
        }

        // For encrypted chips, the virtual system.ini URL maps to configuration/system.ini under
        // the chip location and is opened through NCIS.getNCIS; a FileNotFoundException is only
        // printed, and control continues to the later checks.
        if (Constants.CHIP_TYPE_OPEN_ENCRYPTED && "file:///educhip/configuration/system.ini".equalsIgnoreCase(testURLLower)){
            try {
                String systemPath = Constants.getPowerChipLocation() + "/configuration/system.ini";
                InputStream stream = NCIS.getNCIS(systemPath, mContext);
                return new WebResourceResponse("text/ini", "UTF-8", stream);
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Same mapping for unencrypted chips, but the file is read straight from disk and served
        // as text/ini in UTF-8.
        if (!Constants.CHIP_TYPE_OPEN_ENCRYPTED && "file:///educhip/configuration/system.ini".equalsIgnoreCase(testURLLower)){
            try {
                File file = new File(Constants.getPowerChipLocation() + "/configuration/system.ini");
                Log.e("AltelinWebViewClient","url file length " + file.length());
                FileInputStream stream = new FileInputStream(file);
                return new WebResourceResponse("text/ini", "UTF-8", stream);
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Unencrypted chips end inside this block on every path: files under the chip location are
        // streamed raw, and everything else goes to the default handler.
        if (!Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
            if (testURLLower.startsWith(("file://"+Constants.getPowerChipLocation()).toLowerCase())){
                String[] str = testURL.split("file://");
                try {
                    File file = new File(str[1]);
                    // Rejects paths that resolve outside the chip location once canonicalized,
                    // such as ones climbing out with "..".
                    if (!isInsideDirectory(file, new File(Constants.getPowerChipLocation()))) {
                        return (super.shouldInterceptRequest(view, url));
                    }
                    Log.e("AltelinWebViewClient","url file length " + file.length());
                    FileInputStream stream = new FileInputStream(file);
                    // No MIME type or encoding is supplied for these raw chip files.
                    return new WebResourceResponse(null, null, stream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return (super.shouldInterceptRequest(view, url));
            } else {
                return (super.shouldInterceptRequest(view, url));
            }
        }

        // Encrypted case: data-directory URLs that resolve inside the catalog content path are
        // served through NCIS; if the check fails or anything throws, control falls through to the
        // next test.
        if (testURLLower.startsWith("file:///data/data/")) {
            String app_name = "file://"+ AltelinCatalog.getinstance().getContentPath();
            try {
                if (isInsideDirectory(new File(testURL.substring("file://".length())), new File(AltelinCatalog.getinstance().getContentPath())))
                    return (NCIS.getWebResourceResponse(testURL.replace(app_name,""), mContext));
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        // && binds tighter than ||, so this matches non-asset URLs under the chip location, or the
        // system.ini URL when the earlier NCIS.getNCIS attempt threw FileNotFoundException.
        if (!testURLLower.startsWith("file:///android_asset/") &&
                testURLLower.startsWith(("file://" + Constants.getPowerChipLocation()).toLowerCase())
                || "file:///educhip/configuration/system.ini".equalsIgnoreCase(testURLLower)) {
            String[] frags = testURL.split("file://");
            if (frags.length < 2) {
                return (super.shouldInterceptRequest(view, url));
            } else {
                Log.e("AltelinWebViewClient","url b-0 " + frags[0]);
                Log.e("AltelinWebViewClient","url b-1 " + frags[1]);
                DeviceUtils.getEduchipMountPoint(mContext);
                String app_name = AltelinCatalog.getinstance().getContentPath();
                testURL = frags[1].replace(app_name,"");
                Log.e("AltelinWebViewClient","url b-1 " + frags[1]);

                // Brings any casing of the system.ini path, e.g. /Configuration/System.INI, to the
                // lower-case form.
                if ("/configuration/system.ini".equalsIgnoreCase(testURL)) {
                    testURL = "/configuration/system.ini";
                }

                try {
                    return NCIS.getWebResourceResponse(testURL, mContext);
                } catch (final Exception e) {
                    e.printStackTrace();
                    return (super.shouldInterceptRequest(view, url));
                }
            }
        }

        return (super.shouldInterceptRequest(view, url));
    }

    /**
     * Compares canonical, lower-cased paths and adds a trailing separator to the base so a sibling
     * sharing its prefix is excluded: base /mnt/chip accepts /mnt/chip/x.html but not
     * /mnt/chipX/x.html; throws IOException if canonicalization fails.
     */
    private boolean isInsideDirectory(File file, File base) throws IOException {
        String basePath = base.getCanonicalPath().toLowerCase();
        String filePath = file.getCanonicalPath().toLowerCase();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    private String removeParams(String testURL) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < testURL.length(); i++){
            char tempChar = testURL.charAt(i);
            if (tempChar == '?'){
                break;
            }
            strBuilder.append(tempChar);
        }
        return strBuilder.toString();
    }
}
