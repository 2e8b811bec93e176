/*
 * A resource cache for PDF rendering whose put overloads, as overridden here, store nothing.
 * Fonts, images, colour spaces, patterns, shadings, graphics states and property lists are
 * therefore not kept between lookups and are read from the document again when they are needed.
 * AndroidPdfParser installs it when rendering pages to bitmaps, which keeps memory low.
 */
package com.hihonor.searchservice.server.internal.contentservice.pdfparser;

import com.tom_roush.pdfbox.cos.COSObject;
import com.tom_roush.pdfbox.pdmodel.DefaultResourceCache;
import com.tom_roush.pdfbox.pdmodel.documentinterchange.markedcontent.PDPropertyList;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.graphics.PDXObject;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDColorSpace;
import com.tom_roush.pdfbox.pdmodel.graphics.pattern.PDAbstractPattern;
import com.tom_roush.pdfbox.pdmodel.graphics.shading.PDShading;
import com.tom_roush.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

import java.io.IOException;

public class PdfCustomDefaultResource extends DefaultResourceCache {
    /**
     * Property lists are dropped just like the other resource kinds; this overload declares no
     * IOException.
     */
    @Override
    public void put(COSObject indirect, PDPropertyList propertyList) {
    }

    @Override
    public void put(COSObject indirect, PDFont font) throws IOException {
        // Do nothing
    };


    @Override
    public void put(COSObject indirect, PDXObject xobject) throws IOException {
        // Do nothing
    };


    @Override
    public void put(COSObject indirect, PDColorSpace colorSpace) throws IOException {
        // Do nothing
    };


    @Override
    public void put(COSObject indirect, PDAbstractPattern pattern) throws IOException {
        // Do nothing
    };


    @Override
    public void put(COSObject indirect, PDShading shading) throws IOException {
        // Do nothing
    };


    @Override
    public void put(COSObject indirect, PDExtendedGraphicsState extGState) {
        // Do nothing
    }

}
