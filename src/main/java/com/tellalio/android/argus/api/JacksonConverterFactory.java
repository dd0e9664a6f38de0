/*
 * Plugs one Jackson ObjectMapper into Retrofit. create() takes the app's shared JSON mapper, and
 * both converters the factory returns use it. Response bodies are parsed into the type the service
 * method declares, and request bodies are written as JSON bytes, so both directions follow the
 * same mapper configuration.
 */
package com.tellalio.android.argus.api;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter reading and writing JSON with the app's shared Jackson mapper, so Retrofit
 * services see the same Jackson annotations as the rest of the API code.
 */
public final class JacksonConverterFactory extends Converter.Factory {

    /**
     * Jackson writes UTF-8 bytes by default, so the charset declared here matches what
     * writeValueAsBytes produces.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");

    private final ObjectMapper mMapper;

    private JacksonConverterFactory(ObjectMapper mapper) {
        mMapper = mapper;
    }

    public static JacksonConverterFactory create() {
        return new JacksonConverterFactory(ObjectMapperProvider.getSharedJsonInstance());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The type is resolved once, when Retrofit asks for the converter, so a generic return
        // type such as List<MealPlan> keeps its element type on every call.
        final JavaType javaType = mMapper.getTypeFactory().constructType(type);
        return (Converter<ResponseBody, Object>) body -> {
            try {
                return mMapper.readValue(body.charStream(), javaType);
            } finally {
                body.close();
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // The value is serialized fully into memory first, so the request body has a known length.
        return (Converter<Object, RequestBody>) value -> RequestBody.create(mMapper.writeValueAsBytes(value), JSON);
    }
}
