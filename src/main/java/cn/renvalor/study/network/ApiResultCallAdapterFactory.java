/*
 * Retrofit call-adapter factory that lets service methods return server payloads directly. A
 * method declared to return ApiResult gets the whole envelope; any other return type except Call
 * and Response is parsed as ApiResult of that type, and only its data is returned. Both adapters
 * run the call synchronously through one shared handler, which turns HTTP errors, missing bodies,
 * unsuccessful results and I/O failures into exceptions. A hand-built ParameterizedType gives the
 * converter the ApiResult<T> type at runtime.
 */
package cn.renvalor.study.network;

import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.network.exception.ServerException;

import com.andframe.exception.AfToastException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiResultCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = getRawType(type);
        // Returning null makes Retrofit try its next factory, so methods asking for a Call or
        // Response keep the standard behaviour and get no success check.
        if (rawType == Call.class || rawType == Response.class) {
            //返回类型为 Call 或 Response 时交给其他适配器处理
            return null;
        } else if (rawType == ApiResult.class) {
            return new ApiResultCallAdapter<>(type);
        } else {
            // Example: a method returning String gets response type ApiResult<String>; the
            // converter parses the envelope, and the adapter hands back its data field.
            Type apiResultType = new ParameterizedTypeImpl(ApiResult.class, new Type[]{type}, null);
            return new ApiModelCallAdapter<>(apiResultType);
        }
    }

    static abstract class ApiCallAdapter<T, R> implements CallAdapter<T, R> {
        private final Type returnType;

        ApiCallAdapter(Type returnType) {
            this.returnType = returnType;
        }

        @Override
        public Type responseType() {
            return returnType;
        }

        <TT> ApiResult<TT> handleHttp(Call<ApiResult<TT>> call) {
            // Blocks the calling thread until the call finishes. A non-2xx status, a null body or
            // a result whose success flag is false each become an exception, so callers only ever
            // receive a successful envelope.
            try {
                Response<ApiResult<TT>> response = call.execute();
                if (!response.isSuccessful()) {
                    throw new HttpException(response);
                }
                ApiResult<TT> result = response.body();
                if (result == null) {
                    throw new ServerException("服务器返回null");
                } else if (!result.success) {
                    throw new ServerException(result);
                }
                return result;
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException is an IOException, so this catch must stay before the
                // general one to keep timeouts mapped to a toast exception.
                throw new AfToastException("请求超时", e);
            } catch (IOException e) {
                throw new RuntimeException("连接服务器失败", e);
            }
        }

    }

    // 返回类型 T 按 ApiResult<T> 解析，取出 data
    static class ApiModelCallAdapter<R> extends ApiCallAdapter<ApiResult<R>, R> {

        ApiModelCallAdapter(Type type) {
            super(type);
        }

        @Override
        public R adapt(Call<ApiResult<R>> call) {
            ApiResult<R> body = handleHttp(call);
            // handleHttp never returns null, but data itself may be null and reaches the caller
            // unchanged.
            return body.data;
        }

    }

    // 返回类型本身为 ApiResult
    static class ApiResultCallAdapter<R extends ApiResult> extends ApiCallAdapter<ApiResult<R>, ApiResult<R>> {
        ApiResultCallAdapter(Type type) {
            super(type);
        }

        @Override
        public ApiResult<R> adapt(Call<ApiResult<R>> call) {
            return handleHttp(call);
        }
    }

    /**
     * Runtime ParameterizedType, needed because the JDK offers no public way to create one; here
     * it wraps ApiResult around the declared return type.
     */
    static class ParameterizedTypeImpl implements ParameterizedType {

        private final Type[] actualTypeArguments;
        private final Class<?> rawType;
        private final Type ownerType;

        private ParameterizedTypeImpl(Class<?> rawType, Type[] actualTypeArguments, Type ownerType) {
            this.actualTypeArguments = actualTypeArguments;
            this.rawType = rawType;
            // 传入ownerType类型为null 则取声明rawType的类
            this.ownerType = ownerType != null ? ownerType : rawType.getDeclaringClass();
        }

        @Override
        public Type[] getActualTypeArguments() {
            // Returns a copy, so callers cannot change the stored type arguments.
            return actualTypeArguments.clone();
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public Class<?> getRawType() {
            return rawType;
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public Type getOwnerType() {
            return ownerType;
        }

        @Override
        public boolean equals(Object other) {
            // Matches any ParameterizedType by owner, raw type and arguments, so it equals an
            // equivalent type built by the JDK or a library; hashCode combines the same three
            // parts so equal types hash alike.
            if (other instanceof ParameterizedType) {
                if (this == other) {
                    // 多态的，指向同一个内存
                    return true;
                } else {
                    ParameterizedType that = (ParameterizedType) other;
                    Type thatOwner = that.getOwnerType();
                    Type thatRawType = that.getRawType();
                    return equals(ownerType, thatOwner)
                            && equals(rawType, thatRawType)
                            && Arrays.equals(actualTypeArguments, that.getActualTypeArguments());
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(actualTypeArguments) ^ hashCode(ownerType) ^ hashCode(rawType);
        }

        /**
         * 俩个对象比较（用于类型比较）
         * @param o1    对象1
         * @param o2    对象2
         * @return      返回比较结果
         */
        boolean equals(Object o1, Object o2) {
            return o1 == o2 || o1 != null && o1.equals(o2);
        }
        /**
         * 计算一个对象的hashcode
         * @param o     待计算hashcode的对象
         * @return      返回计算出的hashcode
         */
        int hashCode(Object o) {
            return o != null ? o.hashCode() : 0;
        }
    }

}
