/*
 * Declares an empty final class with no fields or methods.
 */
package com.selberix.seller.util;

public final class Placeholder {
}
