package app.util

import kotlin.reflect.KClass

// Like KClass.java, but primitive classes are mapped to their boxed counterparts.
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
public fun <T : Any> KClass<T>.getJavaClass(): Class<T> {
    val jClass: Class<T> = this.java
    // Wrapper classes and all other non-primitive classes are returned unchanged.
    if (!jClass.isPrimitive) return jClass
    // Primitive classes are matched by their JVM names, so "void" maps to java.lang.Void.
    return when (jClass.name) {
        "double" -> java.lang.Double::class.java
        "int" -> java.lang.Integer::class.java
        "byte" -> java.lang.Byte::class.java
        "char" -> java.lang.Character::class.java
        "long" -> java.lang.Long::class.java
        "void" -> java.lang.Void::class.java
        "boolean" -> java.lang.Boolean::class.java
        "float" -> java.lang.Float::class.java
        "short" -> java.lang.Short::class.java
        else -> jClass
    } as Class<T>
}
