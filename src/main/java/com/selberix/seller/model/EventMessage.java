package com.selberix.seller.model;

/**
 * EventBus 事件类
 */
public final class EventMessage {
	/**
	 * Starts at -1 so an unset message matches no positive event code.
	 */
	public int what = -1;
	public Object[] args;
	public Class targetType;
	public Class[] paramTypes;
	
	/**
	 * With no arguments args is an empty array, not null.
	 */
	public EventMessage(Object... args) {
		this.args = args;
	}

	public EventMessage setEventType(int what) {
		this.what = what;
		return this;
	}

	public EventMessage setEventSrc(Class targetType) {
		this.targetType = targetType;
		return this;
	}

	public EventMessage setEventTarget(Class... paramTypes) {
		this.paramTypes = paramTypes;
		return this;
	}

	@Override
	public final String toString() {
		return null;
	}
}
