/*
 * Checks from plain JUnit that getJavaClass boxes only primitive classes, and that toArray copies
 * a list in order, either into a new array or into a given one.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import app.util.internal.CollectionToArrayKt;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import org.junit.Test;

public class UtilTest {

    @Test
    public void javaClassBoxesPrimitivesOnly() {
        assertSame(Integer.class, ReflectionsKt.getJavaClass(JvmClassMappingKt.getKotlinClass(int.class)));
        assertSame(String.class, ReflectionsKt.getJavaClass(JvmClassMappingKt.getKotlinClass(String.class)));
    }

    @Test
    public void toArrayCopiesInOrderAndReusesALargerArray() {
        List<String> list = Arrays.asList("a", "b", "c");
        assertArrayEquals(new Object[] {"a", "b", "c"}, CollectionToArrayKt.toArray(list));

        Object[] larger = {"x", "x", "x", "x", "x"};
        assertSame(larger, CollectionToArrayKt.toArray(list, larger));
        // In a larger array the elements come first, then one null marks their end, and later
        // slots keep their old values.
        assertArrayEquals(new Object[] {"a", "b", "c", null, "x"}, larger);
        assertArrayEquals(new Object[] {"a", "b", "c"}, CollectionToArrayKt.toArray(list, new Object[1]));
    }
}
