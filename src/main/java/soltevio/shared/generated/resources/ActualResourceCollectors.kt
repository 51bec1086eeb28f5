/*
 * Exposes, as extension properties on Res, name-to-resource maps for each Compose resource kind:
 * drawables, strings, string arrays, plurals and fonts. Each map sits behind a private lazy
 * delegate, so it is built on first read and the same instance is returned afterwards. Every map
 * here is created empty.
 */
package soltevio.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Kotlin's default lazy mode is synchronized, so concurrent first reads still build only one map.
 */
private val allDrawableResourcesDelegate: Lazy<Map<String, DrawableResource>> = lazy {
    mutableMapOf<String, DrawableResource>(
    )
}
/**
 * Typed as read-only Map, so callers see no mutation methods even though a mutable map backs it.
 */
@ExperimentalResourceApi
public val Res.allDrawableResources: Map<String, DrawableResource> by allDrawableResourcesDelegate
private val allStringResourcesDelegate: Lazy<Map<String, StringResource>> = lazy {
    mutableMapOf<String, StringResource>(
    )
}
@ExperimentalResourceApi
public val Res.allStringResources: Map<String, StringResource> by allStringResourcesDelegate
private val allStringArrayResourcesDelegate: Lazy<Map<String, StringArrayResource>> = lazy {
    mutableMapOf<String, StringArrayResource>(
    )
}
@ExperimentalResourceApi
public val Res.allStringArrayResources: Map<String, StringArrayResource> by allStringArrayResourcesDelegate
private val allPluralStringResourcesDelegate: Lazy<Map<String, PluralStringResource>> = lazy {
    mutableMapOf<String, PluralStringResource>(
    )
}
@ExperimentalResourceApi
public val Res.allPluralStringResources: Map<String, PluralStringResource> by allPluralStringResourcesDelegate
private val allFontResourcesDelegate: Lazy<Map<String, FontResource>> = lazy {
    mutableMapOf<String, FontResource>(
    )
}
@ExperimentalResourceApi
public val Res.allFontResources: Map<String, FontResource> by allFontResourcesDelegate
