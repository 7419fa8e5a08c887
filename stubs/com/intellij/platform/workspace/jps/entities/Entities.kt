// Stand-in for the IntelliJ Platform's project model entities: those the sample project needs.
// A child entity adds itself to its parent's list.
package com.intellij.platform.workspace.jps.entities

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.VirtualFileUrl
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityBase

data class ModuleId(val name: String)

data class LibraryId(val name: String)

class JpsFileEntitySource(override val virtualFileUrl: VirtualFileUrl) : EntitySource

class ModuleEntity(val name: String, entitySource: EntitySource) : WorkspaceEntityBase(entitySource) {
  var contentRoots = listOf<ContentRootEntity>()
  val symbolicId get() = ModuleId(name)
}

class ContentRootEntity(val module: ModuleEntity, val url: VirtualFileUrl, entitySource: EntitySource) :
  WorkspaceEntityBase(entitySource) {
  var sourceRoots = listOf<SourceRootEntity>()

  /**
   * Here a content root joins its module's list when it is constructed. In the platform, entities
   * are interfaces, and such child links are kept by the entity storage.
   */
  init {
    module.contentRoots += this
  }
}

class SourceRootEntity(val contentRoot: ContentRootEntity, val url: VirtualFileUrl, val rootTypeId: String, entitySource: EntitySource) :
  WorkspaceEntityBase(entitySource) {
  init {
    contentRoot.sourceRoots += this
  }
}

class LibraryEntity(val name: String, val roots: List<VirtualFileUrl>, entitySource: EntitySource) : WorkspaceEntityBase(entitySource) {
  val symbolicId get() = LibraryId(name)
}

class SdkEntity(val name: String, val version: String?, val roots: List<VirtualFileUrl>, entitySource: EntitySource) :
  WorkspaceEntityBase(entitySource)
