package com.elrorio.files;

import java.util.EventListener;

public interface ConversionListener extends EventListener {

    void onConverted(ConversionEvent e);
}
