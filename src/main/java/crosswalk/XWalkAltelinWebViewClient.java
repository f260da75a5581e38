/*
 * This resource client intercepts each load request of a Crosswalk view and serves local files
 * itself. When Constants.CHIP_TYPE_OPEN_ENCRYPTED is false it streams plain files from the chip
 * location, and when it is true it returns streams produced by NCIS. Each URL is decoded and
 * stripped of its query before matching, while every fallback hands the untouched original URL to
 * the base client. Except for system.ini, a path is served only after its canonical form is
 * checked against the chip location or the catalog content path.
 */
package crosswalk;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class XWalkAltelinWebViewClient extends XWalkResourceClient {

    private String TAG = "Content Test ";
    /**
     * This context is handed to NCIS and DeviceUtils when serving encrypted content.
     */
    private Context mContext;


    public XWalkAltelinWebViewClient(XWalkView view, Context context) {
        super(view);
        mContext = context;
    }

    public interface CloseCallBack {
        void onClose();
    }



    /**
     * Branches are tried from top to bottom, and the first one that returns wins. A failed read of
     * system.ini prints its stack trace and falls through to the later branches.
     */
    @Override
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        Log.e("XWalkAltelinWebViewClient", "XWalkAltelinWebViewClient request " + url);
        // the default handler gets the request as it came in
        String requestUrl = url;
        // Percent-escapes are decoded first, so prefix checks and file paths see real characters;
        // for example, %20 becomes a space.
        url = Uri.decode(url);
        String ParamsRemoved = removeParams(url);
        Log.e("XWalkAltelinWebViewClient", "XWalkAltelinWebViewClient request " + ParamsRemoved);
        url = ParamsRemoved;

        // The lowercased copy is used only for matching; url keeps its case for building file
        // paths.
        String lowerUrl = url.toLowerCase();

        // MathJax files under this app data directory always go to the default handler.
        if (lowerUrl.startsWith("file:///data/data/com.schand.mystudygear/mathjax/")) {
            return super.shouldInterceptLoadRequest(view, requestUrl);

        }

        if (Constants.CHIP_TYPE_OPEN_ENCRYPTED && "file:///educhip/configuration/system.ini".equalsIgnoreCase(lowerUrl)) {
            try {
                return new WebResourceResponse("text/ini", "UTF-8", NCIS.getNCIS(Constants.getPowerChipLocation() + "/configuration/system.ini", mContext));
            }
            catch(FileNotFoundException e)
            {
                e.printStackTrace();
            }

        }

        if(!Constants.CHIP_TYPE_OPEN_ENCRYPTED && "file:///educhip/configuration/system.ini".equalsIgnoreCase(lowerUrl)) {
            try {
                File file = new File(Constants.getPowerChipLocation() + "/configuration/system.ini");
                Log.e("XWalkAltelinWebViewClient","url file length "+file.length());
                return new WebResourceResponse("text/ini", "UTF-8", new FileInputStream(file));
            }
            catch(FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        // With a plain chip, every URL that reaches this point is either served as a raw file or
        // delegated, so none of them reach the encrypted branches below.
        if (!Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
            if (!lowerUrl.startsWith(("file://" + Constants.getPowerChipLocation()).toLowerCase())) {
                return super.shouldInterceptLoadRequest(view, requestUrl);
            }
            String[] result = url.split("file://");
            try
            {
                File file = new File(result[1]);
                // The prefix test above works on the raw string, so a path containing ../ can
                // match it yet resolve outside the root; this canonical check catches that case.
                if (!isInsideChipLocation(result[1])) {
                    return super.shouldInterceptLoadRequest(view, requestUrl);
                }
                Log.e("XWalkAltelinWebViewClient","url file length "+file.length());
                return new WebResourceResponse(null, null, new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return super.shouldInterceptLoadRequest(view, requestUrl);
            } catch (Exception e) {
                e.printStackTrace();
                return super.shouldInterceptLoadRequest(view, requestUrl);
            }


        }

        if(Constants.CHIP_TYPE_OPEN_ENCRYPTED)
        {
            // A path under the app data directory is served through NCIS when its canonical form
            // lies inside the content path. On any exception, the request falls through to the
            // next branch.
            if(lowerUrl.startsWith("file:///data/data/") && isInsideContentPath(url.substring("file://".length())))
            {
                url = url.replace("file://" + AltelinCatalog.getinstance().getContentPath(), "");
                try {
                    return NCIS.getWebResourceResponse(url, mContext);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * for All JS, CSS, etc file in Encrypted format
         */
        if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {


            // By Java operator precedence, this reads as (not an asset URL and under the chip
            // location) or the system.ini URL.
            if (!lowerUrl.startsWith("file:///android_asset/") && lowerUrl.startsWith(("file://" + Constants.getPowerChipLocation()).toLowerCase())
            || "file:///educhip/configuration/system.ini".equalsIgnoreCase(lowerUrl)) {

                String[] result;
                result = url.split("file://");
                if (result.length < 2) return super.shouldInterceptLoadRequest(view, requestUrl);
                // system.ini is exempt from the containment check; every other path must resolve
                // under the chip location.
                if (!"file:///educhip/configuration/system.ini".equalsIgnoreCase(lowerUrl)
                        && !isInsideChipLocation(result[1])) {
                    return super.shouldInterceptLoadRequest(view, requestUrl);
                }
                Log.e("XWalkAltelinWebViewClient", "url b-0 " + result[0]);
                Log.e("XWalkAltelinWebViewClient", "url b-1 " + result[1]);
                DeviceUtils.getEduchipMountPoint(mContext);
                String contentPath = AltelinCatalog.getinstance().getContentPath();
                String replacedUrl = result[1].replace(contentPath, "");

                Log.e("XWalkAltelinWebViewClient", "url b-1 " + result[1]);
                // Normalizes the letter case of the config path when it matches ignoring case.
                if("/configuration/system.ini".equalsIgnoreCase(replacedUrl))
                {
                    replacedUrl = "/configuration/system.ini";
                }

                try {
                    return NCIS.getWebResourceResponse(replacedUrl, mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    return super.shouldInterceptLoadRequest(view, requestUrl);
                }
            }
        }

        return super.shouldInterceptLoadRequest(view, requestUrl);
    }

    /**
     * Returns true when the path, with . and .. resolved, equals the chip location or lies below
     * it. The comparison ignores case, and any resolution error gives false.
     */
    private boolean isInsideChipLocation(String path) {
        try {
            String base = new File(Constants.getPowerChipLocation()).getCanonicalPath().toLowerCase();
            String target = new File(path).getCanonicalPath().toLowerCase();
            // The trailing separator stops a sibling such as /mnt/chip2/x from matching the base
            // /mnt/chip.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Compares canonical, lowercased paths against the content path. If the path cannot be
     * resolved this returns false.
     */
    private boolean isInsideContentPath(String path) {
        try {
            String base = new File(AltelinCatalog.getinstance().getContentPath()).getCanonicalPath().toLowerCase();
            String target = new File(path).getCanonicalPath().toLowerCase();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // Unlike the chip check, the content path itself does not match; only entries below it
            // do.
            return target.startsWith(prefix);
        } catch (Exception e) {
            return false;
        }
    }

    private String removeParams(String url) {

        StringBuilder newUrl = new StringBuilder();

        for (int i = 0; i < url.length(); ++i) {
            char currentChar = url.charAt(i);
            if (currentChar == '?') {
                break;
            }
            newUrl.append(currentChar);
        }

        return newUrl.toString();
    }
}
