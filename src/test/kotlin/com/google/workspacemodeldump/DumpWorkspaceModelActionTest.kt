/*
 * Runs the dump action through the stub IDE's start and checks that it is disabled when the event
 * has no project.
 */
package com.google.workspacemodeldump

import com.intellij.idea.main
import com.intellij.idea.sampleProject
import com.intellij.openapi.actionSystem.AnActionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class DumpWorkspaceModelActionTest {
  @get:Rule
  val tmp = TemporaryFolder()

  @Test
  fun ideClickWritesTheDumpIntoTheProjectFolder() {
    // The written file must equal a dump of a freshly built copy of the same sample project.
    main(arrayOf(tmp.root.path))
    assertEquals(dumpWorkspaceModel(sampleProject(tmp.root)), File(tmp.root, "workspace-model-dump.yaml").readText())
  }

  @Test
  fun disabledWithoutProject() {
    val event = AnActionEvent(null)
    DumpWorkspaceModelAction().update(event)
    assertFalse(event.presentation.isEnabled)
  }
}
