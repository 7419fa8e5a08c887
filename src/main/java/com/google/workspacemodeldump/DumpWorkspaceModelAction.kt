/*
 * Builds the YAML dump first, then asks for a destination through a save dialog that opens in the
 * guessed project directory. The chosen file is written inside a write action. The action is
 * enabled only while a project is available.
 */
package com.google.workspacemodeldump

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VfsUtil
import java.io.IOException

/** Writes the current workspace model (entity storage) to a YAML file. */
class DumpWorkspaceModelAction : DumbAwareAction("Dump Workspace Model (YAML)") {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // The dump is taken before the dialog opens, so it reflects the model when the action fires.
    val dump = dumpWorkspaceModel(project)
    val descriptor = FileSaverDescriptor("Save Workspace Dump", "Save as YAML", "yaml")
    val dialog = FileChooserFactory.getInstance().createSaveFileDialog(descriptor, project)
    val wrapper = dialog.save(ProjectUtil.guessProjectDir(project), "workspace-model-dump.yaml")
    // A null wrapper means the user cancelled the dialog, so nothing is written.
    if (wrapper != null) {
      try {
        // VFS changes need a write action. getVirtualFile(true) creates the file if missing; a
        // null result skips writing.
        runWriteAction {
          wrapper.getVirtualFile(true)?.let { VfsUtil.saveText(it, dump) }
        }
      } catch (ignored: IOException) {
        // Saving is best-effort; write errors are ignored.
      }
    }
  }
}
