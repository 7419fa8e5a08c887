/*
 * Renders a project's current workspace model as YAML-like text, with the aim that two dumps of
 * the same setup compare equal. Every entity in the snapshot is sorted so that modules, libraries
 * and other roots come first. Each entity is turned into a map of its stored properties, read by
 * reflection, and child entities are inlined the first time they are reached. A visited set is
 * shared by dumpEntity and formatValue and is only ever added to, so each entity appears in full
 * once and as a "ref" after that. Results are grouped by entity interface name and printed through
 * formatYamlValue.
 */
package com.google.workspacemodeldump

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.workspaceModel
import com.intellij.platform.workspace.jps.entities.LibraryEntity
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityBase
import org.jetbrains.kotlin.cli.common.arguments.parseCommandLineArguments
import org.jetbrains.kotlin.compilerRunner.toArgumentStrings
import org.jetbrains.kotlin.config.splitArgumentString
import org.jetbrains.kotlin.idea.workspaceModel.CompilerArgumentsSerializer
import org.jetbrains.kotlin.idea.workspaceModel.KotlinSettingsEntity
import java.lang.reflect.Method

fun dumpWorkspaceModel(
  project: Project,
  propertyFilter: (WorkspaceEntity, propertyName: String, propertyValue: Any?) -> Any? = ::defaultPropertyFilter
): String {
  val snapshot = project.workspaceModel.currentSnapshot
  // The always-true predicate takes entities from every source.
  val allEntities = snapshot.entitiesBySource { true }.toList()

  val classPriorities = mapOf(
    "ModuleEntity" to 1,
    "LibraryEntity" to 2,
    "ArtifactEntity" to 3,
    "FacetEntity" to 4,
    "ContentRootEntity" to 5,
    "SourceRootEntity" to 6
  )

  // The order matters because an entity that is already dumped inside an earlier root is in
  // visited and is skipped as a root. So modules claim their content roots before those roots
  // could be listed on their own. Classes not in the table get 100 and sort last, and ties sort by
  // name or id.
  val sortedRootCandidates = allEntities.sortedWith { e1, e2 ->
    val p1 = classPriorities[e1.entityInterface.simpleName] ?: 100
    val p2 = classPriorities[e2.entityInterface.simpleName] ?: 100
    if (p1 != p2) {
      p1.compareTo(p2)
    } else {
      val name1 = getEntityNameOrId(e1)
      val name2 = getEntityNameOrId(e2)
      name1.compareTo(name2)
    }
  }

  val dumped = mutableMapOf<String, MutableList<Map<String, Any>>>()
  val visited = mutableSetOf<WorkspaceEntity>()

  for (e in sortedRootCandidates) {
    if (!visited.contains(e)) {
      val className = e.entityInterface.simpleName ?: "UnknownEntity"
      val dumpedMap = dumpEntity(e, visited, propertyFilter)
      if (dumpedMap.isNotEmpty()) {
        dumped.getOrPut(className) { mutableListOf() }.add(dumpedMap)
      }
    }
  }

  val sb = StringBuilder()
  for (className in dumped.keys.sorted()) {
    val items = dumped[className]!!

    sb.append("\n${className}:\n")
    if (items.size > 1) {
      items.sortBy { it["_id"] as? String ?: (it["module"] as? String) ?: "" }
    }
    for (item in items) {
        sb.append("  -\n")
        for (k in item.keys.sorted()) {
            val v = item[k]
            val formattedV = formatYamlValue(v, "      ")
            sb.append("    $k: $formattedV\n")
        }
    }
  }

  // Strips trailing spaces from each line and removes the leading newline of the first class
  // header.
  return sb.toString().lines().joinToString("\n") { it.trimEnd() }.trim()
}

/**
 * Tries a bean getter first and then a method with the exact name, so "symbolicId" resolves to
 * getSymbolicId(). A missing method or a throwing call both give null, which callers treat as an
 * absent value.
 */
