/*
 * Filters directory listings down to the file names that ResourceServe.matchDictName matches,
 * logging every name it is asked about.
 */
package app.ime.serve;

import app.util.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;

public final class DownloadZipFilter implements FilenameFilter {
    public final ResourceServe resourceServe;

    public DownloadZipFilter(ResourceServe resourceServe) {
        this.resourceServe = resourceServe;
    }

    @Override
    public boolean accept(File dir, String name) {
        Logger.d("ResourceServeImpl", "deleteDownloadZip filter:" + name);
        Matcher match = resourceServe.matchDictName(name);
        // A null Matcher rejects the name; otherwise find accepts a match anywhere in the name.
        return match != null && match.find();
    }
}
