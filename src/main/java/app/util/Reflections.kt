/*
 * Converts a Kotlin class reference into a Java class, returning the wrapper class in place of a
 * primitive class so the result is always a reference type.
 */
package app.util

import kotlin.reflect.KClass

// Like KClass.java, but primitive classes are mapped to their boxed counterparts.
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
public fun <T : Any> KClass<T>.getJavaClass(): Class<T> {
    val jClass: Class<T> = this.java
    // Non-primitive classes, including already boxed wrappers, come back unchanged.
    if (!jClass.isPrimitive) return jClass
    // The primitive is matched by its Java name; for example, Int::class.java is named "int" and
    // maps to java.lang.Integer.
    return when (jClass.name) {
        "double" -> Double::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "void" -> Void::class.java
        "boolean" -> Boolean::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "short" -> Short::class.javaObjectType
        else -> jClass
    } as Class<T>
}
