/*
 * Exercises ReflectUtils' calls and field reads by name, which wrap results in Optional, and its
 * JVM type descriptor builder. Members that are found give present values, while absent classes,
 * methods or fields give empty Optionals rather than exceptions.
 */
package app.handwriting.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
public class ReflectUtilsTest {
    /**
     * The private field exists only on Base, so reading it through a Child needs a lookup up the
     * superclass chain.
     */
    static class Base { private final String secret = "base"; }
    static class Child extends Base { }

    @Test
    public void callsMethodsByNameAndReadsInheritedPrivateFields() {
        // A null parameter-type array picks the no-argument method, and "stylus".length() is 6.
        Optional<Integer> length = ReflectUtils.callInstanceMethod("stylus", "length", null);
        assertEquals(Integer.valueOf(6), length.get());
        Optional<String> joined = ReflectUtils.callStaticMethod("java.lang.String", "valueOf", new Class[]{int.class}, 42);
        assertEquals("42", joined.get());
        Optional<String> secret = ReflectUtils.getFieldValue(new Child(), "secret", String.class);
        assertEquals("base", secret.get());
    }

    @Test
    public void missingVendorMembersGiveEmptyResults() {
        // Neither the vendor class nor that method on ArrayList exists here, so both calls come
        // back empty.
        assertFalse(ReflectUtils.callStaticMethod("miui.hardware.input.MiuiInputManager", "getInstance", null).isPresent());
        assertFalse(ReflectUtils.callInstanceMethod(new ArrayList<>(), "isXiaomiStylus", null).isPresent());
        assertFalse(ReflectUtils.getFieldValue(new Child(), "absent", int.class).isPresent());
    }

    @Test
    public void describesTypesAsTheJvmDoes() {
        assertEquals("I", ReflectUtils.getTypeDescriptor(int.class));
        assertEquals("Ljava/lang/String;", ReflectUtils.getTypeDescriptor(String.class));
        // Arrays put '[' before the element descriptor, and reference types are wrapped in L and
        // ;.
        assertEquals("[Ljava/lang/String;", ReflectUtils.getTypeDescriptor(String[].class));
        assertEquals("[I", ReflectUtils.getTypeDescriptor(int[].class));
    }
}
