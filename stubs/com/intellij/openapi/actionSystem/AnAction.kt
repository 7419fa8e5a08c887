// Stand-in for the IntelliJ Platform's action system: only what the plugin and the stand-in IDE call.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

enum class ActionUpdateThread { BGT, EDT }

class Presentation {
  var isEnabled = true
}

/**
 * Takes the project directly; the platform's event reads it from its data context.
 */
class AnActionEvent(val project: Project?) {
  val presentation = Presentation()
}

abstract class AnAction(text: String?) {
  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  open fun update(e: AnActionEvent) {}

  abstract fun actionPerformed(e: AnActionEvent)
}
