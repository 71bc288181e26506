/*
 * Integer codes, 1 to 4, for four kinds of media.
 */
package com.zalriren.imgage2pdf.utils;

public interface MediaType {
    int IMAGE = 1;
    int FILE = 2;
    int VIDEO = 3;
    int AUDIO = 4;

}
