/*
 * Holds one public constant array of five integer attribute ids.
 */
package com.lorbeza;

public final class ThemeAttrs {
    public static final int[] attrIds = {2130903135, 2130903136, 2130903155, 2130903787, 2130903790};
}
