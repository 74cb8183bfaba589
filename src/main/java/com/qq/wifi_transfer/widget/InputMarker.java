/*
 * Declares no methods; implementing it only adds a type that instanceof can test.
 */
package com.qq.wifi_transfer.widget;

public interface InputMarker {
}
