// Stand-in for com.radaee.view.PDFVPage of the Radaee PDF engine (a native renderer that can't be
// had): a page as laid out in a view; the viewers only hand it on.
package com.radaee.view;

public class PDFVPage {
}
