/*
 * Stand-in for iText, which is not to be used here (its licence): the iText classes and members
 * that CreatePdfViewModel calls, handing the real work on to Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.PageSize;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.IOException;

public class PdfDocument {
    private final PDDocument document = new PDDocument();
    private final PdfWriter writer;

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
    }

    public void addNewPage(PageSize pageSize) {
        document.addPage(new PDPage(new PDRectangle(pageSize.getWidth(), pageSize.getHeight())));
    }

    public int getNumberOfPages() {
        return document.getNumberOfPages();
    }

    /**
     * The PDFBox document behind this one, that the layout draws on.
     */
    public PDDocument getPdfBoxDocument() {
        return document;
    }

    /**
     * Writes the PDF to the writer and closes both.
     */
    public void close() throws IOException {
        try {
            document.save(writer);
        } finally {
            document.close();
            writer.close();
        }
    }
}
