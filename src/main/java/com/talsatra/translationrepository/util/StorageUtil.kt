/*
 * Manages per-user translation files inside the app's private custom_field_translations directory.
 * Each user has a subfolder named by userId that holds main_archive.zip and whatever that archive
 * unzips into. createArchiveFile replaces the archive with an empty file, and unzipArchiveFile
 * expands it into the same user folder. The read and check methods then look inside the
 * per-language folders. Every public method except getArchiveFile catches exceptions, logs them
 * and returns false, null or an empty list.
 */
package com.talsatra.translationrepository.util

import android.content.Context
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import timber.log.Timber

object StorageUtil {

    private const val ARCHIVE_FILE_NAME = "main_archive.zip"
    private const val TRANSLATION_DIR_NAME = "custom_field_translations"
    private const val READ_BUFFER_SIZE = 4096

    private fun getMainTranslationFolder(context: Context): File {
        // getDir already creates the directory when missing, so this mkdir is only a fallback.
        val mainFolder = context.getDir(TRANSLATION_DIR_NAME, Context.MODE_PRIVATE)
        if (mainFolder.isDirectory.not() || mainFolder.exists().not()) {
            mainFolder.mkdir()
        }
        return mainFolder
    }

    private fun getTranslationDirForUser(context: Context, userId: String): File {
        val mainDir: File = getMainTranslationFolder(context)
        // userId becomes a path segment as given.
        val userDir = File(mainDir.absolutePath + File.separator + userId)

        // Every public accessor goes through here, so the user folder is created even by reads and
        // by cleanTranslationDirForUser.
        if (userDir.isFile || userDir.exists().not()) {
            userDir.mkdirs()
        }

        return userDir
    }

    private fun loadJSONFromInternalStorage(jsonFile: File): String? {
        var json: String? = null

        try {
            val fileInputStream = FileInputStream(jsonFile)

            val bufferedReader = BufferedReader(InputStreamReader(fileInputStream))
            val stringBuilder = StringBuilder()
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
            fileInputStream.close()
            json = stringBuilder.toString()
        } catch (ex: Exception) {
            Timber.e(ex)
        }

        return json
    }

    private fun createFile(archiveFile: File): Boolean {
        return if (!archiveFile.exists()) {
            try {
                // Returns false if the file appeared between the exists check and this call.
                archiveFile.createNewFile()
            } catch (e: IOException) {
                Timber.e(e)
                false
            }
        } else {
            true
        }
    }

    private fun getListOfItemsInsideDirectory(directory: File): List<String> {
        val list = mutableListOf<String>()
        if (directory.exists() && directory.isDirectory) {
            val files = directory.listFiles()
            files?.let {
                list.addAll(it.map { f -> f.name })
            }
        }
        return list
    }

    private fun findTranslationFile(
        context: Context,
        userId: String,
        directoryName: String
    ): File? {
        val userDir: File = getTranslationDirForUser(context, userId)
        val files = File(userDir, directoryName)
        // Takes the first listed file; which one is unspecified when the folder holds several.
        return if (files.isDirectory) {
            files.listFiles()?.firstOrNull()
        } else null
    }

    private fun deleteDirectoryWithContents(directory: File): Boolean {
        Timber.d("deleting dir: ${directory.absolutePath}")

        if (directory.exists()) {
            val files = directory.listFiles()
            files?.let {
                it.forEach { file ->
                    if (file.isDirectory) {
                        // Nested folders are emptied before the parent is deleted; individual
                        // delete results are ignored.
                        deleteDirectoryWithContents(file)
                    } else {
                        Timber.d("deleting file: ${file.absolutePath}")

                        file.delete()
                    }
                }
            }
        }
        // The result reflects only this directory. It is false if any child remained or the
        // directory never existed.
        return directory.delete()
    }

