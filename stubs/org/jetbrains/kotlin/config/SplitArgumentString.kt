// Stand-in for the Kotlin plugin's argument splitter: splits on spaces, keeping a double-quoted part whole.
package org.jetbrains.kotlin.config

fun splitArgumentString(arguments: String) =
  Regex("(\"[^\"]*\"|[^\\s\"])+").findAll(arguments).map { it.value.replace("\"", "") }.toList()
