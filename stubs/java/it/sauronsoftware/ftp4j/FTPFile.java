package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's listing entry: a name and whether it is a file or a directory.
 */
public class FTPFile {

    public static final int TYPE_FILE = 0;

    public static final int TYPE_DIRECTORY = 1;

    private final String name;

    private final int type;

    FTPFile(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
