/*
 * Holds the content provider authority string shared across the app.
 */
package com.zalriren.imgage2pdf;

public interface ServerConfig {




    String FILE_PROVIDER_AUTHORITY = "com.zalriren.imgage2pdf.provider";



}
