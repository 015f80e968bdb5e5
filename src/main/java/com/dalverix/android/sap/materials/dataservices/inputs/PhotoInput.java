/*
 * Holds the settings for a photo input: a String value, plus five settings for maximum size, JPEG
 * compression, format and whether camera and album may be used, each starting at its public
 * default constant. retrieveCopy builds a new instance from Input's addInputValues followed by the
 * setters. equals and hashCode cover every field declared here together with Input's own equality
 * and hash. equalsServerData runs the same settings checks but leaves out value, so inputs that
 * differ only in value still match as server data.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import java.io.Serializable;

public class PhotoInput extends Input implements Serializable {

    private static final long serialVersionUID = -5649829951292068873L;

    /**
     * A new instance reports 800, camera and album enabled, "JPEG" and 80 until a setter changes
     * them; no setter checks ranges, so any int is stored as given.
     */
    private int photoMaxSize = PHOTO_MAX_SIZE_DEFAULT;
    private boolean photoEnableCamera = PHOTO_ENABLE_CAMERA_DEFAULT;
    private boolean photoEnableAlbum = PHOTO_ENABLE_ALBUM_DEFAULT;
    private String photoFormat = PHOTO_FORMAT_DEFAULT;
    private int photoJpegCompression = PHOTO_JPEG_COMPRESSION_DEFAULT;

    /**
     * Kept apart from the settings: equals and hashCode include it, equalsServerData does not.
     */
    private String value;

    public final static int PHOTO_MAX_SIZE_DEFAULT = 800;
    public final static int PHOTO_JPEG_COMPRESSION_DEFAULT = 80;
    public final static boolean PHOTO_ENABLE_CAMERA_DEFAULT = true;
    public final static boolean PHOTO_ENABLE_ALBUM_DEFAULT = true;
    public final static String PHOTO_FORMAT_JPEG = "JPEG";
    public final static String PHOTO_FORMAT_PNG = "PNG";
    /**
     * The format is a free String compared with String.equals, so "jpeg" in lower case does not
     * match PHOTO_FORMAT_JPEG.
     */
    public final static String PHOTO_FORMAT_DEFAULT = PHOTO_FORMAT_JPEG;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getPhotoMaxSize() {
        return photoMaxSize;
    }

    public void setPhotoMaxSize(int photoMaxSize) {
        this.photoMaxSize = photoMaxSize;
    }

    public boolean isPhotoEnableCamera() {
        return photoEnableCamera;
    }

    public void setPhotoEnableCamera(boolean photoEnableCamera) {
        this.photoEnableCamera = photoEnableCamera;
    }

    public boolean isPhotoEnableAlbum() {
        return photoEnableAlbum;
    }

    public void setPhotoEnableAlbum(boolean photoEnableAlbum) {
        this.photoEnableAlbum = photoEnableAlbum;
    }

    public String getPhotoFormat() {
        return photoFormat;
    }

    public void setPhotoFormat(String photoFormat) {
        this.photoFormat = photoFormat;
    }

    public int getPhotoJpegCompression() {
        return photoJpegCompression;
    }

    public void setPhotoJpegCompression(int photoJpegCompression) {
        this.photoJpegCompression = photoJpegCompression;
    }

    @Override
    public Input retrieveCopy() {
        // The copy gets every field through its setters; Strings are shared by reference, and
        // since Java strings cannot change, a later setter call on one object leaves the other as
        // it was.
        PhotoInput copy = new PhotoInput();
        addInputValues(copy);
        copy.setValue(getValue());
        copy.setPhotoMaxSize(getPhotoMaxSize());
        copy.setPhotoEnableCamera(isPhotoEnableCamera());
        copy.setPhotoEnableAlbum(isPhotoEnableAlbum());
        copy.setPhotoFormat(getPhotoFormat());
        copy.setPhotoJpegCompression(getPhotoJpegCompression());
        return copy;
    }

    @Override
    public boolean equalsServerData(Object obj) {
        // The flag starts true and the branches can only clear it. Example: two inputs that agree
        // in Input's equals and in all settings, but have value "a" and null, give true here and
        // false from equals.
        boolean same = true;
        if (this == obj)
            same = true;
        else if (obj == null)
            same = false;
        else if (!super.equals(obj))
            same = false;
        else if (getClass() != obj.getClass())
            same = false;
        else {
            PhotoInput other = (PhotoInput) obj;
            if (photoMaxSize != other.photoMaxSize)
                same = false;
            else if (photoEnableCamera != other.photoEnableCamera)
                same = false;
            else if (photoEnableAlbum != other.photoEnableAlbum)
                same = false;
            else if (photoFormat == null) {
                if (other.photoFormat != null)
                    same = false;
            } else if (!photoFormat.equals(other.photoFormat))
                same = false;
            // This check sits outside the else-if chain, so compression is compared even after the
            // format branch ran; any earlier false stays false.
            if (photoJpegCompression != other.photoJpegCompression)
                same = false;
        }
        return same;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // value is hashed as in equals, so hashCode agrees with equals but not with
        // equalsServerData; inputs that match there may still hash apart.
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        result = prime * result + photoMaxSize;
        // 1231 and 1237 are the true and false values Boolean.hashCode uses, so each flag moves
        // the hash differently.
        result = prime * result + (photoEnableCamera ? 1231 : 1237);
        result = prime * result + (photoEnableAlbum ? 1231 : 1237);
        result = prime * result + ((photoFormat == null) ? 0 : photoFormat.hashCode());
        result = prime * result + photoJpegCompression;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean same = true;
        if (this == obj)
            same = true;
        else if (obj == null)
            same = false;
        else if (!super.equals(obj))
            same = false;
        else if (getClass() != obj.getClass())
            same = false;
        else {
            PhotoInput other = (PhotoInput) obj;
            if (value == null) {
                if (other.value != null)
                    same = false;
            } else if (!value.equals(other.value))
                same = false;
            if (photoMaxSize != other.photoMaxSize)
                same = false;
            else if (photoEnableCamera != other.photoEnableCamera)
                same = false;
            else if (photoEnableAlbum != other.photoEnableAlbum)
                same = false;
            else if (photoFormat == null) {
                if (other.photoFormat != null)
                    same = false;
            } else if (!photoFormat.equals(other.photoFormat))
                same = false;
            if (photoJpegCompression != other.photoJpegCompression)
                same = false;
        }
        return same;
    }

    @Override
    public int getInputType() {
        return Input.INPUT_TYPE_PHOTO;
    }
}
