/*
 * Declares an empty final class that has no fields or methods.
 */
package com.pelmetra.main;

public final class BackportHelper {
}
