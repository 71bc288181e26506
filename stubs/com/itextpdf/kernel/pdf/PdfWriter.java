/*
 * Stand-in for iText, which is not to be used here (its licence): the iText classes and members
 * that CreatePdfViewModel calls, handing the real work on to Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * Where the document's PDF is written; closed with the document.
 */
public class PdfWriter extends FilterOutputStream {

    public PdfWriter(OutputStream out) {
        super(new BufferedOutputStream(out));
    }

    public PdfWriter(String filename) throws FileNotFoundException {
        this(new FileOutputStream(filename));
    }
}
