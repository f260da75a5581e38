// Stand-in for epublib's EpubReader (nl.siegmann.epublib, not on Maven Central): reads an EPUB
// zip, or the folder of an unpacked one (a downloaded book package): META-INF/container.xml ->
// package document (metadata, manifest, spine, cover) -> table of contents from the XHTML
// navigation document (NAVDocument) or else the NCX.
package nl.siegmann.epublib.epub;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.domain.TableOfContents;
import nl.siegmann.epublib.util.ResourceUtil;
import nl.siegmann.epublib.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EpubReader {

    static final String NAMESPACE_OPF = "http://www.idpf.org/2007/opf";
    static final String NAMESPACE_DC = "http://purl.org/dc/elements/1.1/";
    static final String NAMESPACE_CONTAINER = "urn:oasis:names:tc:opendocument:xmlns:container";
    static final String NAMESPACE_NCX = "http://www.daisy.org/z3986/2005/ncx/";
    static final String[] DC_ELEMENTS = {"title", "creator", "contributor", "date", "rights",
            "identifier", "subject", "type", "description", "publisher"};

    private final String bookPath;
    private String rootFolderName;
    /** The unpacked book read, null for a zip. */
    private File folder;

    public EpubReader(String bookPath) {
        this.bookPath = bookPath;
    }

    /** Folder of the package document inside the zip, "" when it is at the top. */
    public String getRootFolderName() {
        return rootFolderName;
    }

    public Book readEpub(File file, Context context, String bookPath) throws IOException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        folder = file.isDirectory() ? file : null;
        ZipFile zipFile = folder == null ? new ZipFile(file) : null;
        try {
            String opfPath = readContainer(zipFile);
            rootFolderName = opfPath.contains("/") ? StringUtil.substringBeforeLast(opfPath, '/') : "";
            Resource.rootFolderMap.put(bookPath, rootFolderName);

            Book book = new Book();
            book.setZipFile(zipFile);
            String name = file.getName();
            book.bookFileName = name.contains(".") ? StringUtil.substringBeforeLast(name, '.') : name;
            Resource opf = new Resource(null, opfPath, "application/oebps-package+xml", path(opfPath));
            readPackage(ResourceUtil.getAsDocument(opf, zipFile, context).getDocumentElement(), book);

            Resource toc = book.getSpine().getTocResource();
            if (toc != null && "application/x-dtbncx+xml".equals(toc.getMediaType())) {
                readNcx(book, zipFile, context);
            } else if (toc != null) {
                NAVDocument.read(book, this, zipFile, context);
            }
            return book;
        } catch (IOException e) {
            close(zipFile);
            throw e;
        } catch (Exception e) {
            close(zipFile);
            throw new IOException("Not a readable EPUB: " + file.getName(), e);
        }
    }

    private static void close(ZipFile zipFile) throws IOException {
        if (zipFile != null) {
            zipFile.close();
        }
    }

    /** A file's entry name in the zip, or its path in the unpacked book's folder. */
    private String path(String name) {
        return folder == null ? name : new File(folder, name).getPath();
    }

    private String readContainer(ZipFile zipFile) throws Exception {
        String path = "META-INF/container.xml";
        Document doc = ResourceUtil.getAsDocument(new Resource(null, path, null, path(path)), zipFile, null);
        Element rootfile = DOMUtil.getFirstElementByTagNameNS(doc.getDocumentElement(),
                NAMESPACE_CONTAINER, "rootfile");
        if (rootfile == null || rootfile.getAttribute("full-path").length() == 0) {
            throw new IOException("No rootfile in " + path);
        }
        return rootfile.getAttribute("full-path");
    }

    private String zipPath(String href) {
        return path(rootFolderName.length() == 0 ? href : rootFolderName + "/" + href);
    }

    private void readPackage(Element pkg, Book book) {
        Element metadata = DOMUtil.getFirstElementByTagNameNS(pkg, NAMESPACE_OPF, "metadata");
        String coverId = null;
        if (metadata != null) {
            for (String element : DC_ELEMENTS) {
                org.w3c.dom.NodeList nodes = metadata.getElementsByTagNameNS(NAMESPACE_DC, element);
                for (int i = 0; i < nodes.getLength(); i++) {
                    book.getMetadata().add(element, nodes.item(i).getTextContent().trim());
                }
            }
            for (Element meta : DOMUtil.getChildElements(metadata, "meta")) {
                if ("cover".equals(meta.getAttribute("name"))) {
                    coverId = meta.getAttribute("content");
                }
            }
        }
        Resource nav = null;
        Element manifest = DOMUtil.getFirstElementByTagNameNS(pkg, NAMESPACE_OPF, "manifest");
        if (manifest != null) {
            for (Element item : DOMUtil.getChildElements(manifest, "item")) {
                String href = item.getAttribute("href");
                Resource resource = new Resource(item.getAttribute("id"), href,
                        item.getAttribute("media-type"), zipPath(href));
                book.getResources().add(resource);
                String properties = " " + item.getAttribute("properties") + " ";
                if (properties.contains(" nav ")) {
                    nav = resource;
                }
                if (properties.contains(" cover-image ") || resource.getId().equals(coverId)) {
                    book.setCoverImage(resource);
                }
            }
        }
        Element spine = DOMUtil.getFirstElementByTagNameNS(pkg, NAMESPACE_OPF, "spine");
        if (spine != null) {
            for (Element itemref : DOMUtil.getChildElements(spine, "itemref")) {
                Resource resource = book.getResources().getById(itemref.getAttribute("idref"));
                if (resource != null) {
                    book.getSpine().addResource(resource);
                }
            }
            Resource ncx = book.getResources().getById(spine.getAttribute("toc"));
            book.getSpine().setTocResource(nav != null ? nav : ncx);
        } else {
            book.getSpine().setTocResource(nav);
        }
    }

    private void readNcx(Book book, ZipFile zipFile, Context context) throws Exception {
        Resource ncx = book.getSpine().getTocResource();
        Element root = ResourceUtil.getAsDocument(ncx, zipFile, context).getDocumentElement();
        Element navMap = DOMUtil.getFirstElementByTagNameNS(root, NAMESPACE_NCX, "navMap");
        if (navMap != null) {
            String base = ncx.getHref().contains("/") ? StringUtil.substringBeforeLast(ncx.getHref(), '/') + "/" : "";
            book.setTableOfContents(new TableOfContents(readNavPoints(navMap, base, book)));
        }
    }

    private List<TOCReference> readNavPoints(Element parent, String base, Book book) {
        List<TOCReference> result = new ArrayList<TOCReference>();
        for (Element navPoint : DOMUtil.getChildElements(parent, "navPoint")) {
            Element label = DOMUtil.getFirstElementByTagNameNS(navPoint, NAMESPACE_NCX, "navLabel");
            Element content = DOMUtil.getFirstElementByTagNameNS(navPoint, NAMESPACE_NCX, "content");
            if (content == null) {
                continue;
            }
            String complete = base + content.getAttribute("src");
            Resource resource = book.getResources().getByHref(StringUtil.substringBefore(complete, '#'));
            if (resource == null) {
                continue;
            }
            TOCReference reference = new TOCReference(
                    label == null ? "" : label.getTextContent().trim(), resource,
                    StringUtil.substringAfter(complete, '#'));
            reference.setChildren(readNavPoints(navPoint, base, book));
            result.add(reference);
        }
        return result;
    }
}
