/*
 * Hands out ints from an AtomicInteger starting at 0, so concurrent callers never receive the same
 * value.
 */
package com.qq.wifi_transfer.wt.device;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 让获取自增长的计数器
 */
public final class Counter {

	private AtomicInteger counter;
	
	public Counter() {
		this.counter = new AtomicInteger();
	}
	
	public final int next() {
		return this.counter.getAndIncrement();
	}
}
