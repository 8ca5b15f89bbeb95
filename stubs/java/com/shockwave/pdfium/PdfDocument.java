// Stand-in for PdfiumAndroid's com.shockwave.pdfium.PdfDocument (not served by Maven Central; the
// real one reads the PDF through the native Pdfium library). Only Meta is used: the stand-in
// PDFView opens files with android.graphics.pdf.PdfRenderer, which reads no metadata, so every
// field is empty.
package com.shockwave.pdfium;

public class PdfDocument {

    public static class Meta {
        public String getTitle() {
            return "";
        }

        public String getAuthor() {
            return "";
        }

        public String getSubject() {
            return "";
        }

        public String getKeywords() {
            return "";
        }

        public String getCreator() {
            return "";
        }

        public String getProducer() {
            return "";
        }

        public String getCreationDate() {
            return "";
        }

        public String getModDate() {
            return "";
        }
    }
}
