// Stand-in for the PDF viewer view (com.github.mhiew:android-pdf-viewer), written from M12_I09's
// calls. The served library renders through pdfium's native code, which cannot load on the JVM, so
// this plain renderer reads the document, counts its pages and draws one blank sheet per page shown
// (no page content is rendered). Not-a-PDF or an unreadable stream reaches onError.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final Paint paint = new Paint();
    private int shownPages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int margin = 16, height = getWidth() * 4 / 3;
        for (int i = 0; i < shownPages; i++) {
            int top = margin + i * (height + margin);
            canvas.drawRect(margin, top, getWidth() - margin, top + height, paint);
        }
    }

    public class Configurator {
        private final InputStream stream;
        private int[] pages;
        private OnErrorListener onError;
        private OnLoadCompleteListener onLoad;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator pages(int... pages) {
            this.pages = pages;
            return this;
        }

        /**
         * These setters ignore their arguments in this stub, while the library applies them to
         * swiping, zoom, the first page shown and annotations.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /**
         * The password is ignored here, while the library passes it to pdfium to open an encrypted
         * document.
         */
        public Configurator password(String password) {
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        /**
         * Loads on the calling thread here, so onLoad or onError runs before load returns; the
         * library decodes in a background task and calls back later.
         */
        public void load() {
            int count;
            try {
                count = countPages(stream);
            } catch (IOException e) {
                if (onError != null) {
                    onError.onError(e);
                }
                return;
            }
            // Only the listed pages that exist are shown, as many times as they are listed.
            int shown = 0;
            for (int page : pages != null ? pages : new int[0]) {
                shown += page < count ? 1 : 0;
            }
            shownPages = pages != null ? shown : count;
            invalidate();
            if (onLoad != null) {
                onLoad.loadComplete(count);
            }
        }
    }

    private static int countPages(InputStream stream) throws IOException {
        if (stream == null) {
            throw new IOException("no document");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = stream.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        stream.close();
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF document");
        }
        int count = 0;
        for (Matcher m = PAGE.matcher(text); m.find(); ) {
            count++;
        }
        return count;
    }
}
