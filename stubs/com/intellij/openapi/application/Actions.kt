// Stand-in for the IntelliJ Platform's write action: there is one thread here, so the block just runs.
package com.intellij.openapi.application

fun <T> runWriteAction(runnable: () -> T): T = runnable()
