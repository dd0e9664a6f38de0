package com.tellalio.android.argus.utils;

/**
 * Contains miscellaneous methods which make context readable
 */
public class Asserts {

    /**
     * Asserts that object is not null.
     * @param errorMessage unused
     * @param object object which shouldn't be null
     */
    public static <T> T assertNotNull(String errorMessage, T object) {
        // errorMessage is ignored, so every failure carries the same fixed text.
        if (object == null)
            throw new AssertionError("Object cannot be null");
        return object;
    }

    /**
     * Asserts that object is not null
     * @param object object which shouldn't be null
     */
    public static <T> T assertNotNull(T object) {
        // Delegates with a null message, which the two-argument overload ignores anyway.
        return assertNotNull(null, object);
    }

    /**
     * Asserts that condition is false,
     * @param condition condition which should be false
     */
    public static void assertFalse(String errorMessage, boolean condition){
        // Unlike assertTrue, errorMessage is not included in the thrown error.
        if (condition)
            throw new AssertionError("Condition should be false");
    }

    /**
     * Asserts that condition is true,
     * @param condition condition which should be true
     */
    public static void assertTrue(String errorMessage, boolean condition){
        // A null message is appended as the text "null", e.g. "Condition should be true. Message
        // null".
        if (!condition)
            throw new AssertionError("Condition should be true. Message " + errorMessage);
    }

    /**
     * Asserts that condition is true,
     * @param condition condition which should be true
     */
    public static void assertTrue(boolean condition){
        // Passes null, so failures end with "Message null".
        assertTrue(null, condition);
    }

    /**
     * Asserts objects are equal
     * @param object1 first object
     * @param object2 second object
     */
    public static <T> void assertEquals(T object1, T object2) {
        // A null object1 throws NullPointerException, not AssertionError. AssertionError is an
        // Error, so catch (Exception) blocks do not stop it.
        if (!object1.equals(object2)) {
            throw new AssertionError("Object should be equals");
        }
    }

    /**
     * Asserts objects are equal
     * @param message  unused
     * @param object1 first object
     * @param object2 second object
     */
    public static <T> void assertEquals(String message, T object1, T object2){
        // message is ignored; the failure text is always the fixed one.
        assertEquals(object1, object2);
    }
}
