package unnamed;

import java.io.File;

/**
 * A DataSource2 that wraps a File Object.
 */
public class FileSource extends DataSource2<File> {

    /**
     * Hands the File to DataSource2 unchanged; this class adds nothing more.
     */
    public FileSource(File data) {
        super(data);
    }
}
