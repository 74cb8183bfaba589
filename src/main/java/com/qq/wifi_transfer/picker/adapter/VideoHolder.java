/*
 * Adds no fields; a separate type for the tags on video cells.
 */
package com.qq.wifi_transfer.picker.adapter;

public final class VideoHolder extends MediaHolder
{

}
