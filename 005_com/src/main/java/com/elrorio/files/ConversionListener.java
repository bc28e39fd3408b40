/*
 * Callback interface notified with a FileConversionEvent once a file conversion completes.
 */
package com.elrorio.files;

import com.elrorio.file.FileConversionEvent;
import java.util.EventListener;

public interface ConversionListener extends EventListener {

    void onConverted(FileConversionEvent e);
}
