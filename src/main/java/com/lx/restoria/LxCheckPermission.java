/*
 * Declares an empty public class with no fields or methods.
 */
package com.lx.restoria;

public class LxCheckPermission {
}
