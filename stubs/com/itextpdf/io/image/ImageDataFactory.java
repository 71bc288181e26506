/*
 * Stand-in for iText, which is not to be used here (its licence): the iText classes and members
 * that CreatePdfViewModel calls, handing the real work on to Apache PDFBox.
 */
package com.itextpdf.io.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public final class ImageDataFactory {

    /**
     * Reads an image file's bytes (JPEG, PNG, GIF or BMP). Throws IllegalArgumentException for
     * bytes that are no such image.
     */
    public static ImageData create(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            throw new IllegalArgumentException("Not a supported image");
        }
        return new ImageData(bytes, image.getWidth(), image.getHeight());
    }

    public static ImageData create(String filename) throws IOException {
        return create(Files.readAllBytes(Paths.get(filename)));
    }
}
