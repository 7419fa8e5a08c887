// Stand-in for the IDE's start: opens a sample project based in the folder given, with the Kotlin plugin
// installed at a folder of its own, and clicks each action that META-INF/plugin.xml registers.
package com.intellij.idea

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.jps.entities.*
import com.intellij.platform.workspace.storage.NonPersistentEntitySource
import com.intellij.platform.workspace.storage.VirtualFileUrl
import org.jetbrains.kotlin.idea.workspaceModel.CompilerSettingsData
import org.jetbrains.kotlin.idea.workspaceModel.KotlinSettingsEntity
import org.w3c.dom.Element
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory

fun sampleProject(dir: File): Project {
  val base = dir.absolutePath
  val kotlinPlugin = File(dir, "plugins/Kotlin").absoluteFile
  PluginManagerCore.plugins[PluginId.getId("org.jetbrains.kotlin")] = IdeaPluginDescriptor(kotlinPlugin.toPath())
  val iml = JpsFileEntitySource(VirtualFileUrl("file://$base/app.iml"))
  val module = ModuleEntity("app", iml)
  val contentRoot = ContentRootEntity(module, VirtualFileUrl("file://$base"), iml)
  val sourceRoot = SourceRootEntity(contentRoot, VirtualFileUrl("file://$base/src"), "java-source", iml)
  val junit = LibraryEntity(
    "junit", listOf(VirtualFileUrl("jar://$base/lib/junit.jar!/")),
    JpsFileEntitySource(VirtualFileUrl("file://$base/.idea/libraries/junit.xml"))
  )
  val legacy = LibraryEntity(
    "legacy", listOf(VirtualFileUrl("jar://$base/lib/legacy.jar!/")), JpsFileEntitySource(VirtualFileUrl("file://$base/app.ipr"))
  )
  val jdk = "jrt:///usr/lib/jvm/java-17!/"
  val sdk = SdkEntity(
    "17", "17.0.21",
    listOf(VirtualFileUrl("${jdk}java.sql"), VirtualFileUrl("jar://$base/jdkAnnotations.jar!/"), VirtualFileUrl("${jdk}java.base")),
    NonPersistentEntitySource
  )
  val kotlin = KotlinSettingsEntity(
    "Kotlin", module, "-jvm-target 17 -module-name app",
    CompilerSettingsData("\"-Xplugin=$kotlinPlugin/lib/kotlinx-serialization-compiler-plugin.jar\""), iml
  )
  return Project(base, listOf(module, contentRoot, sourceRoot, junit, legacy, sdk, kotlin))
}

/**
 * Unlike the IDE's real entry point, this starts no application, windows or plugin loading. Action
 * classes come from the test class path through the thread's context class loader, and each is
 * made by its no-argument constructor.
 */
fun main(args: Array<String>) {
  val dir = File(args[0]).apply { mkdirs() }
  val project = sampleProject(dir)
  val loader = Thread.currentThread().contextClassLoader
  val pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(loader.getResourceAsStream("META-INF/plugin.xml"))
  val actions = pluginXml.getElementsByTagName("action")
  for (i in 0 until actions.length) {
    val className = (actions.item(i) as Element).getAttribute("class")
    val action = loader.loadClass(className).getConstructor().newInstance() as AnAction
    val event = AnActionEvent(project)
    action.update(event)
    if (event.presentation.isEnabled) action.actionPerformed(event)
  }
}
