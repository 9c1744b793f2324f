package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import app.util.internal.CollectionToArrayKtKt;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import org.junit.Test;

public class UtilTest {

    @Test
    public void javaClassBoxesPrimitivesOnly() {
        assertSame(Integer.class, ReflectionsKtKt.getJavaClass(JvmClassMappingKt.getKotlinClass(int.class)));
        assertSame(String.class, ReflectionsKtKt.getJavaClass(JvmClassMappingKt.getKotlinClass(String.class)));
    }

    @Test
    public void toArrayCopiesInOrderAndReusesALargerArray() {
        List<String> list = Arrays.asList("a", "b", "c");
        assertArrayEquals(new Object[] {"a", "b", "c"}, CollectionToArrayKtKt.toArray(list));

        Object[] larger = {"x", "x", "x", "x", "x"};
        assertSame(larger, CollectionToArrayKtKt.toArray(list, larger));
        assertArrayEquals(new Object[] {"a", "b", "c", null, "x"}, larger);
        assertArrayEquals(new Object[] {"a", "b", "c"}, CollectionToArrayKtKt.toArray(list, new Object[1]));
    }
}
