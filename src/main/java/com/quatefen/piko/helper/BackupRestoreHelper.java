/*
 * Copies one file, or streams a set of files into a zip archive and back out again. The three
 * methods share no state. Zip stores every file under its bare name, so the archive holds a flat
 * list. UnZip writes each entry beneath one folder under that entry name, so a flat set of files
 * comes back with the names it went in with. All three stream through a small fixed buffer rather
 * than loading whole files.
 */
package com.quatefen.piko.helper;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static file helpers for copying, zipping and unzipping. A failed read or write is printed and
 * thrown on to the caller, so it can tell the user that the step failed.
 */
public class BackupRestoreHelper {
    /**
     * A null or missing source returns without copying or throwing. Otherwise FileOutputStream
     * truncates the destination, so its old content is replaced rather than appended to.
     */
    public static void CopyFile(File source, File destination) throws IOException
    {
        if(source == null || !source.exists())
        {
            System.out.println("Source File not existing!");
            return;
        }
        if(destination == null || !destination.exists())
        {
            try
            {
                // A failure here is only printed. Opening the FileOutputStream below then either
                // creates the file itself or throws.
                destination.createNewFile();
            } catch (IOException e) {
                System.out.println("Destination File coult not be created");
                e.printStackTrace();
            }
        }

        int length;
        byte[] buffer = new byte[1024];

        try (FileInputStream inputStream = new FileInputStream(source);
             OutputStream outputStream = new FileOutputStream(destination)) {
            while((length = inputStream.read(buffer)) > 0)
                outputStream.write(buffer, 0, length);

            outputStream.flush();

        } catch (FileNotFoundException e) {
           e.printStackTrace();
           throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Opening the destination truncates any existing archive. putNextEntry rejects a second entry
     * with the same name, so two sources that share a name in different folders end in a
     * ZipException, which is rethrown.
     */
    public static void Zip(File[] source, File destination) throws IOException
    {
        BufferedInputStream origin;
        int length;
        byte data[] = new byte[2048];


        try (FileOutputStream destinationFileStream = new FileOutputStream(destination);
             ZipOutputStream outputStream = new ZipOutputStream( new BufferedOutputStream(destinationFileStream))) {

            for(int i = 0; i < source.length; i++)
            {
                Log.v("Compress", "Adding: " + source[i].getAbsolutePath());
                FileInputStream fi = new FileInputStream(source[i]);
                origin = new BufferedInputStream(fi, 2048);
                try {
                    ZipEntry entry = new ZipEntry(source[i].getName());
                    // putNextEntry closes the previous entry. Closing the stream at the end of the
                    // try finishes the last entry and writes the archive's directory.
                    outputStream.putNextEntry(entry);

                    while((length = origin.read(data, 0, 2048)) != -1)
                        outputStream.write(data, 0, length);
                } finally {
                    origin.close();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static void UnZip(File source, File destinationFolder) throws IOException
    {
        try (FileInputStream fileInputStream = new FileInputStream(source);
             ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream))) {
            ZipEntry ze = null;

            while ((ze = zipInputStream.getNextEntry()) != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                String name = ze.getName();
                // The separator is appended so that a sibling such as /data/backup2 does not pass
                // as inside /data/backup. With a null folder the target resolves against the
                // working directory, and no check is made.
                File target = new File(destinationFolder, name);
                // skip entries that would be written outside the destination folder
                if (destinationFolder != null
                        && !target.getCanonicalPath().startsWith(destinationFolder.getCanonicalPath() + File.separator)) {
                    zipInputStream.closeEntry();
                    continue;
                }
                // An existing file is overwritten. A missing parent folder makes FileOutputStream
                // throw, and that exception is rethrown.
                try (FileOutputStream fileOutputStream = new FileOutputStream(target)) {
                    while ((n = zipInputStream.read(buf)) != -1) {
                        buffer.write(buf, 0, n);
                        fileOutputStream.write(buffer.toByteArray());
                        buffer.reset();
                    }
                }
                zipInputStream.closeEntry();
            }

        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
