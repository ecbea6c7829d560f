/*
 * Packs the given files into one zip at zipFilePath, copying each through a shared buffer of
 * ImageSaver.bufferSize bytes. Entries are named by bare file name, so directories are dropped.
 * Two inputs with the same name make putNextEntry throw a ZipException.
 */
package viv.robotos.svat.mmhuita.comkll

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import viv.robotos.svat.mmhuita.izzy.ImageSaver

object SkinZipper {
    @Throws(IOException::class)
    fun zipFiles(files: List<File>, zipFilePath: String) {
        // The output file is created or truncated first. If it cannot be opened,
        // FileNotFoundException propagates before any input is read.
        val fos: FileOutputStream = openOutputStream(zipFilePath)
        
        var origin: BufferedInputStream? = null
        
        val data = ByteArray(ImageSaver.bufferSize)
        
        val out = ZipOutputStream(
            BufferedOutputStream(fos)
        )
        
        try {
            for (file in files) {
                val fi = FileInputStream(file)
                origin = BufferedInputStream(fi, ImageSaver.bufferSize)
                
                val entry = ZipEntry(file.name)
                out.putNextEntry(entry)
                
                var count: Int
                while (true) {
                    // read returns -1 at end of file; otherwise only count bytes are written, so a
                    // short final chunk is copied exactly.
                    count = origin?.read(data, 0, ImageSaver.bufferSize) ?: throw NullPointerException()
                    if (count == -1) break
                    out.write(data, 0, count)
                }
                
                origin?.close()
            }
        } finally {
            // Closing the stream also writes the zip's central directory, so it runs even when
            // copying fails.
            out.close()
        }
    }
    
    @Throws(FileNotFoundException::class)
    private fun openOutputStream(zipFilePath: String): FileOutputStream {
        return FileOutputStream(File(zipFilePath))
    }
    
}
