// Stand-in for the PDF viewer library (see PDFView): the error callback M12_I09 passes.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
