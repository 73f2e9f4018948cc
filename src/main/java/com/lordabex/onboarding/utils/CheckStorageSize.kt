package com.lordabex.onboarding.utils

import android.os.Environment
import android.os.StatFs

object CheckStorageSize {

    /**
     * Bytes free for the app on the data partition.
     */
    fun getAvailableInternalMemorySize(): Long {
        val stat = StatFs(Environment.getDataDirectory().path)
        return stat.availableBlocksLong * stat.blockSizeLong
    }
}
