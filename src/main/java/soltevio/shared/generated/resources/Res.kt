/*
 * Resolves resource paths under a fixed generated composeResources folder and groups resource
 * accessors by kind in nested objects.
 */
package soltevio.shared.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

public object Res {
  /**
   * The path is appended to the prefix as is, e.g. drawable/a.png reads
   * composeResources/soltevio.shared.generated.resources/drawable/a.png.
   */
  @ExperimentalResourceApi
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/soltevio.shared.generated.resources/" + path)

  @ExperimentalResourceApi
  public fun getUri(path: String): String =
      getResourceUri("composeResources/soltevio.shared.generated.resources/" + path)

  public object array

  public object drawable

  public object font

  public object plurals

  public object string
}
