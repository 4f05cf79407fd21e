package com.startapp.android.publish.video.b;

/**
 * Each overload only stores its argument in the matching protected field; null is stored as given.
 */
public abstract class a implements c {

	protected String a_4;
	protected c.e b_12;
	protected c.d c_6;
	protected c.c_2 d;
	protected c.b e;
	protected c.a f;
	
	@Override
	public void a(String value) {
		this.a_4 = value;
	}
	
	@Override
	public void a(c.e value) {
		this.b_12 = value;
	}

	@Override
	public void a(c.d value) {
		this.c_6 = value;
	}
	
	@Override
	public void a(c.c_2 value) {
		this.d = value;
	}
	
	@Override
	public void a(c.b value) {
		this.e = value;
	}
	
	@Override
	public void a(c.a value) {
		this.f = value;
	}
	
}
