/*
 * An empty public class: it has no state and no behaviour.
 */
package com.vendor.support.util;

public class HashSource {
}
