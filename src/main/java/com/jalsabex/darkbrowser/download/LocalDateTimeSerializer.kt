/*
 * Converts LocalDateTime values to and from ISO-8601 text for kotlinx.serialization, so each
 * date-time is written as a single string field.
 */
package com.jalsabex.darkbrowser.download

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object LocalDateTimeSerializer : KSerializer<LocalDateTime> {

    /**
     * Formatting a LocalDateTime writes the date, a 'T' separator and the time with no offset,
     * because LocalDateTime carries none.
     */
    private val formatter: DateTimeFormatter = DateTimeFormatter.ISO_DATE_TIME

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("LocalDateTime", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: LocalDateTime) {
        encoder.encodeString(value.format(formatter))
    }

    override fun deserialize(decoder: Decoder): LocalDateTime {
        // A malformed string makes parse throw DateTimeParseException, which propagates out of
        // decoding.
        return LocalDateTime.parse(decoder.decodeString(), formatter)
    }
}
