// Stand-in for RxHttp's ParameterizedTypeImpl (RxHttp is served by no registry here): a generic type
// built at run time, such as Response<User>, written ParameterizedTypeImpl[Response::class.java, User::class.java].
package rxhttp.wrapper.entity

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(private val raw: Type, private val arguments: Array<Type>) : ParameterizedType {
    override fun getRawType(): Type = raw

    override fun getActualTypeArguments(): Array<Type> = arguments.clone()

    override fun getOwnerType(): Type? = null

    companion object {
        operator fun get(rawType: Type, vararg actualTypeArguments: Type) =
            ParameterizedTypeImpl(rawType, arrayOf(*actualTypeArguments))
    }
}
