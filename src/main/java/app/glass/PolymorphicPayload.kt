/*
 * Abstract base type whose serialization goes through PolymorphicPayloadSerializer.
 */
package app.glass

import kotlinx.serialization.Serializable

@Serializable(with = PolymorphicPayloadSerializer::class)
abstract class PolymorphicPayload
