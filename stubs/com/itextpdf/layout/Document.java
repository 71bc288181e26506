/*
 * Stand-in for iText, which is not to be used here (its licence): the iText classes and members
 * that CreatePdfViewModel calls, handing the real work on to Apache PDFBox.
 */
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.Image;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.IOException;

/**
 * Lays images out on the pages of a PdfDocument. Pages that an image asks for and that don't
 * exist yet are added at the document's page size.
 */
public class Document {
    private final PdfDocument pdfDocument;
    private final PageSize pageSize;

    public Document(PdfDocument pdfDocument, PageSize pageSize) {
        this.pdfDocument = pdfDocument;
        this.pageSize = pageSize;
    }

    /**
     * Draws the image at its fixed position, or at the lower left of the last page when it has
     * none.
     */
    public Document add(Image image) throws IOException {
        int pageNumber = image.getPageNumber() > 0 ? image.getPageNumber() : Math.max(1, pdfDocument.getNumberOfPages());
        while (pdfDocument.getNumberOfPages() < pageNumber) {
            pdfDocument.addNewPage(pageSize);
        }
        PDDocument document = pdfDocument.getPdfBoxDocument();
        PDPage page = document.getPage(pageNumber - 1);
        float pageWidth = page.getMediaBox().getWidth();
        PDImageXObject xObject = PDImageXObject.createFromByteArray(document, image.getImageData().getData(), "page" + pageNumber);
        try (PDPageContentStream content = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true)) {
            content.drawImage(xObject, image.getLeft(), image.getBottom(), image.getWidthOnPage(pageWidth), image.getHeightOnPage(pageWidth));
        }
        return this;
    }

    public void close() throws IOException {
        pdfDocument.close();
    }
}
