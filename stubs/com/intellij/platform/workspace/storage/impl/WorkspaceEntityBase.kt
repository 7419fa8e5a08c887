// Stand-in for the IntelliJ Platform's entity implementation: the metadata lists an entity's properties,
// a property with no stored value (computed from others) being computable.
package com.intellij.platform.workspace.storage.impl

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.WorkspaceEntity
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaField

abstract class WorkspaceEntityBase(override val entitySource: EntitySource) : WorkspaceEntity {
  /**
   * Gives the class itself here; the platform gives the entity's interface, not its implementation
   * class.
   */
  override val entityInterface: Class<out WorkspaceEntity> get() = javaClass

  fun getData() = WorkspaceEntityData(this)
}

class WorkspaceEntityData(private val entity: WorkspaceEntity) {
  fun getMetadata() = EntityMetadata(entity::class.memberProperties.map { OwnPropertyMetadata(it.name, it.javaField == null) })
}

class EntityMetadata(val properties: List<OwnPropertyMetadata>)

class OwnPropertyMetadata(val name: String, val isComputable: Boolean)