private fun getPropertyValueViaReflection(obj: Any, name: String): Any? {
  val capitalizedName = name.replaceFirstChar { it.uppercase() }
  val getterName = "get$capitalizedName"
  val method: Method = try {
    obj.javaClass.getMethod(getterName)
  } catch (e: NoSuchMethodException) {
    try {
      obj.javaClass.getMethod(name)
    } catch (ex: NoSuchMethodException) {
      return null
    }
  }
  return try {
    method.invoke(obj)
  } catch (e: Exception) {
    null
  }
}

private fun dumpEntity(
    entity: WorkspaceEntity,
    visited: MutableSet<WorkspaceEntity>,
    propertyFilter: (WorkspaceEntity, propertyName: String, propertyValue: Any?) -> Any?
): Map<String, Any> {
  // The entity is marked before its properties are walked, so a child that points back at it gets
  // a ref map instead of recursing forever.
  visited.add(entity)
  // Assumes every entity extends WorkspaceEntityBase. If one does not, the cast throws.
  val meta = (entity as WorkspaceEntityBase).getData().getMetadata()

  val result = mutableMapOf<String, Any>()
  result["_id"] = getEntityNameOrId(entity)

  for (prop in meta.properties) {
    if (prop.isComputable) continue
    
    // A null raw value and a null result from the filter both drop the property.
    val rawValue = getPropertyValueViaReflection(entity, prop.name) ?: continue
    val value = propertyFilter(entity, prop.name, rawValue) ?: continue
    
    // Determine the final value to format
    val valueToFormat = if (entity is KotlinSettingsEntity && (prop.name == "compilerArguments" || prop.name == "compilerSettings")) {
        // For Kotlin settings, both properties become the same merged list. The serialized
        // arguments are deserialized, then the additional argument string is split and parsed into
        // that same object, and then it is rendered back to strings with plugin paths normalized.
        // If deserialization or rendering yields null, the plain formatted value is used instead.
        val commonArgs = CompilerArgumentsSerializer.deserializeFromString(entity.compilerArguments)
        if (commonArgs != null) {
            val additionalArgs = entity.compilerSettings?.additionalArguments
            if (additionalArgs != null) {
                parseCommandLineArguments(splitArgumentString(additionalArgs), commonArgs)
            }
            val argsStrs = commonArgs.toArgumentStrings(true)
            argsStrs?.map { normalizeKotlinPluginPath(it) } ?: formatValue(value, visited, propertyFilter)
        } else {
            formatValue(value, visited, propertyFilter)
        }
    } else {
        formatValue(value, visited, propertyFilter)
    }

    if (valueToFormat != null) {
      result[prop.name] = valueToFormat
    }
  }

  return result
}

/**
 * Backslashes are converted before matching, so "C:\k\lib\a.jar" with a plugin path of "C:/k"
 * becomes "<KOTLIN_PLUGIN>/lib/a.jar".
 */
private fun normalizeKotlinPluginPath(path: String): String {
    val normalizedPath = path.replace('\\', '/')
    val kotlinPluginPath = PluginManagerCore.getPlugin(PluginId.getId("org.jetbrains.kotlin"))?.pluginPath?.toString()?.replace('\\', '/')
    if (kotlinPluginPath != null && normalizedPath.contains(kotlinPluginPath)) {
        return normalizedPath.replace(kotlinPluginPath, "<KOTLIN_PLUGIN>")
    }
    return normalizedPath
}

private fun formatValue(
  value: Any?,
  visited: MutableSet<WorkspaceEntity>,
  propertyFilter: (WorkspaceEntity, propertyName: String, propertyValue: Any?) -> Any?
): Any? {
  return when (value) {
    null -> null
    is String, is Int, is Boolean, is Long, is Float, is Double -> value
    is Enum<*> -> value.name
    is WorkspaceEntity -> {
      if (visited.contains(value)) {
        // Gives output such as "ModuleEntity / app".
        mapOf("ref" to "${value.entityInterface.simpleName} / ${getEntityNameOrId(value)}")
      } else {
        dumpEntity(value, visited, propertyFilter)
      }
    }
    is EntitySource -> {
      // A source without a file URL is shown by its class name.
      val path = value.virtualFileUrl?.url ?: value.javaClass.simpleName
      if (path.endsWith(".ipr")) "<UNSTABLE_DIR_ENDING_WITH_IPR>" else path
    }
    is Collection<*> -> {
      // Empty collections and maps become null, so dumpEntity drops the property. Elements that
      // format to null are left out.
      if (value.isEmpty()) null 
      else value.mapNotNull { formatValue(it, visited, propertyFilter) }
    }
    is Map<*, *> -> {
      if (value.isEmpty()) null 
      else value.entries.associate {
        // Keys are formatted and then stringified, so a null key becomes "null".
        formatValue(it.key, visited, propertyFilter).toString() to formatValue(it.value, visited, propertyFilter)
      }
    }
    else -> value.toString().replace(Regex("@[0-9a-fA-F]+"), "")
  }
}

