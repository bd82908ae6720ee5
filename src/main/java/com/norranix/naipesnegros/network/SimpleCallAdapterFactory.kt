package com.norranix.naipesnegros.network

import com.norranix.naipesnegros.model.response.RestResponse
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets RestApi methods return Simple<T>. Only RestResponse bodies are read from error replies;
 * for other types an error reply stays an error.
 */
class SimpleCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Null tells Retrofit to try the next adapter factory for other return types.
        if (getRawType(returnType) != Simple::class.java) return null
        // Simple must be declared with its type argument; a raw Simple fails this cast.
        val bodyType = getParameterUpperBound(0, returnType as ParameterizedType)
        val errorConverter =
            if (RestResponse::class.java.isAssignableFrom(getRawType(bodyType)))
                // This is the success-body converter, so error JSON parses into the same
                // RestResponse type.
                retrofit.responseBodyConverter<Any>(bodyType, annotations)
            else null
        return object : CallAdapter<Any, Simple<Any>> {
            override fun responseType() = bodyType
            override fun adapt(call: Call<Any>) = Simple(call, errorConverter)
        }
    }
}
