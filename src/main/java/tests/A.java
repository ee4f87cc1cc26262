package tests;

/**
 * The superclass of B in the clone demonstration of TestTallatec2: an int and a String, which
 * a clone copies as they are.
 */
class A implements Cloneable {
	int a = 1;
	String s = "toto";

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
