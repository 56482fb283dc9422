/*
 * A Jackson serializer that writes a BigDecimal as an unquoted JSON number built from its
 * plain-string text.
 */
package io.mpos.shared.processors.payworks.services.response;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Writes amounts as plain JSON numbers (no exponent), e.g. 1E+1 as 10.
 */
public class AmountJsonSerializer extends JsonSerializer<BigDecimal> {

    @Override
    public void serialize(BigDecimal value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        // toPlainString keeps the scale, so 1.50 is written as 1.50, not 1.5; writeNumber(String)
        // emits the text as a raw number token.
        generator.writeNumber(value.toPlainString());
    }
}
