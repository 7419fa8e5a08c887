/*
 * Pins the text that dumpWorkspaceModel gives for a project's entities, and the rules of
 * defaultPropertyFilter. The first test dumps the stub sample project in full. The others put one
 * or two entities on a project with no base path, so only those entities and the filter shape the
 * text. The expected texts use trimMargin, so each line starts after its '|'.
 */
package com.google.workspacemodeldump

import com.intellij.idea.sampleProject
import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.jps.entities.LibraryEntity
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.SdkEntity
import com.intellij.platform.workspace.storage.NonPersistentEntitySource
import com.intellij.platform.workspace.storage.VirtualFileUrl
import org.jetbrains.kotlin.idea.workspaceModel.KotlinSettingsEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class WorkspaceModelDumpTest {
  @get:Rule
  val tmp = TemporaryFolder()

  private val source = NonPersistentEntitySource

  @Test
  fun dumpsEveryEntityOfTheSnapshot() {
    val base = tmp.root.absolutePath
    val args = "      - '-jvm-target'\n      - '17'\n      - '-module-name'\n      - 'app'\n" +
      "      - '-Xplugin=<KOTLIN_PLUGIN>/lib/kotlinx-serialization-compiler-plugin.jar'"
    // Entities are grouped under their class name in alphabetical order. Content and source roots
    // appear only nested under their module, and a parent link prints as a ref that names the
    // parent's class and id.
    val expected = """
      |KotlinSettingsEntity:
      |  -
      |    _id: 'Kotlin'
      |    compilerArguments:
      |$args
      |    compilerSettings:
      |$args
      |    entitySource: 'file://$base/app.iml'
      |    module:
      |      ref: 'ModuleEntity / ModuleId(name=app)'
      |    name: 'Kotlin'
      |
      |LibraryEntity:
      |  -
      |    _id: 'junit'
      |    entitySource: 'file://$base/.idea/libraries/junit.xml'
      |    name: 'junit'
      |    roots:
      |      - 'jar://$base/lib/junit.jar!/'
      |  -
      |    _id: 'legacy'
      |    entitySource: '<UNSTABLE_DIR_ENDING_WITH_IPR>'
      |    name: 'legacy'
      |    roots:
      |      - 'jar://$base/lib/legacy.jar!/'
      |
      |ModuleEntity:
      |  -
      |    _id: 'ModuleId(name=app)'
      |    contentRoots:
      |      -
      |        _id: 'file://$base'
      |        entitySource: 'file://$base/app.iml'
      |        module:
      |          ref: 'ModuleEntity / ModuleId(name=app)'
      |        sourceRoots:
      |          -
      |            _id: 'file://$base/src'
      |            contentRoot:
      |              ref: 'ContentRootEntity / file://$base'
      |            entitySource: 'file://$base/app.iml'
      |            rootTypeId: 'java-source'
      |            url: 'file://$base/src'
      |        url: 'file://$base'
      |    entitySource: 'file://$base/app.iml'
      |    name: 'app'
      |
      |SdkEntity:
      |  -
      |    _id: '17'
      |    entitySource: 'NonPersistentEntitySource'
      |    name: '17'
      |    roots:
      |      - 'jrt:///usr/lib/jvm/java-17!/java.base'
      |      - 'jrt:///usr/lib/jvm/java-17!/java.sql'
      |    version: '<SDK_VERSION>'
      """.trimMargin()
    // The expected text masks three values: the Kotlin plugin folder as <KOTLIN_PLUGIN>, the
    // app.ipr source as <UNSTABLE_DIR_ENDING_WITH_IPR> and the SDK version as <SDK_VERSION>. Of
    // the three SDK roots, only the two jrt roots remain, with java.base first.
    assertEquals(expected, dumpWorkspaceModel(sampleProject(tmp.root)))
  }

  @Test
  fun kotlinArgumentsTheSerializerRejectsPrintAsStored() {
    // The stub serializer gives null for the unknown flag, and the dump is expected to print the
    // stored string as one value.
    val settings = KotlinSettingsEntity("Kotlin", ModuleEntity("app", source), "-no-such-flag", null, source)
    assertTrue(dumpWorkspaceModel(Project(null, listOf(settings))).contains("compilerArguments: '-no-such-flag'"))
  }

  @Test
  fun callerFilterDropsPropertiesAndStringsAreQuoted() {
    val library = LibraryEntity("it's", listOf(VirtualFileUrl("file:///lib.jar")), source)
    val sdk = SdkEntity("jdk", "17\nbuild 9", listOf(), source)
    // The apostrophe is doubled inside single quotes. The version, which holds a line break,
    // becomes a literal block with one indented line per line of text.
    val expected = """
      |LibraryEntity:
      |  -
      |    _id: 'it''s'
      |    entitySource: 'NonPersistentEntitySource'
      |    name: 'it''s'
      |
      |SdkEntity:
      |  -
      |    _id: 'jdk'
      |    entitySource: 'NonPersistentEntitySource'
      |    name: 'jdk'
      |    version: |
      |      17
      |      build 9
      """.trimMargin()
    // Returning null from the filter drops the property, here every roots list. The version prints
    // unmasked, so the default SDK rules don't apply when this filter is passed.
    assertEquals(expected, dumpWorkspaceModel(Project(null, listOf(library, sdk))) { _, name, value -> value.takeIf { name != "roots" } })
  }

  @Test
  fun defaultFilterKeepsSdkDumpsStable() {
    val roots = listOf(VirtualFileUrl("jrt://jdk!/b"), VirtualFileUrl("jar://jdkAnnotations.jar!/"), VirtualFileUrl("jrt://jdk!/a"))
    val sdk = SdkEntity("jdk", "17.0.21", roots, source)
    // Only jrt roots stay, and they are sorted: [b, jar, a] gives [a, b].
    assertEquals(listOf(roots[2], roots[0]), defaultPropertyFilter(sdk, "roots", roots))
    assertEquals("<SDK_VERSION>", defaultPropertyFilter(sdk, "version", "17.0.21"))
    assertEquals("jdk", defaultPropertyFilter(sdk, "name", "jdk"))
    // Library roots get none of the SDK rules: the very same list object comes back.
    assertSame(roots, defaultPropertyFilter(LibraryEntity("lib", roots, source), "roots", roots))
  }
}
