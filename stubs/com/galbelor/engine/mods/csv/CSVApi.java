// Stand-in for the galbelor engine's CSV array variables (the engine is not in the repository): rows of
// quoted fields appended to a file.
package com.galbelor.engine.mods.csv;

import com.galbelor.engine.utils.Log;

import java.io.File;
import java.io.FileWriter;

public class CSVApi {

    private final File file;

    public CSVApi(File file) {
        this.file = file;
    }

    public void AddRow(String[] fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) sb.append(',');
            sb.append('"').append(fields[i].replace("\"", "\"\"")).append('"');
        }
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            FileWriter w = new FileWriter(file, true);
            w.write(sb + System.getProperty("line.separator"));
            w.close();
        } catch (Exception e) {
            Log.debug(e);
        }
    }
}
