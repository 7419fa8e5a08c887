// Stand-in for the IntelliJ Platform's plugin manager: the plugins that the stand-in IDE installed.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId
import java.nio.file.Path

class IdeaPluginDescriptor(val pluginPath: Path)

object PluginManagerCore {
  /**
   * Callers fill this map here; the platform finds installed plugins itself.
   */
  val plugins = mutableMapOf<PluginId, IdeaPluginDescriptor>()

  fun getPlugin(id: PluginId?) = plugins[id]
}
