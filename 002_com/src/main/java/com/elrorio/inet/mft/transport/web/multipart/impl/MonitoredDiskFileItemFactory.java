/*
 * Replaces each upload item the factory creates with one whose output stream is wrapped in a
 * MonitoredOutputStream. That stream reports to the single listener given at construction, so all
 * items of this factory report to the same listener.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.OutputStreamListener;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/** Creates upload items whose writes are reported to a listener (upload progress). */
public class MonitoredDiskFileItemFactory extends DiskFileItemFactory {

    private final OutputStreamListener listener;

    public MonitoredDiskFileItemFactory(OutputStreamListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName) {
        // Size threshold and repository are read at each call, so changing them on the factory
        // affects only items created afterward.
        return new MonitoredDiskFileItem(fieldName, contentType, isFormField, fileName, getSizeThreshold(), getRepository(), listener);
    }

    private static class MonitoredDiskFileItem extends DiskFileItem {
        private final OutputStreamListener listener;
        private MonitoredOutputStream out;

        MonitoredDiskFileItem(String fieldName, String contentType, boolean isFormField, String fileName,
                              int sizeThreshold, File repository, OutputStreamListener listener) {
            super(fieldName, contentType, isFormField, fileName, sizeThreshold, repository);
            this.listener = listener;
        }

        /**
         * Wraps the stream on the first call and returns that wrapper from then on, so
         * super.getOutputStream is reached only once per item.
         */
        public OutputStream getOutputStream() throws IOException {
            if (out == null) {
                out = new MonitoredOutputStream(super.getOutputStream(), listener);
            }
            return out;
        }
    }
}
