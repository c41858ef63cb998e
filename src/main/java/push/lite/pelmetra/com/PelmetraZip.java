package push.lite.pelmetra.com;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class PelmetraZip implements TypeDefine {
    private static String TAG = "Zip";
    /**
     * 4 MiB; zip uses it both for its read array and for each BufferedInputStream, so about 8 MiB
     * is held while a file is being copied.
     */
    static final int BUFFER_SIZE = 4 * 1024 * 1024;

    public static String ZipToAvz(Context context, String avcFile) {
        try {
            // Drops the last four characters, assuming a four-character extension: "/x/rec.avc"
            // gives "/x/rec.avz" and "/x/rec.idx".
            String avzFile = avcFile.substring(0, avcFile.length() - 4) + ".avz";
            String idxFile = avcFile.substring(0, avcFile.length() - 4) + ".idx";

            String all_files[] = new String[2];
            all_files[0] = avcFile;
            all_files[1] = idxFile;

            String tmpFolder = PelmetraLib.getRootDir(context) + "/EagleEyes";
            File eaglefile = new File(tmpFolder);
            if (!eaglefile.exists()) {
                // mkdir creates one level only, so the root directory must already exist.
                eaglefile.mkdir();
            }

            String exportPath = PelmetraLib.getRootDir(context) + "/EagleEyes/export";

            File file = new File(exportPath);
            // Earlier exports are cleared before the new archive is written; the exists check
            // below recreates the folder if it is gone.
            if (file.isDirectory()) {
                PelmetraLib.deleteDirectory(file);
            }

            if (!file.exists())
                file.mkdir();

            // Only the file name is kept and moved into the export folder: "/x/rec.avz" becomes
            // ".../EagleEyes/export/rec.avz".
            avzFile = avzFile.substring(avzFile.lastIndexOf("/") + 1);
            avzFile = file.toString() + "/" + avzFile;
            Log.v(TAG, "avcPath = " + avcFile);
            Log.v(TAG, "avzFile = " + avzFile);

            zip(all_files, avzFile);

            // zip catches errors raised while adding entries, so this URI is returned unless
            // opening or closing the output throws.
            return "file://" + avzFile;
        } catch (Exception e) {
            Log.e(TAG, "e=" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public static void zip(String[] files, String zipFile) throws IOException {
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            byte data[] = new byte[BUFFER_SIZE];

            for (int i = 0; i < files.length; i++) {
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    // Entries are stored flat under their bare file names, so unzip recreates them
                    // directly in the target folder.
                    ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            out.close();
        }
    }

    public static String AvzUnZip(String inFile, String outFolder) {
        String file = null;
        try {
            file = unzip(inFile, outFolder);
        } catch (Exception e) {
        }
        return file;
    }

    public static String unzip(String zipFile, String location) throws IOException {
        String returnAvcPath = null;
        int idxFound = 0;
        int size;
        // This local 4096 shadows the class-wide 4 MiB constant, so extraction uses 4 KiB buffers.
        int BUFFER_SIZE = 4096;
        try {
            Log.v("GG", "zipFile: " + zipFile);
            Log.d("GG", "location: " + location);

            File file = new File(location);
            if (file.isDirectory()) {
                PelmetraLib.deleteDirectory(file);
            }

            if (!file.isDirectory()) {
                file.mkdirs();
            }

            // The trailing separator keeps a sibling such as "/a/out2" from passing a prefix check
            // against "/a/out".
            String basePath = file.getCanonicalPath() + File.separator;

            FileInputStream fin = new FileInputStream(zipFile);
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
            ZipEntry entry = null;

            while ((entry = zin.getNextEntry()) != null) {
                Log.d("GG", " ----- ");
                Log.d("GG", "Zip Entry: " + entry.toString());

                String entryName = entry.getName();
                Log.d("GG", location + entryName);

                // location must end with a separator: "/a/out" plus "rec.avc" gives
                // "/a/outrec.avc", which fails the check below and is skipped.
                File unzipFile = new File(location + entryName);
                // Entries such as "../x" that resolve outside the target folder are skipped.
                if (!unzipFile.getCanonicalPath().startsWith(basePath)) {
                    Log.d("GG", "Outside of location! Skip");
                    continue;
                }
                // The folder was just cleared, so an existing path means a repeated entry name;
                // the first copy is kept.
                if (unzipFile.exists()) {
                    Log.d("GG", "Already exist! Skip");
                    continue;
                }

                if (entry.isDirectory()) {
                    /*
                     * If the entry is a directory, make the directory.
                     */
                    Log.d("GG", "make dir: " + unzipFile.getPath());
                    unzipFile.mkdirs();

                } else {
                    /*
                     * If not, unzip the file.
                     */
                    Log.d("GG", "unzip: " + unzipFile.getPath());

                    // Any .idx entry sets the flag, and the last .avc entry written becomes the
                    // result.
                    if (unzipFile.getPath().endsWith(".idx")) {
                        idxFound = 1;
                    } else if (unzipFile.getPath().endsWith(".avc")) {
                        returnAvcPath = unzipFile.getPath();
                    }

                    // Parent folders are not created here, so an entry whose folder was not made
                    // by an earlier directory entry throws and the method returns null.
                    FileOutputStream out = new FileOutputStream(unzipFile);
                    BufferedOutputStream buffout = new BufferedOutputStream(out, BUFFER_SIZE);
                    byte[] buffer = new byte[BUFFER_SIZE];

                    /*
                     * Read a chunk of bytes from the zip into the buffer and then
                     * write the buffer into the file. until no more bytes to read.
                     */
                    while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        buffout.write(buffer, 0, size);
                    }

                    buffout.flush();
                    buffout.close();
                }

            }
            zin.close();

            Log.d("GG", " ------------ ");
            Log.v("GG", " - Finished - ");

            {
                // The archive is removed once extraction completes, even when no .idx was found.
                File f = new File(zipFile);
                if (f.isFile()) {
                    f.delete();
                    Log.i("GG", " -- deleted -- ");
                }
            }
            // Without an index file the recording is not usable
            if (idxFound == 0) {
                returnAvcPath = null;
            }
        } catch (Exception e) {
            // On any error the result is null and the archive is not deleted, because deletion
            // happens only after the loop.
            e.printStackTrace();
            Log.e("GG", "e=" + e.toString());
            return null;
        }

        return returnAvcPath;
    }

}
