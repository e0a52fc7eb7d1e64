/*
 * Declares an interface that has no methods or constants.
 */
package com.midera.tqlpencomm.util;

public interface NdkUtil {
}
