/*
 * Serializer named by PolymorphicPayload's @Serializable: it hands each value to the polymorphic
 * serializer for the base class, so the concrete subclass is looked up in the Json/format's
 * serializers module and written with its type discriminator.
 */
package app.glass

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer

object PolymorphicPayloadSerializer : KSerializer<PolymorphicPayload> by PolymorphicSerializer(PolymorphicPayload::class)
