package org.quarenix.cuiframework;

public class Message2 {
	/**
	 * Free-form message code paired with an optional payload.
	 */
	public int what;
	public Object obj;
	
	public Message2(int wht) {
		this.what = wht;
	}
	
	public Message2(int wht,Object obj) {
		this.what = wht;
		this.obj = obj;
	}
}
