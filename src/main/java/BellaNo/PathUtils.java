package BellaNo;

import java.io.File;

public class PathUtils {

    /** dir and name joined by the separator; an empty dir gives the name alone, an empty name dir and the separator. */
    public static String join(String dir, String name) {
        if (Codec.isEmpty(dir)) return name;
        return new File(dir, name).getPath() + (name.isEmpty() ? File.separator : "");
    }
}