/**
 * Returning null drops a property. For SdkEntity, roots whose text contains jdkAnnotations.jar are
 * removed and the rest are sorted by their text, and the version is replaced with a placeholder.
 */
fun defaultPropertyFilter(entity: WorkspaceEntity, propertyName: String, value: Any?): Any? {
  if (entity.entityInterface.simpleName == "SdkEntity" && propertyName == "roots" && value is List<*>) {
    return value.map { it to it.toString() }
      .filter { !it.second.contains("jdkAnnotations.jar") }
      .sortedBy { it.second }
      .map { it.first }
  }
  if (entity.entityInterface.simpleName == "SdkEntity" && propertyName == "version") {
    return "<SDK_VERSION>"
  }
  return value
}

/**
 * Strings are single-quoted with each quote doubled, so it's becomes 'it''s'. Multi-line text
 * becomes a literal block, and list items and sorted map keys each start on a new line indented
 * two more spaces.
 */
private fun formatYamlValue(value: Any?, indent: String): String {
    return when (value) {
        null -> "null"
        is String -> {
            if (value.contains('\n')) {
                val block = value.replace("\n", "\n$indent")
                "|\n$indent$block"
            } else {
                "'${value.replace("'", "''")}'"
            }
        }
        is Number, is Boolean -> value.toString()
        is List<*> -> {
            if (value.isEmpty()) "[]"
            else value.joinToString("") { "\n$indent- ${formatYamlValue(it, "$indent  ")}" }
        }
        is Map<*, *> -> {
            if (value.isEmpty()) "{}"
            else {
                value.keys.map { it.toString() }.sorted().joinToString("") { k ->
                    "\n$indent$k: ${formatYamlValue(value[k], "$indent  ")}"
                }
            }
        }
        else -> {
            val s = value.toString()
            if (s.contains('\n')) {
                val block = s.replace("\n", "\n$indent")
                "|\n$indent$block"
            } else {
                "'${s.replace(Regex("@[0-9a-fA-F]+"), "").replace("'", "''")}'"
            }
        }
    }
}

/**
 * Tries, in order: symbolicId, name, url for root-like classes, the id of a parent followed by the
 * class name, the bare class name for the two settings classes, and finally "unnamed_" with the
 * class name. Any exception gives "unknown_id".
 */
private fun getEntityNameOrId(entity: WorkspaceEntity): String {
  try {
    val className = entity.entityInterface.simpleName
    // LibraryEntity skips its symbolicId and is identified by its name instead.
    val symbolicId = getPropertyValueViaReflection(entity, "symbolicId")?.toString()?.takeIf { entity !is LibraryEntity }
    if (symbolicId != null) return symbolicId

    val name = getPropertyValueViaReflection(entity, "name")?.toString()
    if (name != null) return name

    if (className == "ContentRootEntity" || className == "ExcludeUrlEntity" || className == "SourceRootEntity") {
      val url = getPropertyValueViaReflection(entity, "url")?.toString()
      if (url != null) return url
    }

    for (propName in listOf("module", "library", "artifact", "facet", "sourceRoot", "contentRoot")) {
        val parent = getPropertyValueViaReflection(entity, propName) as? WorkspaceEntity
        if (parent != null) {
            // For example, an unnamed entity of class X whose module is "app" gets the id "app_X".
            return "${getEntityNameOrId(parent)}_$className"
        }
    }

    if (className == "JavaProjectSettingsEntity" || className == "ProjectSettingsEntity") {
      return className
    }

    return "unnamed_$className"
  } catch (e: Exception) {
    return "unknown_id"
  }
}
