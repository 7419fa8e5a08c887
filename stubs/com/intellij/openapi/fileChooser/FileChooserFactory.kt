// Stand-in for the IntelliJ Platform's file chooser: the save dialog answers as a user
// who accepts the proposed name in the proposed folder, and cancels when none is proposed.
package com.intellij.openapi.fileChooser

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileWrapper
import java.io.File

/**
 * Title, description and extensions are all ignored here, unlike in the platform's dialog.
 */
class FileSaverDescriptor(title: String, description: String, vararg extensions: String)

class FileSaverDialog {
  fun save(baseDir: VirtualFile?, filename: String?): VirtualFileWrapper? =
    if (baseDir == null || filename == null) null else VirtualFileWrapper(File(baseDir.file, filename))
}

class FileChooserFactory {
  fun createSaveFileDialog(descriptor: FileSaverDescriptor, project: Project?) = FileSaverDialog()

  companion object {
    fun getInstance() = FileChooserFactory()
  }
}