    @Throws(IOException::class)
    private fun unzip(zipFile: InputStream?, targetDirectory: File) {
        ZipInputStream(zipFile).use { zipInput ->
            var entry: ZipEntry? = null
            // nextEntry returns null once all entries are read.
            while (zipInput.nextEntry.also { entry = it } != null) {
                val filePath: String =
                    """${targetDirectory.absolutePath}${File.separator}${entry!!.name}"""
                // reject entries that would be written outside the target directory
                if (!File(filePath).canonicalPath.startsWith(targetDirectory.canonicalPath + File.separator)) {
                    throw IOException("Zip entry is outside of the target directory")
                }
                // extractFile creates no parent folders. A file entry whose folder was not created
                // by an earlier entry makes FileOutputStream throw, which fails the unzip.
                if (!entry!!.isDirectory) extractFile(zipInput, filePath) else File(filePath).mkdir()
                zipInput.closeEntry()
            }
        }
    }

    @Throws(IOException::class)
    private fun extractFile(zipIn: ZipInputStream, filePath: String) {
        BufferedOutputStream(FileOutputStream(filePath)).use { bos ->
            val bytesIn = ByteArray(READ_BUFFER_SIZE)
            var read = 0
            // Reads only the current entry's bytes until it reports -1.
            while (zipIn.read(bytesIn).also { read = it } != -1) {
                bos.write(bytesIn, 0, read)
            }
        }
    }

    fun createArchiveFile(context: Context, userId: String): Boolean {
        return try {
            val file = getArchiveFile(context, userId)
            // An existing archive is removed first, so createFile always yields a fresh empty
            // file.
            if (file.exists()) file.delete()
            createFile(file)
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }

    fun unzipArchiveFile(context: Context, userId: String): Boolean = try {
        val archiveFile = getArchiveFile(context, userId)
        // Extracts beside the archive in the user folder; the FileInputStream is closed by the
        // ZipInputStream's use block.
        unzip(FileInputStream(archiveFile), getTranslationDirForUser(context, userId))
        true
    } catch (e: Exception) {
        Timber.e(e)
        false
    }

    fun readTranslationFileForUserAndLang(
        context: Context,
        userId: String,
        lang: String
    ): String? =
        try {
            var jsonString: String? = null
            val userDir: File = getTranslationDirForUser(context, userId)

            val translationFolderPath: String = userDir.absolutePath + File.separator + lang

            // A missing language folder gives null here. An empty folder makes get(0) throw, which
            // the catch turns into null.
            val fileName = File(translationFolderPath).listFiles()?.get(0)

            fileName?.let {
                jsonString = loadJSONFromInternalStorage(it)
            }
            jsonString
        } catch (ex: Exception) {
            Timber.e(ex)
            null
        }

    fun readTranslationFileForUserFromDirectory(
        context: Context,
        userId: String,
        directoryName: String
    ): String? =
        runCatching {
            var jsonString: String? = null
            // findTranslationFile returns null for a non-directory or an empty folder, so this
            // path does not rely on an exception.
            findTranslationFile(context, userId, directoryName)?.let {
                jsonString = loadJSONFromInternalStorage(it)
            }
            jsonString
        }.onFailure {
            Timber.e(it)
        }.getOrNull()

    fun getArchiveFile(context: Context, userId: String): File {
        val userDir: File = getTranslationDirForUser(context, userId)
        return File(userDir, ARCHIVE_FILE_NAME)
    }

    fun checkExactTranslationFileExist(
        context: Context,
        userId: String,
        lang: String
    ): Boolean =
        try {
            val userDir: File = getTranslationDirForUser(context, userId)
            val translationFolderPath: String =
                userDir.absolutePath + File.separator + lang
            File(translationFolderPath).let {
                // True only for an existing, non-empty directory.
                it.exists() && it.isDirectory && it.listFiles()?.isNotEmpty() == true
            }
        } catch (ex: Exception) {
            Timber.e(ex)
            false
        }

    fun getUsersTranslationDirectories(
        context: Context,
        userId: String
    ): List<String> =
        try {
            // The names include main_archive.zip alongside the unzipped folders.
            getListOfItemsInsideDirectory(getTranslationDirForUser(context, userId))
        } catch (ex: Exception) {
            Timber.e(ex)
            listOf()
        }

    fun cleanTranslationDirForUser(context: Context, userId: String): Boolean =
        try {
            // Returns false if anything under the folder could not be deleted.
            deleteDirectoryWithContents(getTranslationDirForUser(context, userId))
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
}
