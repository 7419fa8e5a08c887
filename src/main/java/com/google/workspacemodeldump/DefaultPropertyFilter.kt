package com.google.workspacemodeldump

import com.intellij.platform.workspace.storage.WorkspaceEntity

/** Function reference to [defaultPropertyFilter], used as the default filter of dumpWorkspaceModel. */
internal object DefaultPropertyFilter : (WorkspaceEntity, String, Any?) -> Any? {
  /**
   * Passes all three arguments through unchanged; the filtering rules live in
   * defaultPropertyFilter.
   */
  override fun invoke(entity: WorkspaceEntity, propertyName: String, value: Any?): Any? =
    defaultPropertyFilter(entity, propertyName, value)
}
