package com.lordabex.onboarding.utils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

internal fun deleteFile(filePath: String): Boolean {
    val file = File(filePath)
    // Returns false when nothing was deleted instead of throwing.
    return file.delete()
}

internal fun readFile(filePath: String): ByteArray {
    val file = File(filePath)

    // A missing file has length 0 and yields an empty array, as does a file that fails to read;
    // lengths over Int.MAX_VALUE wrap when converted.
    val res = ByteArray(file.length().toInt())
    try {
        FileInputStream(file).use {
            BufferedInputStream(it).apply {
                read(res, 0, res.size)
                close()
            }
        }
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
        return ByteArray(0)
    }

    return res
}
