// Stand-in for PdfiumAndroid's com.shockwave.pdfium.PdfDocument (not served by Maven Central; the
// real one reads the PDF through the native Pdfium library). Only Meta is used: the stand-in
// PDFView fills it from pdfbox-android's document information; a field the PDF lacks is empty.
package com.shockwave.pdfium;

import com.tom_roush.pdfbox.pdmodel.PDDocumentInformation;

public class PdfDocument {

    public static class Meta {
        private final PDDocumentInformation info;

        public Meta(PDDocumentInformation info) {
            this.info = info;
        }

        private String get(String key) {
            String value = info == null ? null : info.getCOSObject().getString(key);
            return value == null ? "" : value;
        }

        public String getTitle() {
            return get("Title");
        }

        public String getAuthor() {
            return get("Author");
        }

        public String getSubject() {
            return get("Subject");
        }

        public String getKeywords() {
            return get("Keywords");
        }

        public String getCreator() {
            return get("Creator");
        }

        public String getProducer() {
            return get("Producer");
        }

        public String getCreationDate() {
            return get("CreationDate");
        }

        public String getModDate() {
            return get("ModDate");
        }
    }
}
