/*
 * Event payload posted on EventBus. It carries an integer type, positional arguments, and optional
 * source and target classes. Each setter returns this, so calls can be chained.
 */
package com.selberix.seller.model;

/**
 * EventBus 事件类
 */
public final class EventMessage {
	/**
	 * Stays -1 until setEventType is called.
	 */
	public int what = -1;
	public Object[] args;
	public Class sourceClass;
	public Class[] targetClasses;
	
	public EventMessage(Object... args) {
		this.args = args;
	}

	public EventMessage setEventType(int what) {
		this.what = what;
		return this;
	}

	public EventMessage setEventSrc(Class sourceClass) {
		this.sourceClass = sourceClass;
		return this;
	}

	public EventMessage setEventTarget(Class... targetClasses) {
		this.targetClasses = targetClasses;
		return this;
	}

	@Override
	public final String toString() {
		return null;
	}
}
