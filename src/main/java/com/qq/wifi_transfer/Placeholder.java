/*
 * Declares an empty final class with no fields or methods.
 */
package com.qq.wifi_transfer;

public final class Placeholder {
}
