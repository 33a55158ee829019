/*
 * FilenameFilter that accepts names ending in bin or mnn and ignores the directory it is given.
 */
package app.ime.serve;

import java.io.File;
import java.io.FilenameFilter;

public final class DictFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        // Only the suffix is checked, with no dot, so "a.bin", "m.mnn" and also "cabin" are
        // accepted.
        return name.endsWith("bin") || name.endsWith("mnn");
    }
}
