// Stand-in for the IntelliJ Platform's project: a base folder and the entities of its workspace model.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.workspace.storage.WorkspaceEntity
import java.io.File

class Project(val basePath: String?, val entities: List<WorkspaceEntity>)

abstract class DumbAwareAction(text: String?) : AnAction(text)

object ProjectUtil {
  fun guessProjectDir(project: Project): VirtualFile? =
    project.basePath?.let { File(it) }?.takeIf { it.isDirectory }?.let { VirtualFile(it) }
}
