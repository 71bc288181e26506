/*
 * Keeps a renameable bucket name and a list of items that callers fill through getImages.
 */
package com.zalriren.imgage2pdf.camera;

import com.zalriren.imgage2pdf.utils.MediaFileInfo;

import java.util.ArrayList;

/**
 * A media bucket of the gallery and its items.
 */
public class Folder {
    private String folderName;
    private final ArrayList<MediaFileInfo> images = new ArrayList<>();

    public Folder(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Returns the field itself, so additions through it change this folder.
     */
    public ArrayList<MediaFileInfo> getImages() {
        return images;
    }
}
