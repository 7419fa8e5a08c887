// Stand-in for the IntelliJ Platform's virtual file system: files of the local disk.
package com.intellij.openapi.vfs

import java.io.File

class VirtualFile(val file: File)

class VirtualFileWrapper(private val file: File) {
  fun getVirtualFile(createIfNeeded: Boolean): VirtualFile? {
    if (createIfNeeded) file.createNewFile()
    return if (file.exists()) VirtualFile(file) else null
  }
}

object VfsUtil {
  /**
   * The platform's saveText must run inside a write action; this one checks nothing.
   */
  fun saveText(file: VirtualFile, text: String) = file.file.writeText(text)
}
