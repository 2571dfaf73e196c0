package app.format;

import java.io.File;

public class FilePathUtils {
    public FilePathUtils() {
    }

    private static String stripNulls(String path) {
        if (path.contains("\u0000")) {
            path = path.replace("\u0000", "");
        }

        return path;
    }

    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        } else {
            int index = indexOfExtension(filename);
            return index == -1 ? "" : filename.substring(index + 1);
        }
    }

    public static final String EXTENSION_SEPARATOR = Character.toString('.');
    private static final char SEPARATOR_CHAR = File.separatorChar;
    private static char separator;

    static {
        if (isWindows()) {
            separator = '/';
        } else {
            separator = '\\';
        }
    }

    static boolean isWindows() {
        return SEPARATOR_CHAR == '\\';
    }

    public static int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        } else {
            int extensionPos = filename.lastIndexOf(46);
            int lastSeparator = indexOfLastSeparator(filename);
            return lastSeparator > extensionPos ? -1 : extensionPos;
        }
    }

    public static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        } else {
            int lastUnixPos = filename.lastIndexOf(47);
            int lastWindowsPos = filename.lastIndexOf(92);
            return Math.max(lastUnixPos, lastWindowsPos);
        }
    }

    public static String removeExtension(String path) {
        if (path == null) {
            return null;
        } else {
            String newPath = stripNulls(path);
            int extensionPos = indexOfExtension(newPath);
            return extensionPos == -1 ? newPath : newPath.substring(0, extensionPos);
        }
    }
}
