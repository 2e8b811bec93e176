package com.hihonor.searchservice.transport;

import com.hihonor.smartsearch.dev.index.IFile;

import java.io.File;

/**
 * A file whose bytes reach the service through a file descriptor (transfersFileDescriptor), not
 * inline in the index data, so nothing is read at construction.
 */
public class AndroidFile extends IFile {
    private static final long serialVersionUID = 0;

    public AndroidFile(String filePath) {
        super(filePath, false);
    }

    @Override
    protected byte[] file2byte(File file) {
        // Returning null means no file bytes are loaded into the object.
        return null;
    }
}
