// Stand-in for the Kotlin plugin's settings entity and its compiler arguments serializer,
// whose stored form here is a plain compiler command line.
package org.jetbrains.kotlin.idea.workspaceModel

import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityBase
import org.jetbrains.kotlin.cli.common.arguments.K2JVMCompilerArguments
import org.jetbrains.kotlin.cli.common.arguments.parseCommandLineArguments
import org.jetbrains.kotlin.config.splitArgumentString

data class CompilerSettingsData(val additionalArguments: String)

class KotlinSettingsEntity(
  val name: String,
  val module: ModuleEntity,
  val compilerArguments: String?,
  val compilerSettings: CompilerSettingsData?,
  entitySource: EntitySource
) : WorkspaceEntityBase(entitySource)

object CompilerArgumentsSerializer {
  fun deserializeFromString(string: String?): K2JVMCompilerArguments? {
    val arguments = K2JVMCompilerArguments()
    parseCommandLineArguments(splitArgumentString(string ?: return null), arguments)
    return arguments.takeIf { it.errors?.unknownArgs.isNullOrEmpty() }
  }
}
