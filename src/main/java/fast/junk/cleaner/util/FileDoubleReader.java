/*
 * Reads the first line of a text file and parses it as a double, returning null when the file has
 * no line or the line is not a number.
 */
package fast.junk.cleaner.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

public class FileDoubleReader {
    public FileDoubleReader() {}

    /**
     * A missing file escapes as FileNotFoundException through sneakyThrow even though no throws
     * clause names it, so callers must catch Exception to handle it. Other read errors are printed
     * and give null. A line "42.5" returns 42.5, while "42.5 C" returns null.
     */
    public static Double readDoubleFromFile(String path) {
        try {
            Double value = null;

            try {
                File file = new File(path);
                FileInputStream is = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line =  br.readLine();
                br.close();
                isr.close();
                is.close();
                if (line != null) {
                    try {
                        value = Double.parseDouble(line);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return value;
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // declared return type only lets the caller write throw before the call.
        throw (T) thrown;
    }
}
