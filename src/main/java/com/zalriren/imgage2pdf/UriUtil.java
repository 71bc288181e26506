package com.zalriren.imgage2pdf;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.ContactsContract;

public class UriUtil {

    /**
     * True for a content URI served by the contacts provider, such as a contact's photo.
     */
    public static boolean isLocalContactUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && ContactsContract.AUTHORITY.equals(uri.getAuthority());
    }
}
