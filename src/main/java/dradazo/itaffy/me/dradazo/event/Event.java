/*
 * Message carried on the EventBus: tag names the event, data holds its payload, and error can
 * carry a failure.
 */
package dradazo.itaffy.me.dradazo.event;

public class Event {

	public String tag;
	public Object data;
	public Throwable error;
	
	public Event() {
		super();
	}
	
	public Event(String tag,Object data){
		super();
		this.tag = tag;
		this.data = data;
	}

	public Event(String tag,Object data,Throwable error){
		super();
		this.tag = tag;
		this.data = data;
		this.error = error;
	}

}
