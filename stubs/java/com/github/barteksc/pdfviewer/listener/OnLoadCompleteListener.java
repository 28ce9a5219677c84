// Stand-in for the PDF viewer library (see PDFView): the load callback M12_I09 passes.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
