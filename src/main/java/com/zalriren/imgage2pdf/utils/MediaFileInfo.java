/*
 * Carries the details of one media item as public fields and lets it travel inside an Android
 * Parcel. The Parcel constructor and readFromParcel read back exactly what writeToParcel writes,
 * field by field, in the same order and with the same types. A new field must go at the same
 * position in all three, or every later field is read into the wrong place. The field initialisers
 * apply only to objects built with the no-argument constructor.
 */
package com.zalriren.imgage2pdf.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

public class MediaFileInfo implements Parcelable {
    /**
     * Defaults are SourceType.LOCAL for the source, empty strings for the text fields and -1 for
     * status; after unparcelling, a text field that was written as null comes back as null, not as
     * its default.
     */
    public String source_type = SourceType.LOCAL;
    public String path = "";
    public String extension = "";
    public String thumbnail = "";
    public String name = "";
    public File localFile;
    public int id;
    public int media_id;
    public int gray_status;
    public int media_type;
    public int map_media_id;
    public int status = -1;
    public boolean isSelected = false;
    public ArrayList<String> morePages = new ArrayList<>();
    public boolean noPreview = false;
    public int size = 0;
    public String duration = "0";
    public String createdDateTime= "0";

    public MediaFileInfo() {

    }

    protected MediaFileInfo(Parcel in) {
        source_type = in.readString();
        path = in.readString();
        extension = in.readString();
        thumbnail = in.readString();
        name = in.readString();
        localFile = (File) in.readSerializable();
        id = in.readInt();
        media_id = in.readInt();
        gray_status = in.readInt();
        media_type = in.readInt();
        map_media_id = in.readInt();
        status = in.readInt();
        // Each boolean travels as one byte, 1 or 0, and any nonzero byte reads as true.
        isSelected = in.readByte() != 0;
        // If morePages was written as null, this returns null rather than an empty list.
        morePages = in.createStringArrayList();
        noPreview = in.readByte() != 0;
        size = in.readInt();
        duration = in.readString();
        createdDateTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source_type);
        dest.writeString(path);
        dest.writeString(extension);
        dest.writeString(thumbnail);
        dest.writeString(name);
        // File implements Serializable, so localFile, null included, goes through
        // writeSerializable.
        dest.writeSerializable(localFile);
        dest.writeInt(id);
        dest.writeInt(media_id);
        dest.writeInt(gray_status);
        dest.writeInt(media_type);
        dest.writeInt(map_media_id);
        dest.writeInt(status);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeStringList(morePages);
        dest.writeByte((byte) (noPreview ? 1 : 0));
        dest.writeInt(size);
        dest.writeString(duration);
        dest.writeString(createdDateTime);
    }

    /**
     * Overwrites every field of an existing instance, using the same read order as the Parcel
     * constructor.
     */
    public void readFromParcel(Parcel in) {
        source_type = in.readString();
        path = in.readString();
        extension = in.readString();
        thumbnail = in.readString();
        name = in.readString();
        localFile = (File) in.readSerializable();
        id = in.readInt();
        media_id = in.readInt();
        gray_status = in.readInt();
        media_type = in.readInt();
        map_media_id = in.readInt();
        status = in.readInt();
        isSelected = in.readByte() != 0;
        morePages = in.createStringArrayList();
        noPreview = in.readByte() != 0;
        size = in.readInt();
        duration = in.readString();
        createdDateTime= in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaFileInfo> CREATOR = new Creator<MediaFileInfo>() {
        @Override
        public MediaFileInfo createFromParcel(Parcel in) {
            return new MediaFileInfo(in);
        }

        @Override
        public MediaFileInfo[] newArray(int size) {
            return new MediaFileInfo[size];
        }
    };
}
