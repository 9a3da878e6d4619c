/*
 * Checks a name for characters Windows forbids in file names, and deletes a file or a directory
 * tree. Hidden entries can be left in place, and file deletion can be forced through Apache
 * Commons IO.
 */
package tno.geoenergy.util;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import org.apache.commons.io.FileDeleteStrategy;

public class FileUtil {

    // windows defined directories and files
    public static final char[] INVALID_RESOURCE_CHARACTERS = {
            // < (less than)
            // > (greater than)
            // : (colon)
            // " (double quote)
            // / (forward slash)
            // \ (backslash)
            // | (vertical bar or pipe)
            // ? (question mark)
            // * (asterisk)
            '\\', '/', ':', '*', '?', '"', '<', '>', '|'
    };

    /**
     * Returns the first forbidden character in string order, so "a/b:c" gives "/". An empty
     * string, or one with no forbidden character, gives an empty Optional.
     */
    public static Optional<String> findFirstIllegalCharacterForFilename(String string) {
        for (char char_string : string.toCharArray()) {
            for (char char_illegal : INVALID_RESOURCE_CHARACTERS) {
                if (char_string == char_illegal) {
                    return Optional.of(char_illegal + "");
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Returns false for null. For a directory the result is only that of deleting the directory
     * itself, which fails if a skipped hidden entry or a child that could not be deleted remains.
     */
    public static boolean deleteDirectoryAndContent(File directoryToBeDeleted, boolean deleteHiddenFiles, boolean force) {

        if (directoryToBeDeleted == null) {
            return false;
        }

        if (directoryToBeDeleted.isDirectory()) {
            // recursive descend
            for (File file : directoryToBeDeleted.listFiles()) {
                // Hidden entries are deleted only when deleteHiddenFiles is true.
                if (deleteHiddenFiles | !file.isHidden()) {
                    deleteDirectoryAndContent(file, deleteHiddenFiles, force);
                }
            }
            return directoryToBeDeleted.delete();
        } else {
            // force applies only to files. A failure of FileDeleteStrategy.FORCE comes as an
            // IOException, which is printed and turned into false.
            if (!force) {
                return directoryToBeDeleted.delete();
            } else {
                try {
                    FileDeleteStrategy.FORCE.delete(directoryToBeDeleted);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        // Reached only after a forced delete that threw nothing.
        return true;
    }

}
