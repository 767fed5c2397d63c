package BellaNo;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loaders over jar files and class folders.
 */
final class ClassLoaders {
    private ClassLoaders() {
    }

    /** A loader over the jar or folder at path; classes it lacks come from this program's loader. */
    public static ClassLoader fromPath(String path) throws java.io.IOException {
        return new URLClassLoader(new URL[] { new File(path).toURI().toURL() }, ClassLoaders.class.getClassLoader());
    }
}
