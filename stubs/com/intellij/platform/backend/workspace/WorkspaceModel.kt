// Stand-in for the IntelliJ Platform's workspace model service of a project.
package com.intellij.platform.backend.workspace

import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.storage.EntityStorage

class WorkspaceModel(val currentSnapshot: EntityStorage)

/**
 * A new model on every call, unlike the platform's single service per project.
 */
val Project.workspaceModel: WorkspaceModel get() = WorkspaceModel(EntityStorage(entities))
