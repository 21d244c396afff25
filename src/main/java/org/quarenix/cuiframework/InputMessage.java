/*
 * Holds a message code and an optional payload object, both mutable.
 */
package org.quarenix.cuiframework;

public class InputMessage {
	public int what;
	public Object obj;
	
	public InputMessage(int what) {
		this.what = what;
	}
	
	public InputMessage(int what,Object obj) {
		this.what = what;
		this.obj = obj;
	}
}
