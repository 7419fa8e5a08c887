// Stand-in for the IntelliJ Platform's workspace model storage: entities, their sources and a snapshot of them.
package com.intellij.platform.workspace.storage

interface WorkspaceEntity {
  val entitySource: EntitySource
  val entityInterface: Class<out WorkspaceEntity>
}

class VirtualFileUrl(val url: String) {
  override fun toString() = url
}

interface EntitySource {
  val virtualFileUrl: VirtualFileUrl? get() = null
}

object NonPersistentEntitySource : EntitySource

class EntityStorage(private val entities: List<WorkspaceEntity>) {
  fun entitiesBySource(sourceFilter: (EntitySource) -> Boolean) =
    entities.asSequence().filter { sourceFilter(it.entitySource) }
}
